package org.quavinia.tprt.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

import org.quavinia.tprt.Tprt;

/**
 * 自定义伤害类型，数据在 data/tprt/damage_type。
 */
public class ModDamageSource {
    // 烈焰浸身拆出、下一 tick 结算的那一半伤害；不在 minecraft:is_fire 里，见 BlazeforgedArmorEvents.CONVERTING
    public static final ResourceKey<DamageType> CONVERTED_FIRE = ResourceKey.m_135785_(Registries.f_268580_, Tprt.getResource("converted_fire"));
    // 纯粹伤害：无视护甲、效果、附魔等减免
    public static final ResourceKey<DamageType> TPRT_PURE_DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, Tprt.getResource("pure_damage"));
}

/*
 * Declares a harmful effect whose static tick listener, registered on the Forge bus through the
 * class annotation, replaces an instance reading exactly 1 from m_19557_() with one a level lower
 * that lasts 21 ticks, until the level reaches 0.
 */
package org.quavinia.tprt.ModBuff;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.quavinia.tprt.Tprt;
import org.quavinia.tprt.registries.ModBuffRegistry;

/**
 * 可逐级衰减的效果类
 */
@Mod.EventBusSubscriber(modid = Tprt.MODID)
public class myl_girig_pro extends MobEffect {
    /**
     * 构造函数
     * 创建该效果
     */
    public myl_girig_pro() {
        // 设置为有害效果，颜色(#0F1F2F)
        super(MobEffectCategory.HARMFUL, 0x0F1F2F);
    }

    /**
     * 效果衰减处理
     * 效果只剩最后一刻且等级大于0时，降低一级（最高按5级计算）并以21刻持续时间重新施加
     *
     * @param event 生物tick事件
     */
    @SubscribeEvent
    public static void decay(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        MobEffect effect = ModBuffRegistry.MYL_GIRIG_PRO.get();
        MobEffectInstance current = entity.m_21124_(effect);
        if (current == null) return;
        if (current.m_19557_() != 1) return;
        int amp = current.m_19564_();
        if (amp <= 0) return;
        // Levels above 5 are clamped first: amplifier 8 gives 4, amplifier 3 gives 2, and
        // amplifier 1 gives 0, after which the amp check above stops any further renewal.
        int newAmp = Math.min(5, amp)-1;
        entity.m_21195_(effect);
        entity.m_7292_(new MobEffectInstance(effect, 21, newAmp));
    }

}

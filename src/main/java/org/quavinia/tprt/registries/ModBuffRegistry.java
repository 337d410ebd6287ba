/*
 * Holds one mob-effect register in the "tprt" namespace with six effects. Each supplier runs only
 * when the registry event fires after register has attached the register to a bus. Until then,
 * get() on these RegistryObjects fails.
 */
package org.quavinia.tprt.registries;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.quavinia.tprt.ModBuff.OverlimitEmpoweredEffect;
import org.quavinia.tprt.ModBuff.OverlimitProgressEffect;
import org.quavinia.tprt.ModBuff.RangedGreedEffect;
import org.quavinia.tprt.ModBuff.SpellGreedEffect;
import org.quavinia.tprt.ModBuff.myl_girig_pro;

/**
 * Buff 效果注册
 */
public class ModBuffRegistry {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "tprt");

    public static final RegistryObject<MobEffect> MYL_GIRIG_PRO = EFFECTS.register("myl_girig_pro", myl_girig_pro::new);
    /**
     * ranged_greed and spell_greed share their paths with modifiers of the same names. Effects and
     * modifiers are separate registries, so the ids do not clash.
     */
    public static final RegistryObject<MobEffect> RANGED_GREED = EFFECTS.register("ranged_greed", RangedGreedEffect::new);
    public static final RegistryObject<MobEffect> SPELL_GREED = EFFECTS.register("spell_greed", SpellGreedEffect::new);
    // 没有自己的类：普通有益效果，颜色同护盾 HUD 文字 (#55FFFF)
    public static final RegistryObject<MobEffect> ATTACK_SHIELD = EFFECTS.register("attack_shield",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x55FFFF) {});
    // Overlimit 按 id 查这两个
    public static final RegistryObject<MobEffect> OVERLIMIT_PROGRESS = EFFECTS.register("overlimit_progress", OverlimitProgressEffect::new);
    public static final RegistryObject<MobEffect> OVERLIMIT_EMPOWERED = EFFECTS.register("overlimit_empowered", OverlimitEmpoweredEffect::new);

    /**
     * Call this once with the mod event bus; without it, none of these effects exist.
     */
    public static void register(IEventBus eventBus) {
        EFFECTS.register(eventBus);
    }
}

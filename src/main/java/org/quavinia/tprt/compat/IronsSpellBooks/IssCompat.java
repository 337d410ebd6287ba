/*
 * Declares five registers in the "tprt" namespace and fills three of them: three modifiers, the
 * source_charge effect and the echo_caster entity type. The fluid and item registers stay empty
 * here. Static fields initialise top to bottom, so each register must stay above the fields that
 * use it. onEntityAttributes has no @SubscribeEvent, so it runs only where it is added as a
 * listener.
 */
package org.quavinia.tprt.compat.IronsSpellBooks;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.quavinia.tprt.compat.IronsSpellBooks.Modifiers.Affinity;
import org.quavinia.tprt.compat.IronsSpellBooks.Modifiers.Magic_arrow;
import org.quavinia.tprt.compat.IronsSpellBooks.Modifiers.SpellGreed;
import org.quavinia.tprt.compat.IronsSpellBooks.entity.EchoCaster;

import slimeknights.mantle.registration.deferred.FluidDeferredRegister;
import slimeknights.tconstruct.common.registration.ItemDeferredRegisterExtension;
import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

/**
 * Iron's Spellbooks 兼容注册，只在该模组加载时由 Tprt 挂到总线上。
 */
public class IssCompat {
    public static final ModifierDeferredRegister Iss_MODIFIERS = ModifierDeferredRegister.create("tprt");
    public static final DeferredRegister<MobEffect> Iss_MODEFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "tprt");
    public static final DeferredRegister<EntityType<?>> ISS_ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tprt");
    public static final FluidDeferredRegister ISS_FLUIDS = new FluidDeferredRegister("tprt");
    public static final ItemDeferredRegisterExtension ISS_ITEMS = new ItemDeferredRegisterExtension("tprt");

    // modifiers
    public static final StaticModifier<Affinity> affinity = Iss_MODIFIERS.register("affinity", Affinity::new);
    public static final StaticModifier<Magic_arrow> magic_arrow = Iss_MODIFIERS.register("magic_arrow", Magic_arrow::new);
    /**
     * ModBuffRegistry also has an effect with the path spell_greed. Effects and modifiers live in
     * separate registries, so the two ids do not clash.
     */
    public static final StaticModifier<SpellGreed> spell_greed = Iss_MODIFIERS.register("spell_greed", SpellGreed::new);

    // 源能充能：魔法箭叠层用，没有自己的效果类
    public static final RegistryObject<MobEffect> SOURCE_CHARGE = Iss_MODEFFECTS.register("source_charge",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x9B59D0) {});

    /**
     * There is no size call, so the caster keeps the builder's starting dimensions.
     */
    public static final RegistryObject<EntityType<EchoCaster>> ECHO_CASTER = ISS_ENTITIES.register("echo_caster",
            () -> EntityType.Builder.<EchoCaster>m_20704_(EchoCaster::new, MobCategory.MISC).m_20712_("echo_caster"));

    /**
     * Forge needs attributes for every living entity type before one is created. EchoCaster is a
     * mob, so this put must run before it can spawn.
     */
    public static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // The attribute set is Mob.m_21552_() with nothing added before m_22265_().
        event.put(ECHO_CASTER.get(), Mob.m_21552_().m_22265_());
    }
}

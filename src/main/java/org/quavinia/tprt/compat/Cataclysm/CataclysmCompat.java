/*
 * Declares six deferred registers in the "tprt" namespace and fills three of them: four modifiers,
 * one recipe serializer and three entity types. The effect, item and fluid registers get no
 * entries here. Each entry is a supplier, so nothing is built until a register is attached to a
 * bus and its registry event fires. Static fields initialise in text order, so the registers must
 * stay above the fields that call them; otherwise they would still be null.
 */
package org.quavinia.tprt.compat.Cataclysm;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.quavinia.tprt.common.modifier.AmethystProtectionModifier;
import org.quavinia.tprt.compat.Cataclysm.Modifiers.CursedSpiritArrowModifier;
import org.quavinia.tprt.compat.Cataclysm.Modifiers.Gauntlet_of_Guard;
import org.quavinia.tprt.compat.Cataclysm.Modifiers.Soul_puncture;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtCursedSandstormArrow;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtDeathLaser;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtPhantomArrow;
import org.quavinia.tprt.compat.Cataclysm.recipe.AmethystToolBlessingRecipe;

import slimeknights.mantle.registration.deferred.FluidDeferredRegister;
import slimeknights.tconstruct.common.registration.ItemDeferredRegisterExtension;
import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

/**
 * Cataclysm 兼容注册，只在该模组加载时由 Tprt 挂到总线上。
 */
public class CataclysmCompat {
    /**
     * ModifierRegistry and the other compat registers also use the "tprt" namespace, so each
     * modifier name must be unique across all of them.
     */
    public static final ModifierDeferredRegister Cataclysm_MODIFIERS = ModifierDeferredRegister.create("tprt");
    /**
     * Recipe files select this serializer by the id tprt:amethyst_tool_blessing.
     */
    public static final DeferredRegister<RecipeSerializer<?>> CATACLYSM_RECIPE_SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "tprt");
    public static final DeferredRegister<EntityType<?>> CATACLYSM_ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tprt");
    /**
     * No effect is added to this register in this class.
     */
    public static final DeferredRegister<MobEffect> Cataclysm_MODEFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "tprt");
    public static final ItemDeferredRegisterExtension CATACLYSM_ITEMS = new ItemDeferredRegisterExtension("tprt");
    public static final FluidDeferredRegister CATACLYSM_FLUIDS = new FluidDeferredRegister("tprt");

    // modifiers
    public static final StaticModifier<CursedSpiritArrowModifier> CURSED_SPIRIT_ARROW = Cataclysm_MODIFIERS.register("cursed_spirit_arrow", CursedSpiritArrowModifier::new);
    /**
     * The field has the same name as its class. Where a simple name could mean either, Java takes
     * the field, so static uses of the class in this file may need the full name.
     * Gauntlet_of_Guard below is the same.
     */
    public static final StaticModifier<Soul_puncture> Soul_puncture = Cataclysm_MODIFIERS.register("soul_puncture", Soul_puncture::new);
    /**
     * AmethystProtectionModifier lives in the common package but is registered only here, so
     * amethyst_protection exists only while this register is attached.
     */
    public static final StaticModifier<AmethystProtectionModifier> AMETHYST_PROTECTION = Cataclysm_MODIFIERS.register("amethyst_protection", AmethystProtectionModifier::new);
    public static final StaticModifier<Gauntlet_of_Guard> Gauntlet_of_Guard = Cataclysm_MODIFIERS.register("gauntlet_of_guard", Gauntlet_of_Guard::new);

    // 紫晶祭坛的工具祝福配方
    public static final RegistryObject<RecipeSerializer<AmethystToolBlessingRecipe>> AMETHYST_TOOL_BLESSING = CATACLYSM_RECIPE_SERIALIZERS.register("amethyst_tool_blessing", AmethystToolBlessingRecipe.Serializer::new);

    // entities，箭的碰撞箱同原版箭
    public static final RegistryObject<EntityType<TprtPhantomArrow>> TPRT_PHANTOM_ARROW = CATACLYSM_ENTITIES.register("phantom_arrow",
            () -> EntityType.Builder.<TprtPhantomArrow>m_20704_(TprtPhantomArrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("phantom_arrow"));
    public static final RegistryObject<EntityType<TprtCursedSandstormArrow>> TPRT_CURSED_SANDSTORM = CATACLYSM_ENTITIES.register("cursed_sandstorm",
            () -> EntityType.Builder.<TprtCursedSandstormArrow>m_20704_(TprtCursedSandstormArrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("cursed_sandstorm"));
    /**
     * There is no size call, so the laser keeps the builder's starting dimensions instead of the
     * 0.5 by 0.5 box the two arrows get.
     */
    public static final RegistryObject<EntityType<TprtDeathLaser>> TPRT_DEATH_LASER = CATACLYSM_ENTITIES.register("death_laser",
            () -> EntityType.Builder.<TprtDeathLaser>m_20704_(TprtDeathLaser::new, MobCategory.MISC).m_20712_("death_laser"));
}

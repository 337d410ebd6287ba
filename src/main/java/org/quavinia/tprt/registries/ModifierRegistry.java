/*
 * Registers the core modifiers on one ModifierDeferredRegister in the "tprt" namespace. They are
 * grouped as armor, curio, melee/ranged/special, "re" and lance. Each call pairs an id string with
 * a constructor reference, and ModifierIds and data files match the id string, not the field name.
 * Constructors run only after register attaches MODIFIERS to a bus and the registry event fires.
 * MODIFIERS must stay first because static fields initialise top to bottom.
 */
package org.quavinia.tprt.registries;

import net.minecraftforge.eventbus.api.IEventBus;

import org.quavinia.tprt.Modifiers.armor.Arrogant;
import org.quavinia.tprt.Modifiers.armor.FlameBathedModifier;
import org.quavinia.tprt.Modifiers.armor.QuenchingModifier;
import org.quavinia.tprt.Modifiers.curio.FortuneCurio;
import org.quavinia.tprt.Modifiers.curio.FurnaceCoreModifier;
import org.quavinia.tprt.Modifiers.curio.Overlimit;
import org.quavinia.tprt.Modifiers.melee.advanced_greed;
import org.quavinia.tprt.Modifiers.melee.kindled_rebirth;
import org.quavinia.tprt.Modifiers.melee.self_ignition;
import org.quavinia.tprt.Modifiers.ranged.RangedGreedModifier;
import org.quavinia.tprt.Modifiers.ranged.ranged_kindled_rebirth;
import org.quavinia.tprt.Modifiers.re.before_i_vanish;
import org.quavinia.tprt.Modifiers.re.elegy_of_world_end;
import org.quavinia.tprt.Modifiers.re.even_as_the_sun_sets;
import org.quavinia.tprt.Modifiers.re.happiest_girl_in_the_world;
import org.quavinia.tprt.Modifiers.re.seniorious;
import org.quavinia.tprt.Modifiers.re.what_do_you_do_at_the_end_of_the_world;
import org.quavinia.tprt.Modifiers.special.terror_starvation;
import org.quavinia.tprt.Modifiers.special.tetanus;
import org.quavinia.tprt.common.modifier.LanceChargeModifier;
import org.quavinia.tprt.common.modifier.ThunderousMomentumModifier;
import org.quavinia.tprt.common.modifier.WallBreakerModifier;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

/**
 * 本体词条注册（兼容词条在各自的 Compat 类里）。
 */
public class ModifierRegistry {
    /**
     * The compat registers also use "tprt", so a name here must differ from theirs. For example,
     * the_dragon_lord is registered only in Iceandfire_Compat.
     */
    public static final ModifierDeferredRegister MODIFIERS = ModifierDeferredRegister.create("tprt");

    // armor
    public static final StaticModifier<Arrogant> ARROGANT = MODIFIERS.register("arrogant", Arrogant::new);
    public static final StaticModifier<FlameBathedModifier> FLAME_BATHED = MODIFIERS.register("flame_bathed", FlameBathedModifier::new);
    public static final StaticModifier<QuenchingModifier> QUENCHING = MODIFIERS.register("quenching", QuenchingModifier::new);
    // curio
    public static final StaticModifier<FortuneCurio> FORTUNE_CURIO = MODIFIERS.register("fortune_curio", FortuneCurio::new);
    public static final StaticModifier<FurnaceCoreModifier> FURNACE_CORE = MODIFIERS.register("furnace_core", FurnaceCoreModifier::new);
    /**
     * According to ModBuffRegistry, Overlimit finds overlimit_progress and overlimit_empowered by
     * id, so those effect names must stay as they are.
     */
    public static final StaticModifier<Overlimit> OVERLIMIT = MODIFIERS.register("overlimit", Overlimit::new);
    // melee / ranged / special
    public static final StaticModifier<advanced_greed> ADVANCED_GREED = MODIFIERS.register("advanced_greed", advanced_greed::new);
    public static final StaticModifier<kindled_rebirth> KINDLED_REBIRTH = MODIFIERS.register("kindled_rebirth", kindled_rebirth::new);
    public static final StaticModifier<self_ignition> SELF_IGNITION = MODIFIERS.register("self_ignition", self_ignition::new);
    /**
     * This id is separate from kindled_rebirth, so tools and data refer to the ranged version by
     * its own name.
     */
    public static final StaticModifier<ranged_kindled_rebirth> RANGED_KINDLED_REBIRTH = MODIFIERS.register("ranged_kindled_rebirth", ranged_kindled_rebirth::new);
    /**
     * ModBuffRegistry has an effect with the same field name and the same path. Code that uses
     * both needs the class name to tell them apart.
     */
    public static final StaticModifier<RangedGreedModifier> RANGED_GREED = MODIFIERS.register("ranged_greed", RangedGreedModifier::new);
    public static final StaticModifier<terror_starvation> TERROR_STARVATION = MODIFIERS.register("terror_starvation", terror_starvation::new);
    public static final StaticModifier<tetanus> TETANUS = MODIFIERS.register("tetanus", tetanus::new);
    // re
    public static final StaticModifier<seniorious> SENIORIOUS = MODIFIERS.register("seniorious", seniorious::new);
    /**
     * arrogant and all six "re" names also appear in ModifierIds. Renaming one here without
     * changing it there makes that lookup fail.
     */
    public static final StaticModifier<before_i_vanish> BEFORE_I_VANISH = MODIFIERS.register("before_i_vanish", before_i_vanish::new);
    public static final StaticModifier<even_as_the_sun_sets> EVEN_AS_THE_SUN_SETS = MODIFIERS.register("even_as_the_sun_sets", even_as_the_sun_sets::new);
    public static final StaticModifier<elegy_of_world_end> ELEGY_OF_WORLD_END = MODIFIERS.register("elegy_of_world_end", elegy_of_world_end::new);
    public static final StaticModifier<happiest_girl_in_the_world> HAPPIEST_GIRL_IN_THE_WORLD = MODIFIERS.register("happiest_girl_in_the_world", happiest_girl_in_the_world::new);
    public static final StaticModifier<what_do_you_do_at_the_end_of_the_world> WHAT_DO_YOU_DO_AT_THE_END_OF_THE_WORLD = MODIFIERS.register("what_do_you_do_at_the_end_of_the_world", what_do_you_do_at_the_end_of_the_world::new);
    // lance 长枪
    public static final StaticModifier<LanceChargeModifier> LANCE_CHARGE = MODIFIERS.register("lance_charge", LanceChargeModifier::new);
    // 冲锋只读它的等级，没有自己的类
    public static final StaticModifier<Modifier> BREAKING_THROUGH = MODIFIERS.register("breaking_through", Modifier::new);
    public static final StaticModifier<ThunderousMomentumModifier> THUNDEROUS_MOMENTUM = MODIFIERS.register("thunderous_momentum", ThunderousMomentumModifier::new);
    public static final StaticModifier<WallBreakerModifier> WALL_BREAKER = MODIFIERS.register("wall_breaker", WallBreakerModifier::new);

    /**
     * Call this once with the mod event bus; until its registry event has run, none of the
     * modifiers here are built.
     */
    public static void register(IEventBus eventBus) {
        MODIFIERS.register(eventBus);
    }
}

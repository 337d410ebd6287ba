/*
 * Builds ModifierId constants in the "tprt" namespace through id(). For example, id("seniorious")
 * gives tprt:seniorious, the name ModifierRegistry registers. The strings are not checked at
 * compile time, so a typo shows up only as a lookup that finds nothing.
 */
package org.quavinia.tprt.registries;

import slimeknights.tconstruct.library.modifiers.ModifierId;

/**
 * 代码里按 id 查的词条，须与 ModifierRegistry / Iceandfire_Compat 的注册名一致。
 */
public class ModifierIds {
    public static final ModifierId Arrogant = id("arrogant");
    public static final ModifierId The_dragon_lord = id("the_dragon_lord");
    public static final ModifierId seniorious = id("seniorious");
    public static final ModifierId before_i_vanish = id("before_i_vanish");
    public static final ModifierId elegy_of_world_end = id("elegy_of_world_end");
    public static final ModifierId even_as_the_sun_sets = id("even_as_the_sun_sets");
    public static final ModifierId happiest_girl_in_the_world = id("happiest_girl_in_the_world");
    public static final ModifierId what_do_you_do_at_the_end_of_the_world = id("what_do_you_do_at_the_end_of_the_world");

    private static ModifierId id(String name) {
        return new ModifierId("tprt", name);
    }
}

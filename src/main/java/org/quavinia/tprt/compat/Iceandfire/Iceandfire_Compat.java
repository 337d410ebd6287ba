/*
 * Declares modifier, item and fluid registers in the "tprt" namespace and adds one modifier,
 * the_dragon_lord. The item and fluid registers get nothing here.
 */
package org.quavinia.tprt.compat.Iceandfire;

import org.quavinia.tprt.compat.Iceandfire.Modifires.The_dragon_lord;

import slimeknights.mantle.registration.deferred.FluidDeferredRegister;
import slimeknights.tconstruct.common.registration.ItemDeferredRegisterExtension;
import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

/**
 * Ice and Fire 兼容注册
 */
public class Iceandfire_Compat {
    /**
     * A lookup through ModifierIds.The_dragon_lord finds a modifier only while this register is
     * attached to a bus.
     */
    public static final ModifierDeferredRegister Iceandfire_MODIFIERS = ModifierDeferredRegister.create("tprt");
    public static final ItemDeferredRegisterExtension ICEANDFIRE_ITEMS = new ItemDeferredRegisterExtension("tprt");
    public static final FluidDeferredRegister ICEANDFIRE_FLUIDS = new FluidDeferredRegister("tprt");

    // id 与 ModifierIds.The_dragon_lord 相同
    public static final StaticModifier<The_dragon_lord> The_dragon_lord = Iceandfire_MODIFIERS.register("the_dragon_lord", The_dragon_lord::new);
}

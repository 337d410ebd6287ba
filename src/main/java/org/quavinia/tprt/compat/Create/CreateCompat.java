/*
 * Holds deferred registers for modifiers, items and fluids in the tprt namespace, through which
 * Create integration entries are registered. addCommonTabItems takes a creative tab output and
 * currently adds nothing to it.
 */
package org.quavinia.tprt.compat.Create;

import net.minecraft.world.item.CreativeModeTab;

import slimeknights.mantle.registration.deferred.FluidDeferredRegister;
import slimeknights.tconstruct.common.registration.ItemDeferredRegisterExtension;
import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;

public class CreateCompat {
    public static final ModifierDeferredRegister CREATE_MODIFIERS = ModifierDeferredRegister.create("tprt");
    public static final ItemDeferredRegisterExtension CREATE_ITEMS = new ItemDeferredRegisterExtension("tprt");
    public static final FluidDeferredRegister CREATE_FLUIDS = new FluidDeferredRegister("tprt");

    public static void addCommonTabItems(CreativeModeTab.Output output) {

    }
}

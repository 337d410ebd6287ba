/*
 * Declares a modifier register and an item register in the "tprt" namespace and adds one modifier,
 * flourishing. The item register gets nothing here.
 */
package org.quavinia.tprt.compat.Immortalers_Delight;

import org.quavinia.tprt.compat.Immortalers_Delight.Modifiers.flourishing;

import slimeknights.tconstruct.common.registration.ItemDeferredRegisterExtension;
import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

/**
 * Immortalers Delight 兼容注册
 */
public class Immortalers_Delight_Compat {
    public static final ModifierDeferredRegister Id_MODIFIERS = ModifierDeferredRegister.create("tprt");
    public static final ItemDeferredRegisterExtension ID_ITEMS = new ItemDeferredRegisterExtension("tprt");

    /**
     * The field shares its name with the lowercase class, and Java resolves an ambiguous simple
     * name to the field.
     */
    public static final StaticModifier<flourishing> flourishing = Id_MODIFIERS.register("flourishing", flourishing::new);
}

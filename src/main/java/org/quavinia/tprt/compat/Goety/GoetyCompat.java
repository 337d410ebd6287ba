/*
 * Creates a modifier register in the tprt namespace, registers Dark_Condensation through it under
 * the id dark_condensation, and exposes the static handle.
 */
package org.quavinia.tprt.compat.Goety;

import org.quavinia.tprt.compat.Goety.Modifiers.Dark_Condensation;

import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

public class GoetyCompat {
    public static ModifierDeferredRegister Goety_MODIFIERS = ModifierDeferredRegister.create("tprt");
    public static final StaticModifier<Dark_Condensation> Dark_Condensation = GoetyCompat.Goety_MODIFIERS.register("dark_condensation", Dark_Condensation::new);

}

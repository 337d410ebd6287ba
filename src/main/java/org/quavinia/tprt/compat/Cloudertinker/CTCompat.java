/*
 * Declares an empty modifier register in the "tprt" namespace and adds nothing to it.
 */
package org.quavinia.tprt.compat.Cloudertinker;

import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;

/**
 * Cloudertinker 兼容注册（暂无词条）
 */
public class CTCompat {
    public static final ModifierDeferredRegister CT_MODIFIERS = ModifierDeferredRegister.create("tprt");
}

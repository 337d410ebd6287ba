package org.quavinia.tprt.compat.Goety.Modifiers;

import slimeknights.tconstruct.library.modifiers.Modifier;

/**
 * Goety 兼容词条，注册为 tprt:dark_condensation；代码里没有它的行为。
 */
public class Dark_Condensation extends Modifier {
}

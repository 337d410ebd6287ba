/*
 * Registers two hook types under tprt resource ids. The last argument is the fallback that getHook
 * returns for modifiers that provide none: a no-op lambda for kills and an all-default anonymous
 * LeftClickModifierHook.
 */
package org.quavinia.tprt.hooks;

import org.quavinia.tprt.Tprt;

import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.module.ModuleHook;

/**
 * 本模组自己的匠魂词条钩子
 */
public class TprtHooks {
    public static final ModuleHook<KillingHook> KILLING_HOOK = ModifierHooks.register(Tprt.getResource("killing"), KillingHook.class, null,
            (tool, event, attacker, target, level) -> {});
    public static final ModuleHook<LeftClickModifierHook> LEFT_CLICK = ModifierHooks.register(Tprt.getResource("left_click"), LeftClickModifierHook.class, null,
            new LeftClickModifierHook() {});
}

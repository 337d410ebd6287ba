// Stand-in for SakuraTinker, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakuratinker.core.library.tools.modifier.hooks;

import com.ssakura49.sakuratinker.core.library.tools.modifier.hooks.click.LeftClickModifierHook;
import net.minecraft.resources.ResourceLocation;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.module.ModuleHook;

public final class STHooks {
    public static final ModuleHook<LeftClickModifierHook> LEFT_CLICK = ModifierHooks.register(new ResourceLocation("sakuratinker", "left_click"), LeftClickModifierHook.class, null, new LeftClickModifierHook() {});

    private STHooks() {
    }
}

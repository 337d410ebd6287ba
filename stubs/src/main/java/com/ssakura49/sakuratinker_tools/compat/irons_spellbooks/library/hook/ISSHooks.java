// Stand-in for SakuraTinker Tools, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.library.hook;

import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.library.hook.spellbook.SpellCastModifierHook;
import net.minecraft.resources.ResourceLocation;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.module.ModuleHook;

public final class ISSHooks {
    public static final ModuleHook<SpellCastModifierHook> ON_SPELL_CAST = ModifierHooks.register(new ResourceLocation("sakuratinker_tools", "on_spell_cast"), SpellCastModifierHook.class, null, new SpellCastModifierHook() {});

    private ISSHooks() {
    }
}

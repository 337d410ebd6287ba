// Stand-in for SakuraTinker Tools, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.library.hook.spellbook;

import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.tool.context.SpellAttackContext;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public interface SpellCastModifierHook {
    default void onCast(IToolStackView tool, ModifierEntry entry, SpellAttackContext context, CastSource source) {
    }
}

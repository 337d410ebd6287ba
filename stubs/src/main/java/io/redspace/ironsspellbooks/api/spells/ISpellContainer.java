// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    @Nullable
    SpellData getSpellAtIndex(int index);

    static boolean isSpellContainer(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128425_(SpellContainer.SPELL_DATA, 10);
    }

    @Nullable
    static ISpellContainer get(ItemStack stack) {
        return isSpellContainer(stack) ? new SpellContainer(stack.m_41783_().m_128469_(SpellContainer.SPELL_DATA)) : null;
    }

    static void createScrollContainer(AbstractSpell spell, int level, ItemStack stack) {
        CompoundTag root = stack.m_41784_();
        if (!root.m_128425_(SpellContainer.SPELL_DATA, 10)) {
            root.m_128365_(SpellContainer.SPELL_DATA, new CompoundTag());
        }
        new SpellContainer(root.m_128469_(SpellContainer.SPELL_DATA)).setSpell(0, spell, level);
    }
}

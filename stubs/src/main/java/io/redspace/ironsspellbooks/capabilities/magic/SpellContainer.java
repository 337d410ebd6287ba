// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class SpellContainer implements ISpellContainer {
    public static final String SPELL_DATA = "ISB_Spells";
    private final CompoundTag tag;

    public SpellContainer(CompoundTag tag) {
        this.tag = tag;
    }

    public void setSpell(int index, AbstractSpell spell, int level) {
        CompoundTag slot = new CompoundTag();
        slot.m_128359_("id", spell.getSpellResource().toString());
        slot.m_128405_("level", level);
        tag.m_128365_(String.valueOf(index), slot);
    }

    @Override
    @Nullable
    public SpellData getSpellAtIndex(int index) {
        if (!tag.m_128425_(String.valueOf(index), 10)) {
            return null;
        }
        CompoundTag slot = tag.m_128469_(String.valueOf(index));
        ResourceLocation id = ResourceLocation.m_135820_(slot.m_128461_("id"));
        AbstractSpell spell = id == null ? null : SpellRegistry.getSpell(id);
        return spell == null ? null : new SpellData(spell);
    }
}

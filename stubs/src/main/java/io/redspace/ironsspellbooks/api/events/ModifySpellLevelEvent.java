// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class ModifySpellLevelEvent extends Event {
    private final AbstractSpell spell;
    @Nullable
    private final LivingEntity entity;
    private int level;

    public ModifySpellLevelEvent(AbstractSpell spell, @Nullable LivingEntity entity, int baseLevel) {
        this.spell = spell;
        this.entity = entity;
        this.level = baseLevel;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    @Nullable
    public LivingEntity getEntity() {
        return entity;
    }

    public int getLevel() {
        return level;
    }

    public void addLevels(int levels) {
        level += levels;
    }
}

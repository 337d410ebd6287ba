// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractSpellCastingMobModel {
    public abstract ResourceLocation getTextureResource(AbstractSpellCastingMob mob);
}

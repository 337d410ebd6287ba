// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractSpellCastingMob extends Mob {
    public static final ResourceLocation textureResource = new ResourceLocation("irons_spellbooks", "textures/entity/abstract_casting_mob/abstractcastingmob.png");

    protected AbstractSpellCastingMob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}

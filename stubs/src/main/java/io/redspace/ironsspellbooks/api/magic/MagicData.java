// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.capabilities.Capability;

public class MagicData {
    private static final Capability<MagicData> CAPABILITY = new Capability<>("irons_spellbooks:magic_data",
            owner -> owner instanceof LivingEntity living ? new MagicData(living) : null);
    private final LivingEntity entity;
    private float mana;

    private MagicData(LivingEntity entity) {
        this.entity = entity;
    }

    /**
     * Gives null when the entity lacks the capability, unlike Iron's Spells, which falls back to a
     * fresh MagicData.
     */
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return entity.getCapability(CAPABILITY).resolve().orElse(null);
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        AttributeInstance max = entity.m_21051_(AttributeRegistry.MAX_MANA.get());
        this.mana = Math.max(0.0F, max == null ? mana : Math.min(mana, (float) max.m_22135_()));
    }
}

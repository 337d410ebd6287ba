// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.item.curios;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record AffinityData(Map<ResourceLocation, Integer> affinityData) {
    private static final String TAG = "ISBAffinityData";
    public static final AffinityData NONE = new AffinityData(Map.of());

    public AffinityData(AbstractSpell spell) {
        this(Map.of(spell.getSpellResource(), 1));
    }

    public static AffinityData getAffinityData(ItemStack stack) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128425_(TAG, 10)) {
            return NONE;
        }
        CompoundTag tag = stack.m_41783_().m_128469_(TAG);
        Map<ResourceLocation, Integer> map = new HashMap<>();
        for (String key : tag.m_128431_()) {
            ResourceLocation id = ResourceLocation.m_135820_(key);
            if (id != null) {
                map.put(id, tag.m_128451_(key));
            }
        }
        return new AffinityData(Map.copyOf(map));
    }

    public static void set(ItemStack stack, AffinityData data) {
        CompoundTag tag = new CompoundTag();
        data.affinityData.forEach((id, bonus) -> tag.m_128405_(id.toString(), bonus));
        stack.m_41784_().m_128365_(TAG, tag);
    }

    public static void setAffinityData(ItemStack stack, AbstractSpell spell, int bonus) {
        Map<ResourceLocation, Integer> map = new HashMap<>(getAffinityData(stack).affinityData);
        map.put(spell.getSpellResource(), bonus);
        set(stack, new AffinityData(map));
    }

    public boolean hasBonusFor(AbstractSpell spell) {
        return affinityData.containsKey(spell.getSpellResource());
    }

    public int getBonusFor(AbstractSpell spell) {
        return affinityData.getOrDefault(spell.getSpellResource(), 0);
    }
}

// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = new LinkedHashMap<>();

    static {
        for (String name : new String[]{"firebolt", "magic_missile", "heal", "blood_slash", "lightning_bolt"}) {
            ResourceLocation id = new ResourceLocation("irons_spellbooks", name);
            SPELLS.put(id, new AbstractSpell(id) {});
        }
    }

    private SpellRegistry() {
    }

    @Nullable
    public static AbstractSpell getSpell(ResourceLocation id) {
        return SPELLS.get(id);
    }
}

// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractSpell {
    private final ResourceLocation id;

    protected AbstractSpell(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getSpellResource() {
        return id;
    }

    public MutableComponent getDisplayName(@Nullable Player player) {
        return Component.m_237115_("spell." + id.m_135827_() + "." + id.m_135815_());
    }

    public int getLevelFor(int level, @Nullable LivingEntity caster) {
        ModifySpellLevelEvent event = new ModifySpellLevelEvent(this, caster, level);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getLevel();
    }
}

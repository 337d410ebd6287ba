// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Mob implements OwnableEntity {
    @Nullable private UUID ownerUUID;
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
    @Nullable public UUID m_21805_() { return ownerUUID; }
    /**
     * Tameness follows only the owner UUID here; in Minecraft it is a separate synced flag, set by
     * setTame.
     */
    public boolean isTame() { return ownerUUID != null; }
    @Nullable public LivingEntity m_269323_() {
        if (ownerUUID == null) return null;
        if (m_9236_() instanceof ServerLevel server) return server.m_8791_(ownerUUID) instanceof LivingEntity living ? living : null;
        for (Player p : m_9236_().m_6907_()) if (ownerUUID.equals(p.m_20148_())) return p;
        return null;
    }
    public boolean m_21830_(LivingEntity entity) { return entity == m_269323_(); }
    @Override public boolean m_7307_(Entity other) {
        if (isTame()) {
            LivingEntity owner = m_269323_();
            if (other == owner) return true;
            if (owner != null) return owner.m_7307_(other);
        }
        return super.m_7307_(other);
    }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); ownerUUID = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; }
}

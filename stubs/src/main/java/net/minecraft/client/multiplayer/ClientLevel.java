// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Unlike the real client level, it takes entity listing, lookups by id and game time from the
 * wrapped server level instead of from network sync.
 */
public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2.0E4, -3.0E7, 3.0E7, 2.0E4, 3.0E7);
    private final Level integratedServerLevel;

    public ClientLevel(Level integratedServerLevel) {
        super(integratedServerLevel.m_46472_(), integratedServerLevel.m_9598_(), true);
        this.integratedServerLevel = integratedServerLevel;
    }

    public Iterable<Entity> m_104735_() {
        List<Entity> entities = entitiesStandIn();
        entities.addAll(integratedServerLevel.m_6443_(Entity.class, EVERYWHERE, e -> true));
        return entities;
    }

    @Nullable
    @Override
    public Entity m_6815_(int id) {
        Entity own = super.m_6815_(id);
        return own != null ? own : integratedServerLevel.m_6815_(id);
    }

    @Override
    public long m_46467_() {
        return integratedServerLevel.m_46467_();
    }

    public void tickEntities() {
        for (Entity e : entitiesStandIn()) {
            if (e.m_213877_() || !containsEntityStandIn(e)) continue;
            e.f_19854_ = e.m_20185_();
            e.f_19855_ = e.m_20186_();
            e.f_19856_ = e.m_20189_();
            e.f_19859_ = e.m_146908_();
            e.f_19860_ = e.m_146909_();
            e.f_19797_++;
            e.m_8119_();
        }
    }
}

/*
 * Overrides m_8097_, m_7378_ and m_7380_ with empty bodies. Its only working override, m_5654_,
 * returns Forge's spawning packet.
 */
package org.quavinia.tprt.entity.tec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * 余烬斩击粒子实体，只有渲染器用到它；没有数据要同步或保存。
 */
public class CinderParticle extends Entity {
    public CinderParticle(EntityType<? extends CinderParticle> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet names the registered entity type, so a client can construct this
        // modded entity from it.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

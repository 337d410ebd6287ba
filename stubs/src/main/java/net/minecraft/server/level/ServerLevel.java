// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }
    @Override public MinecraftServer m_7654_() { return server; }
    @Override public List<ServerPlayer> players() { return m_6907_(); }
    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.m_6907_()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }
    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : entitiesStandIn()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    /**
     * Only counts players in range and sends nothing; Minecraft's public version always uses 32
     * blocks, not 512 for limiter-overriding particles.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        double range = particle.m_6012_() != null && particle.m_6012_().m_123742_() ? 512 : 32;
        int sent = 0;
        for (ServerPlayer p : players()) if (p.m_20182_().m_82531_(x, y, z) < range * range) sent++;
        return sent;
    }
    public void tick(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        for (Entity e : entitiesStandIn()) {
            if (!e.m_213877_() && containsEntityStandIn(e)) e.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
        gameTime++;
    }
    public void tick() { tick(() -> true); }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final List<Component> receivedMessagesStandIn = new ArrayList<>();
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, BlockPos.f_121853_, 0.0F, name);
        this.f_8924_ = server;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public boolean isCreative() { return m_150110_().f_35937_ && !spectator; }
    @Override public boolean m_5833_() { return spectator; }
    public void setGameModeStandIn(boolean creative, boolean spectator) {
        this.spectator = spectator;
        Abilities a = m_150110_();
        a.f_35937_ = creative; a.f_35938_ = !spectator; a.f_35936_ = creative || spectator; a.f_35934_ = creative || spectator; a.f_35935_ = spectator || creative && a.f_35935_;
    }
    /**
     * Stores the message in receivedMessagesStandIn instead of sending it, so action-bar and chat
     * messages land in the same list.
     */
    @Override public void m_5661_(Component message, boolean actionBar) { receivedMessagesStandIn.add(message); }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == m_9236_()) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        ServerLevel from = m_284548_();
        from.removeEntityStandIn(this);
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
        level.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
    }
}

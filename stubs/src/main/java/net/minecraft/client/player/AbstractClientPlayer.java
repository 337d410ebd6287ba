// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private boolean creative, spectator;

    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, BlockPos.f_121853_, 0.0F, name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stub-only; the real class takes creative and spectator state from the connection's player
     * info.
     */
    public void setGameModeStandIn(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }

    @Override
    public boolean isCreative() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }
}

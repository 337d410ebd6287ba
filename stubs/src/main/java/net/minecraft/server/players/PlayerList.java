// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.server.players;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    public PlayerList(MinecraftServer server) { this.server = server; }
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerLevel level : server.getAllLevels())
            for (ServerPlayer p : level.players()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}

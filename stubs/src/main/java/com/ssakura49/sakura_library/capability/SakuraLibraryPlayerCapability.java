// Stand-in for Sakura Library, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakura_library.capability;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public class SakuraLibraryPlayerCapability {
    public static final Capability<SakuraLibraryPlayerCapability> CAPABILITY = new Capability<>("sakura_library:player",
            owner -> owner instanceof Player player ? new SakuraLibraryPlayerCapability(player) : null);
    private final Player player;
    private long flyingTick = Long.MIN_VALUE;

    public SakuraLibraryPlayerCapability(Player player) {
        this.player = player;
    }

    public void tickFlying() {
        flyingTick = player.m_9236_().m_46467_();
        player.m_150110_().f_35936_ = true;
    }

    public void expireFlying() {
        if (flyingTick == Long.MIN_VALUE || flyingTick >= player.m_9236_().m_46467_()) {
            return;
        }
        flyingTick = Long.MIN_VALUE;
        if (!player.m_150110_().f_35937_) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
        }
    }
}

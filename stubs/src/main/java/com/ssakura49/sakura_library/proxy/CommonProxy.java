// Stand-in for Sakura Library, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakura_library.proxy;

import com.ssakura49.sakura_library.capability.SakuraLibraryPlayerCapability;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public class CommonProxy {
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, event -> {
            if (event.phase == TickEvent.Phase.START) {
                getPlayerCapOptional(event.player).ifPresent(SakuraLibraryPlayerCapability::expireFlying);
            }
        });
    }

    public static LazyOptional<SakuraLibraryPlayerCapability> getPlayerCapOptional(Player player) {
        return player.getCapability(SakuraLibraryPlayerCapability.CAPABILITY);
    }
}

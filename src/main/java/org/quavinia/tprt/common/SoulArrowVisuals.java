/*
 * Keeps the soul-arrow mark as a boolean in an arrow's persistent data and mirrors it to clients.
 * mark sets the flag and, on the server, sends a packet to players tracking the arrow.
 * onStartTracking sends the same packet to a player who begins tracking an arrow that is already
 * marked, so later viewers see it too.
 */
package org.quavinia.tprt.common;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.quavinia.tprt.network.PacketHandler;
import org.quavinia.tprt.network.SoulArrowVisualPacket;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulArrowVisuals {
    private static final String KEY = "tprt:soul_arrow_visual";

    private SoulArrowVisuals() {
    }

    public static boolean isMarked(AbstractArrow arrow) {
        return arrow.getPersistentData().m_128471_(KEY);
    }

    public static void mark(AbstractArrow arrow) {
        // The early return means that marking an arrow again sends no second packet.
        if (isMarked(arrow)) {
            return;
        }
        arrow.getPersistentData().m_128379_(KEY, true);
        // Marks applied on the client, as SoulArrowVisualClient does, stop here and send nothing.
        if (!arrow.m_9236_().f_46443_) {
            PacketHandler.sendToTrackingEntity(arrow, new SoulArrowVisualPacket(arrow));
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof AbstractArrow arrow && isMarked(arrow)
                && event.getEntity() instanceof ServerPlayer player) {
            PacketHandler.sendToPlayer(new SoulArrowVisualPacket(arrow), player);
        }
    }
}

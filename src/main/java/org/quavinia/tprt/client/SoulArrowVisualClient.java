/*
 * Applies server soul-arrow mark packets on the client, holding back any whose arrow the client
 * does not know yet. accept tries the packet at once and buffers a failure under the arrow's UUID
 * with a 100-tick budget. The end-of-tick handler retries every buffered packet, drops entries
 * that succeed or run out of budget, and counts the rest down. Both paths clear the buffer
 * whenever the client level object changes. The same tick also drives SoulArrowTrail when that mod
 * flag is set and the game is not paused.
 */
package org.quavinia.tprt.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.quavinia.tprt.common.SoulArrowVisuals;
import org.quavinia.tprt.network.SoulArrowVisualPacket;
import org.quavinia.tprt.utils.ModListUtil;

@Mod.EventBusSubscriber(modid = "tprt", value = Dist.CLIENT)
public final class SoulArrowVisualClient {
    /**
     * Holds at most 4096 entries. A second packet for the same UUID replaces the first and
     * restarts its 100-tick countdown.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static ClientLevel pendingLevel;

    private SoulArrowVisualClient() {
    }

    public static void accept(SoulArrowVisualPacket message) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        if (pendingLevel != level) {
            PENDING.clear();
            pendingLevel = level;
        }
        // The arrow may not exist on the client yet; retry for a while
        if (!apply(level, message) && PENDING.size() < 4096) {
            PENDING.put(message.uuid(), new Pending(message, 100));
        }
    }

    private static boolean apply(ClientLevel level, SoulArrowVisualPacket message) {
        // Checks the UUID as well as the entity id, so a packet cannot mark a different entity
        // that holds the same id.
        if (!(level.m_6815_(message.entityId()) instanceof AbstractArrow arrow)
                || !arrow.m_20148_().equals(message.uuid())) {
            return false;
        }
        SoulArrowVisuals.mark(arrow);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != pendingLevel) {
            PENDING.clear();
            pendingLevel = level;
        }
        if (level == null) return;
        if (ModListUtil.CALoaded && !Minecraft.m_91087_().m_91104_()) {
            SoulArrowTrail.tick(level);
        }
        // The removal test runs before the decrement. An entry stored with 100 is retried on 100
        // ticks and removed on the tick it reads 1, whether or not that last retry succeeds.
        PENDING.entrySet()
                .removeIf(entry -> apply(level, entry.getValue().packet())
                        || entry.getValue().ticksLeft() <= 1);
        PENDING.replaceAll((id, value) -> new Pending(value.packet(), value.ticksLeft() - 1));
    }

    /**
     * The record is immutable, so each tick's countdown builds a new instance.
     */
    private record Pending(SoulArrowVisualPacket packet, int ticksLeft) {
    }
}

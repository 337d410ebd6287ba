/*
 * Runs on the server at the end of each player tick. It first advances the archer state for a
 * living player. It then merges the HUD snapshots of four weapon classes into one ChthollySyncData
 * and sends it to that player only when it differs from the last one sent. LAST_SENT keeps that
 * last record per player UUID; a player with no entry is captured at once, otherwise only every
 * SYNC_INTERVAL_TICKS ticks. Login, respawn, dimension change and logout drop the entry to force a
 * fresh send. Server stop clears this map, five classes' server state and the client snapshot.
 */
package org.quavinia.tprt.common.chtholly;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.quavinia.tprt.Modifiers.re.elegy_of_world_end;
import org.quavinia.tprt.Modifiers.re.even_as_the_sun_sets;
import org.quavinia.tprt.Modifiers.re.happiest_girl_in_the_world;
import org.quavinia.tprt.Modifiers.re.seniorious;
import org.quavinia.tprt.Modifiers.re.what_do_you_do_at_the_end_of_the_world;
import org.quavinia.tprt.network.ChthollyHudSyncPacket;
import org.quavinia.tprt.network.PacketHandler;

/**
 *合并推送各武器 HUD 快照，每 4 tick 采集一次（首次立即采集），变化才发包。
 */
@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChthollyHudSyncManager {

    /**
     * Sampling happens only when the player's tick counter is a multiple of this, e.g. counts 8,
     * 12 and 16, unless the player has no stored snapshot yet.
     */
    private static final int SYNC_INTERVAL_TICKS = 4;
    /**
     *每玩家上一份合并快照。
     */
    private static final Map<UUID, ChthollySyncData> LAST_SENT = new ConcurrentHashMap<>();

    private ChthollyHudSyncManager() {}

    /**
     * LOWEST priority makes this listener run after higher-priority tick listeners, so the
     * snapshot sees changes they made this tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side is handled, so each tick is processed once and
        // never on the client.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // 仅在玩家存活时推进弓手状态
        if (player.m_6084_()) {
            // This sits before the interval check so the archer state advances on every tick, not
            // only on sync ticks.
            even_as_the_sun_sets.tickArcherStateIfPresent(level, player);
        }

        UUID id = player.m_20148_();
        // A missing entry means nothing was sent since the last invalidation, so the interval
        // check is skipped and data goes out on this tick.
        boolean first = !LAST_SENT.containsKey(id);
        if (!first && (player.f_19797_ % SYNC_INTERVAL_TICKS != 0)) {
            return;
        }

        // The level's game time is passed because the sun-sets snapshot needs it to compute its
        // timers.
        ChthollySyncData snap = captureSnapshot(player, level.m_46467_());
        ChthollySyncData prev = LAST_SENT.get(id);
        // Record equality compares all nineteen components; with no previous entry, prev is null
        // and equals returns false, so a first snapshot is always sent.
        if (snap.equals(prev)) {
            return;
        }
        LAST_SENT.put(id, snap);
        // The packet goes only to this player; unchanged snapshots on later sync ticks send
        // nothing.
        PacketHandler.sendToPlayer(new ChthollyHudSyncPacket(snap), player);
    }

    /**
     * Builds the record from the four weapon snapshots, in the exact order of ChthollySyncData's
     * components.
     */
    private static ChthollySyncData captureSnapshot(ServerPlayer player, long gameTime) {
        what_do_you_do_at_the_end_of_the_world.WorldEndHudSnapshot we = what_do_you_do_at_the_end_of_the_world.getHudSnapshot(player);
        happiest_girl_in_the_world.HappiestGirlHudSnapshot hg = happiest_girl_in_the_world.getHudSnapshot(player);
        elegy_of_world_end.ElegyHudSnapshot el = elegy_of_world_end.getHudSnapshot(player);
        even_as_the_sun_sets.SunSetsHudSnapshot ss = even_as_the_sun_sets.getHudSnapshot(player, gameTime);
        return new ChthollySyncData(
                we.totalLevel(), we.phase(), we.poolTenths(), we.berserkSec(), we.cdSec(),
                hg.equipped(), hg.shieldTenths(), hg.peakTenths(), hg.finaleSec(), hg.cdSec(),
                el.equipped(), el.activeTargets(), el.maxStoredTenths(), el.remainSec(),
                ss.hoverCount(), ss.hoverSec(), ss.waymarkCount(), ss.waymarkSec(), ss.linkedSword()
        );
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Clearing on login makes the next tick send a full snapshot without waiting for the
        // interval.
        invalidatePlayer(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        invalidatePlayer(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        invalidatePlayer(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry on logout also keeps the map from holding players who have left.
        invalidatePlayer(event.getEntity());
    }

    /**
     * 重置指定玩家的同步状态，确保状态变化时能立即触发新的同步
     * @param player 玩家
     */
    private static void invalidatePlayer(Player player) {
        // A null player is ignored rather than failing.
        if (player != null) {
            LAST_SENT.remove(player.m_20148_());
        }
    }

    /**
     * 服务器停止时清理所有状态数据
     * @param event 服务器停止事件
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LAST_SENT.clear();
        seniorious.clearServerState();
        elegy_of_world_end.clearServerState();
        even_as_the_sun_sets.clearServerState();
        happiest_girl_in_the_world.clearServerState();
        what_do_you_do_at_the_end_of_the_world.clearServerState();
        // Resets the static client-side snapshot to EMPTY as well, so stale HUD data is not kept
        // after the server stops.
        ChthollySyncData.clearClient();
    }
}

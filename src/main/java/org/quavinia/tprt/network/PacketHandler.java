/*
 * Opens one SimpleChannel named by the "main" resource id. init registers its two client-bound
 * messages, and the two send helpers choose who receives them.
 */
package org.quavinia.tprt.network;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.quavinia.tprt.Tprt;

/**
 * 网络数据包注册与发送，两个包都是服务端发往客户端。
 */
public class PacketHandler {
    /**
     * Both version checks compare against this one string, so a peer that reports any other string
     * is rejected on this channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            Tprt.getResource("main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /**
     * Message ids follow registration order, 0 then 1. Both sides must register in this same
     * order, and init must run before anything is sent.
     */
    public static void init() {
        int id = 0;
        INSTANCE.registerMessage(id++, ChthollyHudSyncPacket.class, ChthollyHudSyncPacket::encode,
                ChthollyHudSyncPacket::new, ChthollyHudSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // SoulArrowVisualPacket.handle 自己不排队也不标记已处理，这里放到客户端主线程并标记
        INSTANCE.registerMessage(id++, SoulArrowVisualPacket.class, SoulArrowVisualPacket::encode,
                SoulArrowVisualPacket::new, (msg, ctx) -> {
                    ctx.get().enqueueWork(() -> msg.handle(ctx));
                    ctx.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * TRACKING_ENTITY reaches the players tracking the entity, not the entity itself. The
     * arguments come in the opposite order to sendToPlayer.
     */
    public static <MSG> void sendToTrackingEntity(Entity entity, MSG message) {
        INSTANCE.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), message);
    }
}

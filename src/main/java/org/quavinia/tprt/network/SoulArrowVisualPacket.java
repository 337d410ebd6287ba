/*
 * Message that identifies an arrow by its m_19879_ id and m_20148_ UUID and passes itself to
 * SoulArrowVisualClient on the client. The buffer constructor reads the varint and then the UUID,
 * in the same order encode writes them.
 */
package org.quavinia.tprt.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.quavinia.tprt.client.SoulArrowVisualClient;

public record SoulArrowVisualPacket(int entityId, UUID uuid) {
    public SoulArrowVisualPacket(AbstractArrow arrow) {
        this(arrow.m_19879_(), arrow.m_20148_());
    }

    public SoulArrowVisualPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.m_130259_());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.m_130077_(uuid);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        // The double supplier means SoulArrowVisualClient is only referenced when running on
        // Dist.CLIENT; on any other dist nothing runs. True is returned either way.
        DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> SoulArrowVisualClient.accept(this)
        );
        return true;
    }
}

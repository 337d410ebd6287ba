/*
 * Network message that carries one ChthollySyncData snapshot for the HUD. The buffer constructor
 * must read the fields in exactly the order encode writes them: counters and times go as varints,
 * wePhase and both ss counts as single bytes, the two flags as booleans, and the linked sword name
 * last. When handled, the decoded snapshot is queued onto the receiving side's work queue and
 * stored through ChthollySyncData.setClient.
 */
package org.quavinia.tprt.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.quavinia.tprt.common.chtholly.ChthollySyncData;

public class ChthollyHudSyncPacket {
    private final ChthollySyncData data;

    public ChthollyHudSyncPacket(ChthollySyncData data) {
        this.data = data;
    }

    public ChthollyHudSyncPacket(FriendlyByteBuf buf) {
        int weLevel = buf.m_130242_();
        // readByte is signed, so a phase or count above 127 comes back negative; for example, 200
        // is written as one byte and read as -56.
        int wePhase = buf.readByte();
        int wePoolTenths = buf.m_130242_();
        int weBerserkSec = buf.m_130242_();
        int weCdSec = buf.m_130242_();
        boolean hgActive = buf.readBoolean();
        int hgShieldTenths = buf.m_130242_();
        int hgPeakTenths = buf.m_130242_();
        int hgFinaleSec = buf.m_130242_();
        int hgCdSec = buf.m_130242_();
        boolean elActive = buf.readBoolean();
        int elActiveTargets = buf.m_130242_();
        int elMaxStoredTenths = buf.m_130242_();
        int elRemainSec = buf.m_130242_();
        int ssHoverCount = buf.readByte();
        int ssHoverSec = buf.m_130242_();
        int ssWaymarkCount = buf.readByte();
        int ssWaymarkSec = buf.m_130242_();
        // The 64 limit here matches the limit used when writing.
        String ssLinkedSword = buf.m_130136_(64);
        this.data = new ChthollySyncData(weLevel, wePhase, wePoolTenths, weBerserkSec, weCdSec, hgActive, hgShieldTenths, hgPeakTenths, hgFinaleSec, hgCdSec, elActive, elActiveTargets, elMaxStoredTenths, elRemainSec, ssHoverCount, ssHoverSec, ssWaymarkCount, ssWaymarkSec, ssLinkedSword);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.data.weLevel());
        buf.writeByte(this.data.wePhase());
        buf.m_130130_(this.data.wePoolTenths());
        buf.m_130130_(this.data.weBerserkSec());
        buf.m_130130_(this.data.weCdSec());
        buf.writeBoolean(this.data.hgActive());
        buf.m_130130_(this.data.hgShieldTenths());
        buf.m_130130_(this.data.hgPeakTenths());
        buf.m_130130_(this.data.hgFinaleSec());
        buf.m_130130_(this.data.hgCdSec());
        buf.writeBoolean(this.data.elActive());
        buf.m_130130_(this.data.elActiveTargets());
        buf.m_130130_(this.data.elMaxStoredTenths());
        buf.m_130130_(this.data.elRemainSec());
        buf.writeByte(this.data.ssHoverCount());
        buf.m_130130_(this.data.ssHoverSec());
        buf.writeByte(this.data.ssWaymarkCount());
        buf.m_130130_(this.data.ssWaymarkSec());
        String sword = this.data.ssLinkedSword();
        // The name is cut to its first 64 chars so that it fits the 64 limit given to m_130072_
        // and the one the decoding constructor reads with.
        if (sword.length() > 64) {
            sword = sword.substring(0, 64);
        }
        buf.m_130072_(sword, 64);
    }

    public static void handle(ChthollyHudSyncPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // setClient runs later on the queued thread, not on the thread that decoded the packet.
        ctx.enqueueWork(() -> ChthollySyncData.setClient(msg.data));
        ctx.setPacketHandled(true);
    }
}

/*
 * Smoke tests that run once the test harness has booted the mod. One checks that a modifier, a mob
 * effect and the lance item resolve to the mod's own classes under their tprt ids. The other sends
 * a Chtholly HUD sync packet to a server player and checks that the client-side snapshot equals
 * what was sent.
 */
package org.quavinia.tprt;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.Modifiers.armor.Arrogant;
import org.quavinia.tprt.ModBuff.myl_girig_pro;
import org.quavinia.tprt.common.chtholly.ChthollySyncData;
import org.quavinia.tprt.common.item.LanceItem;
import org.quavinia.tprt.network.ChthollyHudSyncPacket;
import org.quavinia.tprt.network.PacketHandler;

class BootTest extends TprtTest {
    @Test
    void loaderRegistersModifiersEffectsAndItemsUnderTheirIds() {
        assertInstanceOf(Arrogant.class, modifier("arrogant"));
        assertInstanceOf(myl_girig_pro.class, ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("tprt", "myl_girig_pro")));
        assertInstanceOf(LanceItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("tprt", "lance")));
    }

    @Test
    void hudPacketSentToPlayerReachesTheClientSnapshot() {
        // Clearing first makes sure the later equality comes from this packet and not from a
        // snapshot left by an earlier test.
        ChthollySyncData.clearClient();
        ChthollySyncData snap = new ChthollySyncData(3, 2, 45, 0, 12, true, 80, 100, 0, 0, false, 0, 0, 0, 2, 9, 1, 4, "Blade");
        ServerPlayer host = player();
        playAs(host);
        PacketHandler.sendToPlayer(new ChthollyHudSyncPacket(snap), host);
        assertEquals(snap, ChthollySyncData.getClient());
    }
}

/*
 * Checks how ChthollySyncData reaches the client and how the HUD draws it. The first test ticks a
 * played player next to a second wearer and watches the client copy: only the played player's
 * snapshot arrives, an unchanged snapshot is not resent, a change shows up within a few ticks, and
 * a server stop clears both the client copy and the record of what was last sent. The second test
 * sets a snapshot for a client player holding two swords, renders the GUI, and looks for the
 * expected text.
 */
package org.quavinia.tprt.common.chtholly;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import top.theillusivec4.curios.api.CuriosApi;

class ChthollyHudTest extends TprtTest {
    @Test
    void hudSyncSendsChangedSnapshotsEveryFourTicksAndServerStopClearsState() {
        ServerPlayer p = player();
        p.m_6034_(6000, 64, -40);
        CuriosApi.getCuriosInventory(p).resolve().get().getCurios().get("tinker_charm").getStacks().setStackInSlot(0, tool("charm", "happiest_girl_in_the_world", 1));
        p.setItemSlot(EquipmentSlot.HEAD, tool("helmet", "what_do_you_do_at_the_end_of_the_world", 1));
        p.m_36324_().m_38705_(10);
        playAs(p);
        ServerPlayer other = player();
        other.setItemSlot(EquipmentSlot.HEAD, tool("helmet", "what_do_you_do_at_the_end_of_the_world", 2));
        try {
            p.m_8119_();
            other.m_8119_();
            // Level 1 comes from p's helmet; the level 2 helmet on other never reaches this
            // client.
            assertEquals(new ChthollySyncData(1, 1, 0, 0, 0, true, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, 0, 0, ""), ChthollySyncData.getClient());
            ChthollySyncData.setClient(ChthollySyncData.EMPTY);
            for (int i = 0; i < 4; i++) p.m_8119_();
            // Still the same instance after four ticks, so an unchanged snapshot is not resent.
            assertSame(ChthollySyncData.EMPTY, ChthollySyncData.getClient());
            p.m_7911_(3);
            p.m_8119_();
            p.m_8119_();
            // The shield change is not pushed on the next two ticks, only on the third.
            assertSame(ChthollySyncData.EMPTY, ChthollySyncData.getClient());
            p.m_8119_();
            assertEquals(30, ChthollySyncData.getClient().hgShieldTenths());
            MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            assertSame(ChthollySyncData.EMPTY, ChthollySyncData.getClient());
            p.m_7911_(0);
            p.m_8119_();
            // After the stop the first snapshot is sent again even though it is identical, so the
            // record of the last sent snapshot was cleared as well.
            assertEquals(new ChthollySyncData(1, 1, 0, 0, 0, true, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, 0, 0, ""), ChthollySyncData.getClient());
        } finally {
            p.m_146870_();
            other.m_146870_();
            ChthollySyncData.clearClient();
        }
    }

    @Test
    void destinyHudDrawsTopBarAndCardsFromSnapshotAndLogoutResetsIt() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel cl = new ClientLevel(level);
        LocalPlayer lp = new LocalPlayer(cl, "i6hud");
        lp.setItemInHand(InteractionHand.MAIN_HAND, tool("sword", "seniorious", 1));
        lp.m_150109_().m_6836_(1, tool("sword", "before_i_vanish", 1));
        mc.standInSetPlayer(lp, cl);
        try {
            ChthollySyncData.setClient(new ChthollySyncData(1, 2, 35, 0, 0, true, 42, 60, 0, 0, true, 2, 123, 3, 2, 10, 5, 7, "Blade"));
            GuiGraphics g = new GuiGraphics();
            StandInClient.renderGui(g, 0, 320, 240);
            List<String> drawn = g.strings.stream().map(GuiGraphics.DrawnString::text).toList();
            // Tenths render with one decimal (35 → "3.5", 123 → "12.3") and seconds as m:ss (3 →
            // "0:03").
            assertTrue(drawn.containsAll(List.of("Anchored - pool 3.5", "Echo", "x2 · 12.3", "0:03", "Waymarks", "x5/6", "0:07", "Azure", "0/256",
                    "Guardian", "Anchor", "Lv.1", "Shield", "4.2", "Hover Arrows", "x2/8", "0:10", "Delayed Pool", "3.5")), drawn.toString());
            mc.standInSetPlayer(null, null);
            // Dropping the client player acts as logout and resets the client copy.
            assertSame(ChthollySyncData.EMPTY, ChthollySyncData.getClient());
        } finally {
            mc.standInSetPlayer(null, null);
        }
    }
}

/*
 * Checks the attack-shield HUD overlay by rendering it into a GuiGraphics that records drawn
 * strings. draw sets up a client player with an optional ATTACK_SHIELD effect and swaps it into
 * the Minecraft instance with the chosen hideGui setting. It renders the overlay that follows
 * PLAYER_HEALTH in the overlay order, then restores the previous player, level and hideGui in
 * finally.
 */
package org.quavinia.tprt.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.DrawnString;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.registries.ModBuffRegistry;

class AttackShieldHudTest extends TprtTest {
    @Test
    void overlayAboveHealthBarDrawsShieldLevel() {
        // Amplifier 2 shows as Shield 3, one above the amplifier, in colour 0x55FFFF with true as
        // the last field.
        assertEquals(List.of(new DrawnString("Shield 3", 136, 189, 0x55FFFF, true)), draw(2, false, false));
    }

    @Test
    void nothingDrawnWithoutEffectWithHiddenGuiOrAsSpectator() {
        // Amplifier −1 adds no effect at all.
        assertEquals(List.of(), draw(-1, false, false));
        assertEquals(List.of(), draw(0, true, false));
        assertEquals(List.of(), draw(0, false, true));
    }

    /**
     * A negative amplifier means no effect is applied; spectator and hideGui are set before
     * rendering.
     */
    private static List<DrawnString> draw(int amplifier, boolean hideGui, boolean spectator) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer before = mc.f_91074_;
        ClientLevel beforeLevel = mc.f_91073_, client = new ClientLevel(level);
        LocalPlayer p = new LocalPlayer(client, "i8hud");
        p.m_6034_(8000, 64, 0);
        p.setGameModeStandIn(false, spectator);
        if (amplifier >= 0) p.m_7292_(new MobEffectInstance(ModBuffRegistry.ATTACK_SHIELD.get(), 200, amplifier));
        mc.standInSetPlayer(p, client);
        mc.f_91066_.standInSetHideGui(hideGui);
        try {
            List<ResourceLocation> order = StandInClient.OVERLAY_ORDER;
            GuiGraphics g = new GuiGraphics();
            // The overlay is found by position, as the entry right after PLAYER_HEALTH in
            // OVERLAY_ORDER, so attack_shield must be registered directly after it; it is rendered
            // at partial tick 0 on a 320 × 240 screen.
            StandInClient.OVERLAYS.get(order.get(order.indexOf(VanillaGuiOverlay.PLAYER_HEALTH.id()) + 1)).render(new ForgeGui(mc), g, 0, 320, 240);
            return g.strings;
        } finally {
            mc.f_91066_.standInSetHideGui(false);
            mc.standInSetPlayer(before, beforeLevel);
        }
    }
}

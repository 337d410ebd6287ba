/*
 * Draws one centered, shadowed text line near the bottom of the screen showing the level of the
 * player's ATTACK_SHIELD effect. It is exposed as an overlay lambda that ignores the gui handle
 * and partialTick. Nothing is drawn when there is no player, when f_92062_ is set, when m_5833_ is
 * true, or when the effect is absent.
 */
package org.quavinia.tprt.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.quavinia.tprt.registries.ModBuffRegistry;

public class Attack_shield_hud {
    
    public static final IGuiOverlay OVERLAY = (gui, graphics, partialTick, width, height) -> render(graphics, width, height);

    private static void render(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91066_.f_92062_ || player.m_5833_()) {
            return;
        }

        MobEffectInstance shield = player.m_21124_(ModBuffRegistry.ATTACK_SHIELD.get());
        if (shield == null) {
            return;
        }

        // One is added to the value from m_19564_ before it fills the translation argument, so a
        // value of 0 reads as 1.
        Component text = Component.m_237110_("tprt.hud.attack_shield", shield.m_19564_() + 1);
        // Centers the text: on a 400-wide screen with 60-pixel text, x = 200 - 30 = 170.
        int x = width / 2 - mc.f_91062_.m_92852_(text) / 2;
        // Fixed offset from the bottom edge: with height 240, y = 240 - 39 - 12 = 189.
        int y = height - 39 - 12;
        graphics.m_280614_(mc.f_91062_, text, x, y, 0x55FFFF, true);
    }
}

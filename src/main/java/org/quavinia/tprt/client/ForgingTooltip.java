/*
 * Client-side Forge-bus listener that adds one gold tooltip line showing forging progress out of
 * ForgingProgress.TOTAL. The line is added only to stacks for which ForgingProgress.hasProgress
 * returns true; other tooltips are left unchanged.
 */
package org.quavinia.tprt.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.quavinia.tprt.common.ForgingProgress;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ForgingTooltip {
    private ForgingTooltip() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // getProgress is read only after hasProgress has passed, so stacks without progress get no
        // line.
        if (ForgingProgress.hasProgress(stack)) {
            // The translation key gets two arguments, current progress then TOTAL, for example 3
            // and 10.
            event.getToolTip().add(Component.m_237110_(
                    "tooltip.tprt.forging_progress",
                    ForgingProgress.getProgress(stack),
                    ForgingProgress.TOTAL
            ).m_130940_(ChatFormatting.GOLD));
        }
    }
}

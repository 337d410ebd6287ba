/*
 * Client-side mod-bus setup for the lance item. It hooks up the tool colour handler and registers
 * a charging item property that ramps from 0 to 1 while the lance is in use. It also adds the
 * broken-tool property.
 */
package org.quavinia.tprt.client;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.quavinia.tprt.registries.item.ItemsRegistry;

import slimeknights.tconstruct.library.client.model.TinkerItemProperties;
import slimeknights.tconstruct.library.client.model.tools.ToolModel;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LanceClientEvents {
    private LanceClientEvents() {}

    @SubscribeEvent
    public static void registerColors(RegisterColorHandlersEvent.Item event) {
        event.register(ToolModel.COLOR_HANDLER, ItemsRegistry.LANCE.get());
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Item property registration is deferred to the main thread, because client setup handlers
        // can run in parallel.
        event.enqueueWork(() -> {
            ItemProperties.register(ItemsRegistry.LANCE.get(),
                    ResourceLocation.fromNamespaceAndPath("tprt", "lance_charging"),
                    (stack, level, entity, seed) -> {
                        // Reads 0 unless this exact stack is the one the entity is using.
                        if (entity == null || !entity.m_6117_() || entity.m_21211_() != stack) return 0.0F;
                        // Ticks used so far equal the item's full use duration minus the ticks
                        // remaining.
                        int elapsed = stack.m_41779_() - entity.m_21212_();
                        // Ramps linearly over 8 ticks: 4 ticks gives 0.5, and 8 or more gives 1.
                        // The 0.001 floor makes the property nonzero on the very first tick, so a
                        // use that has just started differs from not charging.
                        return Math.min(1.0F, Math.max(0.001F, elapsed / 8.0F));
                    });
            TinkerItemProperties.registerBrokenProperty(ItemsRegistry.LANCE.get());
        });
    }
}

/*
 * Client-side mod-bus listener that wires up rendering. It always registers the cinder renderer,
 * registers the Cataclysm and ISS renderers and the soul-arrow layers only when ModListUtil
 * reports those mods loaded, and places two HUD overlays. Forge finds the static @SubscribeEvent
 * methods through the class annotation.
 */
package org.quavinia.tprt.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.quavinia.tprt.registries.ModEntities;
import org.quavinia.tprt.utils.ModListUtil;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {

    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.CINDER_SLASH_PARTICLE.get(), CinderParticleRenderer::new);
        // The flag checks keep the compat classes, which use the other mods' types, from being
        // called when those mods are not loaded.
        if (ModListUtil.CALoaded) {
            CataclysmClientCompat.registerRenderers(event);
        }
        if (ModListUtil.ISSLoaded) {
            IssClientCompat.registerRenderers(event);
        }
    }

    /**
     * LOWEST priority makes this handler run after other listeners on the same event, so the
     * layers are added after theirs.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        if (ModListUtil.CALoaded) {
            SoulArrowRendererCompat.addLayers(event);
        }
    }

    @SubscribeEvent
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {

    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // The shield text is placed directly above the vanilla health overlay, while the destiny
        // HUD goes above every overlay.
        event.registerAbove(VanillaGuiOverlay.PLAYER_HEALTH.id(), "attack_shield", Attack_shield_hud.OVERLAY);
        event.registerAboveAll("destiny_status_hud", TprtDestinyHud.OVERLAY);
    }
}

/*
 * Registers the lance OBJ geometry loader and an extra standalone lance model on the client mod
 * bus. After baking it keeps the baked extra model so other code can fetch it through
 * displayModel().
 */
package org.quavinia.tprt.client;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LanceObjClientEvents {
    private static final ResourceLocation DISPLAY = ResourceLocation.fromNamespaceAndPath("tprt", "item/tool/lance/lance");
    /**
     * Written from the baking event and read from render code, so it is volatile. It is null
     * before the first bake, and also if no baked model exists under that name.
     */
    private static volatile BakedModel displayModel;

    private LanceObjClientEvents() {}

    public static BakedModel displayModel() {
        return displayModel;
    }

    @SubscribeEvent
    public static void registerLoaders(ModelEvent.RegisterGeometryLoaders event) {
        // Model JSON that names the loader "lance_obj" is built by LanceObjGeometry.
        event.register("lance_obj", LanceObjGeometry.LOADER);
    }

    @SubscribeEvent
    public static void registerAdditional(ModelEvent.RegisterAdditional event) {
        // Asks for this model to be baked even though no item points to it directly.
        event.register(DISPLAY);
    }

    @SubscribeEvent
    public static void selectDisplayModel(ModelEvent.ModifyBakingResult event) {
        // Reset on every model bake, including resource reloads.
        displayModel = event.getModels().get(DISPLAY);
    }
}

// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpectralArrowRenderer;
import net.minecraft.client.renderer.entity.TippableArrowRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.model.geometry.IGeometryBakingContext;
import net.minecraftforge.client.model.geometry.IGeometryLoader;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

public final class StandInClient {
    public static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new HashMap<>();
    public static final List<ResourceLocation> OVERLAY_ORDER = new ArrayList<>();
    public static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERER_PROVIDERS = new LinkedHashMap<>();
    public static final ItemColors ITEM_COLORS = new ItemColors();
    public static final Map<ResourceLocation, IGeometryLoader<?>> GEOMETRY_LOADERS = new HashMap<>();
    public static final Set<ResourceLocation> ADDITIONAL_MODELS = new LinkedHashSet<>();
    public static final Map<ResourceLocation, BakedModel> BAKED_MODELS = new HashMap<>();

    private StandInClient() {
    }

    /**
     * Fixed for every caller; Forge's ModLoadingContext.getActiveNamespace gives the namespace of
     * the mod currently loading.
     */
    public static String activeNamespace() {
        return "tprt";
    }

    public static void fireRegistrationEvents(IEventBus modBus) {
        OVERLAYS.clear();
        OVERLAY_ORDER.clear();
        RENDERER_PROVIDERS.clear();
        GEOMETRY_LOADERS.clear();
        ADDITIONAL_MODELS.clear();
        BAKED_MODELS.clear();
        modBus.post(new ModelEvent.RegisterGeometryLoaders(GEOMETRY_LOADERS));
        modBus.post(new RegisterColorHandlersEvent.Item(ITEM_COLORS));
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) OVERLAY_ORDER.add(overlay.id());
        modBus.post(new RegisterGuiOverlaysEvent(OVERLAYS, OVERLAY_ORDER));
        modBus.post(new ModelEvent.RegisterAdditional(ADDITIONAL_MODELS));
        // Bakes only extra models that name a registered loader; Minecraft bakes every loaded
        // model.
        for (ResourceLocation location : ADDITIONAL_MODELS) bake(location);
        modBus.post(new ModelEvent.ModifyBakingResult(BAKED_MODELS));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        // Vanilla renderers exist only for arrows and spectral arrows; Minecraft registers one for
        // every vanilla entity type.
        addVanillaRenderer("arrow", TippableArrowRenderer::new);
        addVanillaRenderer("spectral_arrow", SpectralArrowRenderer::new);
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        RENDERER_PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        Minecraft.m_91087_().m_91290_().f_114362_ = renderers;
        modBus.post(new EntityRenderersEvent.AddLayers(context));
    }

    public static void renderGui(GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        ForgeGui gui = new ForgeGui(Minecraft.m_91087_());
        for (ResourceLocation id : OVERLAY_ORDER) {
            IGuiOverlay overlay = OVERLAYS.get(id);
            if (overlay != null) overlay.render(gui, graphics, partialTick, screenWidth, screenHeight);
        }
    }

    private static <T extends Entity> void addVanillaRenderer(String path, EntityRendererProvider<T> provider) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", path));
        if (type != null) RENDERER_PROVIDERS.put(type, provider);
    }

    private static void bake(ResourceLocation location) {
        InputStream in = StandInClient.class.getClassLoader().getResourceAsStream("assets/" + location.m_135827_() + "/models/" + location.m_135815_() + ".json");
        if (in == null) return;
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        IGeometryLoader<?> loader = json.has("loader") ? GEOMETRY_LOADERS.get(new ResourceLocation(json.get("loader").getAsString())) : null;
        if (loader == null) return;
        JsonObject textures = json.has("textures") ? json.getAsJsonObject("textures") : new JsonObject();
        IGeometryBakingContext context = new IGeometryBakingContext() {
            @Override
            public Material getMaterial(String name) {
                // Reads only this file's textures, following no '#' references or parent models as
                // Minecraft's models do; unknown names get the missing texture.
                String texture = textures.has(name) ? textures.get(name).getAsString() : "minecraft:missingno";
                return new Material(InventoryMenu.f_39692_, new ResourceLocation(texture.contains(":") ? texture : "minecraft:" + texture));
            }

            @Override
            public ItemTransforms getTransforms() {
                // The model's display transforms are ignored here; Forge's baking context takes
                // them from the model JSON.
                return ItemTransforms.NO_TRANSFORMS;
            }

            @Override
            public boolean useAmbientOcclusion() {
                return !json.has("ambientocclusion") || json.get("ambientocclusion").getAsBoolean();
            }

            @Override
            public boolean isGui3d() {
                return true;
            }

            @Override
            public boolean useBlockLight() {
                return !json.has("gui_light") || !"front".equals(json.get("gui_light").getAsString());
            }
        };
        // The loader gets a null JsonDeserializationContext, and bake an empty baker and model
        // state, where Forge passes working ones.
        BAKED_MODELS.put(location, loader.read(json, null).bake(context, new ModelBaker() {}, Material::m_119204_, new ModelState() {}, ItemOverrides.f_111734_, location));
    }
}

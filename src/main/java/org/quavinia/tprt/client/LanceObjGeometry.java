/*
 * Builds the lance item model from four OBJ parts, each textured and tinted by the Tinkers
 * material in the matching slot. The first bake uses unknown materials for every part. At render
 * time the override reads the stack's materials, bakes a composite model for that combination, and
 * caches it per combination. Every baked composite is wrapped so it sits lower in fixed, ground
 * and head contexts.
 */
package org.quavinia.tprt.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.RenderTypeGroup;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.CompositeModel;
import net.minecraftforge.client.model.geometry.IGeometryBakingContext;
import net.minecraftforge.client.model.geometry.IGeometryLoader;
import net.minecraftforge.client.model.geometry.IUnbakedGeometry;
import net.minecraftforge.client.model.obj.ObjLoader;
import net.minecraftforge.client.model.obj.ObjModel;

import slimeknights.tconstruct.library.client.materials.MaterialRenderInfo;
import slimeknights.tconstruct.library.client.model.tools.MaterialModel;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;
import slimeknights.tconstruct.library.tools.nbt.MaterialNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class LanceObjGeometry implements IUnbakedGeometry<LanceObjGeometry> {
    /**
     * The JSON body is ignored, so every model using this loader gets the same four parts.
     */
    public static final IGeometryLoader<LanceObjGeometry> LOADER = (json, context) -> new LanceObjGeometry();

    /**
     * Index i here is also the material slot read from the tool stack, so the order must match the
     * tool's material order.
     */
    private static final String[] PARTS = {"head_1", "head_2", "guard", "handle"};
    private static final RenderTypeGroup TYPES = new RenderTypeGroup(
            RenderType.m_110463_(),
            RenderType.m_110458_(InventoryMenu.f_39692_)
    );

    /**
     * The OBJ files load once per geometry instance, and each bake reuses them.
     */
    private final ObjModel[] parts = new ObjModel[PARTS.length];

    private LanceObjGeometry() {
        for (int i = 0; i < this.parts.length; ++i) {
            this.parts[i] = ObjLoader.INSTANCE.loadModel(new ObjModel.ModelSettings(
                    ResourceLocation.fromNamespaceAndPath("tprt", "models/item/tool/lance/obj/" + PARTS[i] + ".obj"),
                    false, true, true, false, null
            ));
        }
    }

    /**
     * The base bake has no material data, so every part uses the unknown material; real stacks
     * resolve through the material overrides.
     */
    @Override
    public BakedModel bake(IGeometryBakingContext owner, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelTransform, ItemOverrides overrides, ResourceLocation modelLocation) {
        ItemOverrides materialOverrides = new MaterialOverrides(owner, baker, modelTransform, overrides, modelLocation);
        return bakeMaterials(owner, baker, spriteGetter, modelTransform, modelLocation, Collections.nCopies(PARTS.length, IMaterial.UNKNOWN_ID), materialOverrides);
    }

    private BakedModel bakeMaterials(IGeometryBakingContext owner, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelTransform, ResourceLocation modelLocation, List<MaterialVariantId> materials, ItemOverrides overrides) {
        // The particle sprite comes from the model's "particle" texture, and transforms come from
        // the model JSON.
        CompositeModel.Baked.Builder builder = CompositeModel.Baked.builder(owner, spriteGetter.apply(owner.getMaterial("particle")), overrides, owner.getTransforms());
        for (int i = 0; i < this.parts.length; ++i) {
            // The sprite is resolved from the texture named after the part plus that slot's
            // material variant, along with the material's tint colour and emissivity.
            MaterialRenderInfo.TintedSprite sprite = MaterialModel.getMaterialSprite(spriteGetter, owner.getMaterial(PARTS[i]), materials.get(i));
            // Every OBJ material maps to the one material sprite, so the whole part uses it.
            BakedModel part = this.parts[i].bake(owner, baker, material -> sprite.sprite(), modelTransform, ItemOverrides.f_111734_, modelLocation);
            List<BakedQuad> quads = new ArrayList<>();
            // Null state and direction return the unculled quads; the fixed seed keeps results the
            // same on each bake.
            for (BakedQuad quad : part.m_213637_(null, null, RandomSource.m_216335_(0L))) {
                quads.add(withMaterial(quad, sprite));
            }
            builder.addQuads(TYPES, quads);
        }
        // Wrapped so every baked combination gets the same display offset.
        return new CenteredModel(builder.build());
    }

    /**
     * Bakes the material tint and glow directly into a copy of the quad's vertex data. The clone
     * leaves the source part's quads untouched. The quad has four vertices, so stride is ints per
     * vertex: the packed ABGR colour sits at offset 3 and packed light at offset 6.
     */
    private static BakedQuad withMaterial(BakedQuad quad, MaterialRenderInfo.TintedSprite material) {
        int[] data = quad.m_111303_().clone();
        int stride = data.length / 4;
        int color = material.color();
        for (int vertex = 0; vertex < 4; ++vertex) {
            int offset = vertex * stride;
            int abgr = data[offset + 3];
            // Each channel is multiplied by the ARGB material colour and scaled back to 0-255. For
            // example, vertex red 255 with material red 128 gives 255 * 128 / 255 = 128.
            int r = (abgr & 255) * (color >>> 16 & 255) / 255;
            int g = (abgr >>> 8 & 255) * (color >>> 8 & 255) / 255;
            int b = (abgr >>> 16 & 255) * (color & 255) / 255;
            int a = (abgr >>> 24 & 255) * (color >>> 24 & 255) / 255;
            data[offset + 3] = a << 24 | b << 16 | g << 8 | r;
            // Emissive materials lift block and sky light to at least the emissivity. For example,
            // block 3 and sky 0 with emissivity 10 become 10 and 10; brighter light is kept.
            if (material.emissivity() > 0) {
                int light = data[offset + 6];
                data[offset + 6] = LightTexture.m_109885_(
                        Math.max(LightTexture.m_109883_(light), material.emissivity()),
                        Math.max(LightTexture.m_109894_(light), material.emissivity())
                );
            }
        }
        // Tint index -1 stops item colour handlers from tinting these quads again, since the
        // colour is already baked in. The sprite is switched to the material sprite.
        return new BakedQuad(data, -1, quad.m_111306_(), material.sprite(), quad.m_111307_(), quad.hasAmbientOcclusion());
    }

    /**
     * Resolves a stack to the model baked for its material combination. The cache lives as long as
     * this override object, which each bake replaces, and gains one entry for each new combination
     * it sees.
     */
    private final class MaterialOverrides extends ItemOverrides {
        private final Map<List<MaterialVariantId>, BakedModel> cache = new HashMap<>();
        private final IGeometryBakingContext owner;
        private final ModelBaker baker;
        private final ModelState transform;
        private final ItemOverrides vanilla;
        private final ResourceLocation location;

        private MaterialOverrides(IGeometryBakingContext owner, ModelBaker baker, ModelState transform, ItemOverrides vanilla, ResourceLocation location) {
            this.owner = owner;
            this.baker = baker;
            this.transform = transform;
            this.vanilla = vanilla;
            this.location = location;
        }

        @Override
        public BakedModel m_173464_(BakedModel original, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
            // JSON overrides win. If one matches, that model's own overrides are then resolved,
            // and material baking is skipped.
            BakedModel override = this.vanilla.m_173464_(original, stack, level, entity, seed);
            if (override != null && override != original) {
                BakedModel next = override.m_7343_().m_173464_(override, stack, level, entity, seed);
                return next == null ? override : next;
            }
            List<MaterialVariantId> materials = new ArrayList<>(PARTS.length);
            // Stacks that are not initialized as tools get unknown materials in every slot.
            MaterialNBT stored = ToolStack.isInitialized(stack) ? ToolStack.from(stack).getMaterials() : null;
            for (int i = 0; i < PARTS.length; ++i) {
                // Slots past the stored count are filled with unknown. For example, a stack with
                // three materials leaves the handle unknown.
                materials.add(stored != null && i < stored.size() ? stored.get(i).getVariant() : IMaterial.UNKNOWN_ID);
            }
            // An immutable copy is the key, so the stored key cannot change under the map. Later
            // bakes read sprites directly from the atlas because the bake-time sprite getter is
            // not kept. They pass empty overrides, so a cached model never resolves overrides
            // again.
            return this.cache.computeIfAbsent(List.copyOf(materials), ids ->
                    LanceObjGeometry.this.bakeMaterials(this.owner, this.baker, Material::m_119204_, this.transform, this.location, ids, ItemOverrides.f_111734_));
        }
    }

    /**
     * Forwards to the wrapped model and shifts it down 0.79 in fixed, ground and head contexts,
     * after the wrapped transforms run.
     */
    private static final class CenteredModel extends BakedModelWrapper<BakedModel> {
        private CenteredModel(BakedModel original) {
            super(original);
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean applyLeftHandTransform) {
            this.originalModel.applyTransform(context, poseStack, applyLeftHandTransform);
            if (context == ItemDisplayContext.FIXED || context == ItemDisplayContext.GROUND || context == ItemDisplayContext.HEAD) {
                poseStack.m_85837_(0.0, -0.79, 0.0);
            }
            // Returns the wrapper rather than the wrapped model, so the wrapper is what gets
            // rendered; its quads pass through to the wrapped model.
            return this;
        }
    }
}

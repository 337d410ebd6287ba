/*
 * Baked model that shows one model in the inventory GUI and another in every other display
 * context. Quads, flags, particle sprite and overrides all come from the native model, and only
 * the transform step switches models. The switch works because applyTransform returns the model
 * that is then rendered.
 */
package org.quavinia.tprt.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

public final class LanceDisplayModel implements BakedModel {
    private final BakedModel nativeModel;
    private final BakedModel displayModel;

    public LanceDisplayModel(BakedModel nativeModel, BakedModel displayModel) {
        this.nativeModel = nativeModel;
        this.displayModel = displayModel;
    }

    @Override
    public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean applyLeftHandTransform) {
        // GUI gets the native model and every other context gets the display model. The chosen
        // model also applies its own transforms for that context.
        BakedModel model = context == ItemDisplayContext.GUI ? this.nativeModel : this.displayModel;
        return model.applyTransform(context, poseStack, applyLeftHandTransform);
    }

    /**
     * These methods always delegate to the native model, so any caller that skips applyTransform
     * renders the native model.
     */
    @Override public List<BakedQuad> m_213637_(BlockState state, Direction direction, RandomSource random) {
        return this.nativeModel.m_213637_(state, direction, random);
    }

    @Override public boolean m_7541_() { return this.nativeModel.m_7541_(); }
    @Override public boolean m_7539_() { return this.nativeModel.m_7539_(); }
    @Override public boolean m_7547_() { return this.nativeModel.m_7547_(); }
    @Override public boolean m_7521_() { return this.nativeModel.m_7521_(); }
    @Override public TextureAtlasSprite m_6160_() { return this.nativeModel.m_6160_(); }
    @Override public ItemOverrides m_7343_() { return this.nativeModel.m_7343_(); }
}

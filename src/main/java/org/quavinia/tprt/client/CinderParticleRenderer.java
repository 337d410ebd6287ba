/*
 * Client-only renderer for CinderParticle entities that adds no drawing of its own. m_7392_ defers
 * straight to the base EntityRenderer, and m_5478_ returns one fixed texture location in the tprt
 * namespace.
 */
package org.quavinia.tprt.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.quavinia.tprt.entity.tec.CinderParticle;

@OnlyIn(Dist.CLIENT)
public class CinderParticleRenderer extends EntityRenderer<CinderParticle> {
    private final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("tprt", "");

    public CinderParticleRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public void m_7392_(CinderParticle entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Only the base class's work runs here, so anything shown for this entity comes from
        // EntityRenderer.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(CinderParticle entity) {
        // The same per-instance location is returned for every entity, whatever its state.
        return TEXTURE;
    }
}

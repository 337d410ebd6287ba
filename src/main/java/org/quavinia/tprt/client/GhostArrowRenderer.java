/*
 * Draws an arrow entity as a translucent ghost arrow using a render type from the Cataclysm
 * library, built once over its phantom arrow texture. Each frame turns the pose to the arrow's
 * interpolated heading and adds a wobble while it is shaking. It then emits a two-sided end cap
 * and two crossed, two-sided shaft planes, and restores the pose before the base renderer runs.
 */
package org.quavinia.tprt.client;

import com.github.L_Ender.cataclysm.client.render.CMRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class GhostArrowRenderer<T extends AbstractArrow> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cataclysm",
            "textures/entity/maledictus/phantom_arrow.png"
    );

    /**
     * Created once when the class loads and shared by every arrow this renderer draws, so all of
     * them batch into one buffer.
     */
    private static final RenderType GHOST = CMRenderTypes.getGhost(TEXTURE);

    public GhostArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(
            T entity,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        // Paired with the call just before the super call, so the turns, scale and shift below
        // touch only this arrow's geometry.
        poseStack.m_85836_();
        // Yaw is blended between last tick and this tick by the partial tick, so movement looks
        // smooth between ticks; the 90 degree offset turns the model's x axis to face the flight
        // direction.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()) - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));

        // Shake counts down in ticks. For example, 7 ticks left at partial tick 0.5 gives 6.5 and
        // a wobble of minus sin(19.5) times 6.5 degrees, which fades to nothing as the count
        // reaches zero.
        float shake = entity.f_36706_ - partialTick;
        if (shake > 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-Mth.m_14031_(shake * 3.0F) * shake));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(45.0F));
        // One model unit becomes 0.075 blocks, so the 16 unit shaft is about 1.2 blocks long.
        float scale = 0.075F;
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(-4.0F, 0.0F, 0.0F);

        VertexConsumer vertexConsumer = buffer.m_6299_(GHOST);
        // The first four vertices form the tail cap at x = -7 facing minus x; the next four repeat
        // it in reverse order facing plus x, so the cap shows from both sides.
        vertex(poseStack, vertexConsumer, -7, -2, -2, 0.0F, 0.15625F, -1, 0, 0, packedLight);
        vertex(poseStack, vertexConsumer, -7, -2, 2, 0.15625F, 0.15625F, -1, 0, 0, packedLight);
        vertex(poseStack, vertexConsumer, -7, 2, 2, 0.15625F, 0.3125F, -1, 0, 0, packedLight);
        vertex(poseStack, vertexConsumer, -7, 2, -2, 0.0F, 0.3125F, -1, 0, 0, packedLight);
        vertex(poseStack, vertexConsumer, -7, 2, -2, 0.0F, 0.15625F, 1, 0, 0, packedLight);
        vertex(poseStack, vertexConsumer, -7, 2, 2, 0.15625F, 0.15625F, 1, 0, 0, packedLight);
        vertex(poseStack, vertexConsumer, -7, -2, 2, 0.15625F, 0.3125F, 1, 0, 0, packedLight);
        vertex(poseStack, vertexConsumer, -7, -2, -2, 0.0F, 0.3125F, 1, 0, 0, packedLight);

        // The turns add up on top of the 45 degree roll (135, 225, 315, 405 degrees), giving two
        // crossed planes that are each drawn once from each side.
        for (int i = 0; i < 4; i++) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            vertex(poseStack, vertexConsumer, -8, -2, 0, 0.0F, 0.0F, 0, 0, 1, packedLight);
            vertex(poseStack, vertexConsumer, 8, -2, 0, 0.65F, 0.0F, 0, 0, 1, packedLight);
            vertex(poseStack, vertexConsumer, 8, 2, 0, 0.65F, 0.15625F, 0, 0, 1, packedLight);
            vertex(poseStack, vertexConsumer, -8, 2, 0, 0.0F, 0.15625F, 0, 0, 1, packedLight);
        }

        // Pops the pose before the base renderer runs, so anything it draws uses the entity's
        // plain position.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Emits one full-bright white, opaque vertex with no overlay. The position goes through the
     * current pose matrix and the normal through its normal matrix, so the vertex follows every
     * turn applied so far.
     */
    private static void vertex(
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int x,
            int y,
            int z,
            float u,
            float v,
            int normalX,
            int normalY,
            int normalZ,
            int packedLight
    ) {
        vertexConsumer.m_252986_(poseStack.m_85850_().m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(poseStack.m_85850_().m_252943_(), normalX, normalY, normalZ)
                .m_5752_();
    }
}

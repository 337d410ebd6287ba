// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.AbstractArrow;

public abstract class ArrowRenderer<T extends AbstractArrow> extends EntityRenderer<T> {
    protected ArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(T arrow, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // No shake rotation is applied here, unlike Minecraft's arrow renderer, which wobbles a
        // freshly stuck arrow.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick, arrow.f_19859_, arrow.m_146908_()) - 90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTick, arrow.f_19860_, arrow.m_146909_())));
        pose.m_252781_(Axis.f_252529_.m_252977_(45.0F));
        pose.m_85841_(0.05F, 0.05F, 0.05F);
        pose.m_252880_(-4.0F, 0.0F, 0.0F);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(m_5478_(arrow)));
        for (int face = 0; face < 6; face++) {
            if (face >= 2) pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            for (int i = 0; i < 4; i++) {
                int a = i == 1 || i == 2 ? 1 : -1, b = i < 2 ? -1 : 1;
                consumer.m_252986_(pose.m_85850_().m_252922_(), face < 2 ? -7 : 8 * a, 2 * b, face < 2 ? 2 * a : 0)
                        .m_6122_(255, 255, 255, 255).m_7421_(a > 0 ? 0.5F : 0.0F, b > 0 ? 0.15625F : 0.0F)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                        .m_252939_(pose.m_85850_().m_252943_(), face == 0 ? -1 : face == 1 ? 1 : 0, 0, face < 2 ? 0 : 1).m_5752_();
            }
        }
        pose.m_85849_();
        super.m_7392_(arrow, yaw, partialTick, pose, buffers, light);
    }
}

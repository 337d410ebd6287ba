/*
 * Replaces the client's vanilla tipped and spectral arrow renderers with a wrapper that draws
 * soul-marked arrows through a ghost renderer and every other arrow exactly as before. addLayers
 * copies the dispatcher's entity-type-to-renderer map, passes each entry through
 * wrapKnownVanillaRenderer, and installs the copy. The wrapper checks SoulArrowVisuals.isMarked on
 * every render and texture call, so an arrow marked after it spawned switches look without any
 * renderer being re-registered.
 */
package org.quavinia.tprt.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpectralArrowRenderer;
import net.minecraft.client.renderer.entity.TippableArrowRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.quavinia.tprt.common.SoulArrowVisuals;

public final class SoulArrowRendererCompat {
    private SoulArrowRendererCompat() {
    }

    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        // The map is edited as a copy and then assigned back, so the dispatcher switches to the
        // wrapped set in a single field write.
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>(dispatcher.f_114362_);
        renderers.replaceAll((type, renderer) -> wrapKnownVanillaRenderer(event.getContext(), renderer));
        dispatcher.f_114362_ = renderers;
    }

    private static EntityRenderer<?> wrapKnownVanillaRenderer(EntityRendererProvider.Context context, EntityRenderer<?> renderer) {
        // Exact class comparison rather than instanceof, so subclasses of these two renderers are
        // returned unwrapped.
        if (renderer.getClass() != TippableArrowRenderer.class
                && renderer.getClass() != SpectralArrowRenderer.class) {
            return renderer;
        }

        // The cast holds because both accepted classes render subtypes of AbstractArrow.
        @SuppressWarnings("unchecked")
        EntityRenderer<AbstractArrow> original = (EntityRenderer<AbstractArrow>) renderer;

        return new MarkedArrowRenderer(context, original);
    }

    private static final class MarkedArrowRenderer extends EntityRenderer<AbstractArrow> {
        private final EntityRenderer<AbstractArrow> original;
        private final GhostArrowRenderer<AbstractArrow> ghost;

        private MarkedArrowRenderer(EntityRendererProvider.Context context, EntityRenderer<AbstractArrow> original) {
            super(context);
            this.original = original;
            this.ghost = new GhostArrowRenderer<>(context);
        }

        /**
         * Each frame picks a renderer per arrow: marked arrows go to the ghost renderer, unmarked
         * ones to the wrapped original.
         */
        @Override
        public void m_7392_(AbstractArrow arrow, float yaw, float partialTicks, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            if (SoulArrowVisuals.isMarked(arrow)) {
                this.ghost.m_7392_(arrow, yaw, partialTicks, pose, buffers, light);
            } else {
                this.original.m_7392_(arrow, yaw, partialTicks, pose, buffers, light);
            }
        }

        /**
         * Culling and render offset always come from the original, so marking an arrow never
         * changes when or where it is drawn.
         */
        @Override
        public boolean m_5523_(AbstractArrow arrow, Frustum frustum, double x, double y, double z) {
            return this.original.m_5523_(arrow, frustum, x, y, z);
        }

        @Override
        public Vec3 m_7860_(AbstractArrow arrow, float partialTicks) {
            return this.original.m_7860_(arrow, partialTicks);
        }

        /**
         * Uses the same marked test as rendering, so the texture always matches the renderer
         * chosen for the arrow.
         */
        @Override
        public ResourceLocation m_5478_(AbstractArrow arrow) {
            return SoulArrowVisuals.isMarked(arrow)
                    ? this.ghost.m_5478_(arrow)
                    : this.original.m_5478_(arrow);
        }
    }
}

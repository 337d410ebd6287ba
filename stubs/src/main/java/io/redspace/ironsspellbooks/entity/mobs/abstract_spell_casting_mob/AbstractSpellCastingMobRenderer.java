// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class AbstractSpellCastingMobRenderer extends EntityRenderer<Entity> {
    private final AbstractSpellCastingMobModel model;

    public AbstractSpellCastingMobRenderer(EntityRendererProvider.Context context, AbstractSpellCastingMobModel model) {
        super(context);
        this.model = model;
    }

    public ResourceLocation getTextureLocation(AbstractSpellCastingMob mob) {
        return model.getTextureResource(mob);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return getTextureLocation((AbstractSpellCastingMob) entity);
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        render((AbstractSpellCastingMob) entity, yaw, partialTick, poseStack, buffers, light);
    }

    /**
     * Draws no model, only what vanilla EntityRenderer.render draws (the name tag), unlike the
     * library's GeckoLib-based renderer, which draws the mob.
     */
    public void render(AbstractSpellCastingMob mob, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        super.m_7392_(mob, yaw, partialTick, poseStack, buffers, light);
    }
}

/*
 * Client-only renderer that draws spell-casting mobs with an EchoCasterModel and takes its texture
 * from that model's shared location. The overrides of m_5478_ and m_7392_ accept a plain Entity,
 * cast it to AbstractSpellCastingMob and forward to the typed getTextureLocation and super.render.
 */
package org.quavinia.tprt.compat.IronsSpellBooks.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMobRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class EchoCasterRenderer extends AbstractSpellCastingMobRenderer {
    public EchoCasterRenderer(EntityRendererProvider.Context context) {
        // A fresh EchoCasterModel is built for each renderer instance.
        super(context, new EchoCasterModel());
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull AbstractSpellCastingMob entity) {
        return EchoCasterModel.texture();
    }

    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull Entity entity) {
        // The entity must be an AbstractSpellCastingMob; any other entity makes this cast throw
        // ClassCastException.
        return getTextureLocation((AbstractSpellCastingMob) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource source, int packedLight) {
        // Goes through the typed render of the parent, so the same cast rule applies here.
        super.render((AbstractSpellCastingMob) entity, entityYaw, partialTick, stack, source, packedLight);
    }
}

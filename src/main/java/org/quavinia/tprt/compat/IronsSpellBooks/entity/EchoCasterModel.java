/*
 * Client-only model for spell-casting mobs that always reports one texture,
 * AbstractSpellCastingMob.textureResource, whatever entity it is asked about.
 */
package org.quavinia.tprt.compat.IronsSpellBooks.entity;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMobModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class EchoCasterModel extends AbstractSpellCastingMobModel {
    /**
     * Read once when the class loads and shared by the static texture() accessor and the
     * per-entity override, so the model and any caller of texture() agree on the same location.
     */
    private static final ResourceLocation TEXTURE = AbstractSpellCastingMob.textureResource;

    public static ResourceLocation texture() {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getTextureResource(AbstractSpellCastingMob entity) {
        return TEXTURE;
    }
}

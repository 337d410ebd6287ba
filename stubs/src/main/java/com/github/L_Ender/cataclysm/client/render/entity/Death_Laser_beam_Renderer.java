// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.client.render.entity;

import com.github.L_Ender.cataclysm.entity.projectile.Death_Laser_Beam_Entity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws no beam, since render is not overridden, unlike Cataclysm's renderer.
 */
public class Death_Laser_beam_Renderer extends EntityRenderer<Death_Laser_Beam_Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("cataclysm", "textures/entity/harbinger/death_laser_beam.png");

    public Death_Laser_beam_Renderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Death_Laser_Beam_Entity entity) {
        return TEXTURE;
    }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Arrow;

public class TippableArrowRenderer extends ArrowRenderer<Arrow> {
    private static final ResourceLocation NORMAL_ARROW = new ResourceLocation("minecraft", "textures/entity/projectiles/arrow.png");

    public TippableArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Arrow arrow) {
        return NORMAL_ARROW;
    }
}

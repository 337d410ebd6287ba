/*
 * Registers renderers for three entity types held in CataclysmCompat, two from this package and
 * one from Cataclysm. ClientModEvents calls registerRenderers only when ModListUtil.CALoaded is
 * set, which keeps these Cataclysm-typed references behind that check.
 */
package org.quavinia.tprt.client;

import com.github.L_Ender.cataclysm.client.render.entity.Death_Laser_beam_Renderer;

import net.minecraftforge.client.event.EntityRenderersEvent;

import org.quavinia.tprt.compat.Cataclysm.CataclysmCompat;

public final class CataclysmClientCompat {
    private CataclysmClientCompat() {
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CataclysmCompat.TPRT_PHANTOM_ARROW.get(), GhostArrowRenderer::new);
        event.registerEntityRenderer(CataclysmCompat.TPRT_CURSED_SANDSTORM.get(), CursedSandstormArrowRenderer::new);
        // The death laser reuses Cataclysm's own Death_Laser_beam_Renderer instead of a renderer
        // from this package.
        event.registerEntityRenderer(CataclysmCompat.TPRT_DEATH_LASER.get(), ctx -> new Death_Laser_beam_Renderer(ctx));
    }
}

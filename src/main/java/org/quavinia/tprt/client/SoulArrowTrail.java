/*
 * Spawns client-side trail particles each tick for live arrows in the level's render list. Live
 * cursed sandstorm arrows are handed to CursedSandstormVisuals. Other arrows get a trail only if
 * they are phantom arrows or carry the soul mark, and only while they still move. Each qualifying
 * arrow emits one track-lightning particle and two cursed flame particles along its path.
 */
package org.quavinia.tprt.client;

import com.github.L_Ender.cataclysm.client.particle.Options.TrackLightningParticleOptions;
import com.github.L_Ender.cataclysm.init.ModParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

import org.quavinia.tprt.common.SoulArrowVisuals;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtCursedSandstormArrow;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtPhantomArrow;

public final class SoulArrowTrail {
    private SoulArrowTrail() {
    }

    public static void tick(ClientLevel level) {
        for (Entity entity : level.m_104735_()) {
            if (entity instanceof TprtCursedSandstormArrow storm && storm.m_6084_()) {
                CursedSandstormVisuals.tick(storm);
                continue;
            }
            if (!(entity instanceof AbstractArrow arrow) || !arrow.m_6084_()
                    || arrow instanceof TprtCursedSandstormArrow) continue;
            boolean phantom = arrow instanceof TprtPhantomArrow;
            if (!phantom && !SoulArrowVisuals.isMarked(arrow)) continue;
            // Two stillness tests: the position barely differing from the previous tick's
            // position, or a squared speed under 1.0E-6, each skips the arrow.
            Vec3 velocity = arrow.m_20184_();
            // Skip arrows that have stopped moving (e.g. stuck in a block)
            if (arrow.m_20182_().m_82557_(new Vec3(arrow.f_19854_, arrow.f_19855_, arrow.f_19856_)) < 1.0E-8
                    || velocity.m_82556_() < 1.0E-6) continue;
            // The start point is where the arrow will be one tick later (position plus velocity).
            // The end point offsets it by a value in [-0.5, 0.5) on each axis, from the level's
            // random source.
            Vec3 start = arrow.m_20182_().m_82549_(velocity);
            Vec3 end = start.m_82520_(level.f_46441_.m_188501_() - 0.5F,
                    level.f_46441_.m_188501_() - 0.5F, level.f_46441_.m_188501_() - 0.5F);
            level.m_7106_(new TrackLightningParticleOptions(26, 107, 89),
                    start.f_82479_, start.f_82480_, start.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_);
            for (int i = 0; i < 2; i++) {
                // t is 0 and then 0.25, so the flames sit at the arrow and a quarter of the way
                // along this tick's travel; with velocity (2, 0, 0) they are at x and x + 0.5.
                double t = i / 4.0D;
                Vec3 point = arrow.m_20182_().m_82549_(velocity.m_82490_(t));
                level.m_7106_(ModParticle.CURSED_FLAME.get(),
                        point.f_82479_, point.f_82480_, point.f_82481_, 0.0D, 0.0D, 0.0D);
            }
        }
    }
}

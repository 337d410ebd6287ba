/*
 * Spawns one Cataclysm storm particle at the arrow's position with zero velocity each time tick is
 * called. Its options are drawn with some randomness from the level's RandomSource, and the
 * arrow's m_19879_ is passed as the last option.
 */
package org.quavinia.tprt.client;

import com.github.L_Ender.cataclysm.client.particle.Options.StormParticleOptions;

import net.minecraft.util.RandomSource;

import org.quavinia.tprt.compat.Cataclysm.entity.TprtCursedSandstormArrow;

public final class CursedSandstormVisuals {

    private CursedSandstormVisuals() {}

    public static void tick(TprtCursedSandstormArrow arrow) {
        RandomSource random = arrow.m_9236_().f_46441_;
        // Each option is a base plus m_188501_ times a spread; the spreads are 0.04, 0.04, 0.06,
        // 0.45 and 0.45.
        arrow.m_9236_().m_7106_(
                new StormParticleOptions(
                        0.09F + random.m_188501_() * 0.04F,
                        0.42F + random.m_188501_() * 0.04F,
                        0.35F + random.m_188501_() * 0.04F * (1.5f),
                        0.25F + random.m_188501_() * 0.45F,
                        0.35F + random.m_188501_() * 0.45F,
                        arrow.m_19879_()
                ),
                arrow.m_20185_(),
                arrow.m_20186_(),
                arrow.m_20189_(),
                0.0,
                0.0,
                0.0
        );

    }

}

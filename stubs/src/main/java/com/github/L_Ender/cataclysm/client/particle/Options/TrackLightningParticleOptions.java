// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.client.particle.Options;

import com.github.L_Ender.cataclysm.init.ModParticle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public record TrackLightningParticleOptions(int r, int g, int b) implements ParticleOptions {
    @Override
    public ParticleType<?> m_6012_() {
        return ModParticle.TRACK_LIGHTNING.get();
    }
}

// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.init;

import com.github.L_Ender.cataclysm.client.particle.Options.StormParticleOptions;
import com.github.L_Ender.cataclysm.client.particle.Options.TrackLightningParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticle {
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "cataclysm");
    public static final RegistryObject<SimpleParticleType> CURSED_FLAME = register("cursed_flame", new SimpleParticleType(false));
    public static final RegistryObject<ParticleType<StormParticleOptions>> STORM = register("storm", new ParticleType<StormParticleOptions>(false) {});
    public static final RegistryObject<ParticleType<TrackLightningParticleOptions>> TRACK_LIGHTNING = register("track_lightning", new ParticleType<TrackLightningParticleOptions>(false) {});

    static {
        PARTICLES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    private ModParticle() {
    }

    private static <T extends ParticleType<?>> RegistryObject<T> register(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("cataclysm", name), type);
        return PARTICLES.register(name, () -> type);
    }
}

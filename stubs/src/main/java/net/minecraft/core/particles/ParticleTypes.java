// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame");
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame");
    public static final SimpleParticleType f_123750_ = register("heart");
    public static final SimpleParticleType f_123758_ = register("note");
    public static final SimpleParticleType f_123760_ = register("portal");
    public static final SimpleParticleType f_123766_ = register("sweep_attack");
    public static final SimpleParticleType f_123789_ = register("reverse_portal");
    public static final SimpleParticleType f_123810_ = register("end_rod");
    public static final SimpleParticleType f_276452_ = register("cherry_leaves");
    /**
     * Each type is registered in ForgeRegistries.PARTICLE_TYPES as its field initializes, while
     * Minecraft puts these into its built-in particle registry.
     */
    private static SimpleParticleType register(String name) {
        SimpleParticleType type = new SimpleParticleType(false);
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}

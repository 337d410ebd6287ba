// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModEffect {
    static {
        register("curse_of_desert", MobEffectCategory.HARMFUL, 0xC9A25C);
        register("blessing_of_amethyst", MobEffectCategory.BENEFICIAL, 0x9A5CC6);
    }

    private ModEffect() {
    }

    private static void register(String name, MobEffectCategory category, int color) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("cataclysm", name), new MobEffect(category, color) {});
    }
}

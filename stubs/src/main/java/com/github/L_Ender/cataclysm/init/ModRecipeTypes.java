// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.init;

import com.github.L_Ender.cataclysm.crafting.AltarOfAmethystRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeTypes {
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "cataclysm");
    public static final RegistryObject<RecipeType<AltarOfAmethystRecipe>> AMETHYST_BLESS = register("amethyst_bless");

    static {
        RECIPE_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }

    private ModRecipeTypes() {
    }

    private static <T extends AltarOfAmethystRecipe> RegistryObject<RecipeType<T>> register(String name) {
        ResourceLocation id = new ResourceLocation("cataclysm", name);
        RecipeType<T> type = RecipeType.simple(id);
        ForgeRegistries.RECIPE_TYPES.register(id, type);
        return RECIPE_TYPES.register(name, () -> type);
    }
}

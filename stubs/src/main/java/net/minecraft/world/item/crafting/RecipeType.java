// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<SmithingTransformRecipe> f_44113_ = register("smithing");
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        String name = id.toString();
        return new RecipeType<>() { @Override public String toString() { return name; } };
    }
    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        RecipeType<T> type = simple(new ResourceLocation("minecraft", name));
        ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}

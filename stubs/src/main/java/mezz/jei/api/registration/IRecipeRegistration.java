// Stand-in for JEI, which cannot be had here: only the members this mod calls.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    IIngredientManager getIngredientManager();

    <T> void addIngredientInfo(List<T> ingredients, IIngredientType<T> ingredientType, Component... descriptionComponents);

    default void addItemStackInfo(List<ItemStack> ingredients, Component... descriptionComponents) {
        addIngredientInfo(ingredients, VanillaTypes.ITEM_STACK, descriptionComponents);
    }
}

// Stand-in for JEI, which cannot be had here: only the members this mod calls.
package mezz.jei.api.ingredients;

public interface IIngredientTypeWithSubtypes<B, I> extends IIngredientType<I> {
}

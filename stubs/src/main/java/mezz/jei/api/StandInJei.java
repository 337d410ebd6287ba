// Stand-in for JEI, which cannot be had here: only the members this mod calls.
package mezz.jei.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

public final class StandInJei {
    public record IngredientInfo(IIngredientType<?> type, List<?> ingredients, List<Component> description) {}

    public static final List<IModPlugin> PLUGINS = new ArrayList<>();
    public static final List<IngredientInfo> INGREDIENT_INFO = new ArrayList<>();
    private static boolean listening;

    private StandInJei() {
    }

    /**
     * JEI finds plugin classes itself by scanning for the JeiPlugin annotation; here the caller
     * passes them in, and the plugins' recipes run again on each client login.
     */
    public static void runPlugins(List<Class<?>> pluginClasses) {
        PLUGINS.clear();
        for (Class<?> pluginClass : pluginClasses) {
            try {
                PLUGINS.add((IModPlugin) pluginClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create JEI plugin " + pluginClass.getName(), e);
            }
        }
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.LoggingIn.class, e -> registerRecipes());
        }
    }

    private static void registerRecipes() {
        INGREDIENT_INFO.clear();
        IRecipeRegistration registration = new IRecipeRegistration() {
            @Override
            public IIngredientManager getIngredientManager() {
                return StandInJei::allIngredients;
            }

            @Override
            public <T> void addIngredientInfo(List<T> ingredients, IIngredientType<T> type, Component... description) {
                INGREDIENT_INFO.add(new IngredientInfo(type, List.copyOf(ingredients), List.of(description)));
            }
        };
        for (IModPlugin plugin : PLUGINS) plugin.registerRecipes(registration);
    }

    @SuppressWarnings("unchecked")
    private static <V> Collection<V> allIngredients(IIngredientType<V> type) {
        if (type.getIngredientClass() != ItemStack.class) return List.of();
        List<ItemStack> stacks = new ArrayList<>();
        ForgeRegistries.ITEMS.getValues().stream().filter(item -> item != Items.f_41852_).forEach(item -> stacks.add(new ItemStack(item)));
        return (Collection<V>) stacks;
    }
}

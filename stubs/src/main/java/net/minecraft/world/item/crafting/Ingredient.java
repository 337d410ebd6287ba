// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;
    private final List<TagKey<Item>> tags;
    private Ingredient(List<Item> items, List<TagKey<Item>> tags) { this.items = items; this.tags = tags; }
    public static Ingredient m_204132_(TagKey<Item> tag) { return new Ingredient(List.of(), List.of(tag)); }
    public boolean m_43947_() { return items.isEmpty() && tags.isEmpty(); }
    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (Item i : items) if (stack.m_150930_(i)) return true;
        for (TagKey<Item> t : tags) if (stack.m_204117_(t)) return true;
        return false;
    }
    /**
     * A null or JSON-null input fails here with some other exception, where Minecraft throws
     * JsonSyntaxException.
     */
    public static Ingredient m_43917_(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("item") == o.has("tag")) throw new JsonSyntaxException("An ingredient entry needs either a tag or an item");
            if (o.has("tag")) tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString())));
            else items.add(itemFromId(o.get("item").getAsString()));
        }
        return new Ingredient(items, tags);
    }
    static Item itemFromId(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        if (!ForgeRegistries.ITEMS.containsKey(rl)) throw new JsonSyntaxException("Unknown item '" + id + "'");
        return ForgeRegistries.ITEMS.getValue(rl);
    }
}

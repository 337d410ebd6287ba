// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    final Ingredient template, base, addition;
    final ItemStack result;
    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.id = id; this.template = template; this.base = base; this.addition = addition; this.result = result;
    }
    public boolean m_5818_(Container c, Level level) { return template.test(c.m_8020_(0)) && base.test(c.m_8020_(1)) && addition.test(c.m_8020_(2)); }
    public ItemStack m_5874_(Container c, RegistryAccess registries) {
        ItemStack out = result.m_41777_();
        if (c.m_8020_(1).m_41783_() != null) out.m_41751_(c.m_8020_(1).m_41783_().m_6426_());
        return out;
    }
    public boolean m_8004_(int width, int height) { return width * height >= 3; }
    public ItemStack m_8043_(RegistryAccess registries) { return result; }
    public ResourceLocation m_6423_() { return id; }
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_266093_; }
    public RecipeType<?> m_6671_() { return RecipeType.f_44113_; }
    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        public SmithingTransformRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonObject r = json.getAsJsonObject("result");
            // Minecraft rejects a result count below 1, but this stub does not.
            ItemStack result = new ItemStack(Ingredient.itemFromId(r.get("item").getAsString()), r.has("count") ? r.get("count").getAsInt() : 1);
            return new SmithingTransformRecipe(id, Ingredient.m_43917_(json.get("template")), Ingredient.m_43917_(json.get("base")),
                    Ingredient.m_43917_(json.get("addition")), result);
        }
        /**
         * Minecraft reads the three ingredients and the result from the buffer; both network
         * methods here only throw.
         */
        public SmithingTransformRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) { throw new UnsupportedOperationException("Smithing recipes are not sent over the network here"); }
        public void m_6178_(FriendlyByteBuf buffer, SmithingTransformRecipe recipe) { throw new UnsupportedOperationException("Smithing recipes are not sent over the network here"); }
    }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.core.registries;

import java.util.Iterator;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new Registry<>() {
        public ResourceKey<? extends Registry<Item>> m_123023_() { return Registries.f_256913_; }
        public ResourceLocation m_7981_(Item value) { return ForgeRegistries.ITEMS.getKey(value); }
        public Item m_7745_(ResourceLocation id) { return ForgeRegistries.ITEMS.getValue(id); }
        public Iterator<Item> iterator() { return ForgeRegistries.ITEMS.getValues().iterator(); }
    };
    /**
     * Only the item registry can be found and every other key gives null, though Minecraft holds
     * many built-in registries.
     */
    public static Registry<?> byKey(ResourceKey<?> key) { return key == Registries.f_256913_ ? f_257033_ : null; }
}

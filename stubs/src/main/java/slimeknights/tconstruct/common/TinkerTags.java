// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class TinkerTags {
    private TinkerTags() {}
    public static final class Items {
        public static final TagKey<Item> MODIFIABLE = tinker("modifiable");
        public static final TagKey<Item> MELEE = tinker("modifiable/melee");
        public static final TagKey<Item> MELEE_WEAPON = tinker("modifiable/melee/weapon");
        public static final TagKey<Item> MELEE_PRIMARY = tinker("modifiable/melee/primary");
        public static final TagKey<Item> SWORD = tinker("modifiable/melee/sword");
        public static final TagKey<Item> HARVEST = tinker("modifiable/harvest");
        public static final TagKey<Item> ARMOR = tinker("modifiable/armor");
        public static final TagKey<Item> HELD = tinker("modifiable/held");
        public static final TagKey<Item> SHIELDS = tinker("modifiable/shields");
        public static final TagKey<Item> RANGED = tinker("modifiable/ranged");
        public static final TagKey<Item> BOWS = tinker("modifiable/ranged/bows");
        public static final TagKey<Item> FISHING_RODS = tinker("modifiable/fishing_rods");
        public static final TagKey<Item> AMMO = tinker("modifiable/ammo");
        public static final TagKey<Item> BOOKS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "books"));
        public static final TagKey<Item> GUIDEBOOKS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "books/guide"));
        private Items() {}
        private static TagKey<Item> tinker(String name) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("tconstruct", name)); }
    }
}

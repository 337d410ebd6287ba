/*
 * Reads forging progress, stored as an int under tprt:forging, from item stacks. hasProgress also
 * requires the steel ingot tag; getProgress clamps the stored value to 0 through TOTAL.
 */
package org.quavinia.tprt.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ForgingProgress {
    public static final String KEY = "tprt:forging";
    public static final int TOTAL = 8;
    public static final TagKey<Item> STEEL = ItemTags.create(new ResourceLocation("forge", "ingots/steel"));
    private ForgingProgress() { }

    public static boolean hasProgress(ItemStack stack) {
        // 3 = int tag type
        return stack.m_204117_(STEEL) && stack.m_41782_() && stack.m_41783_().m_128425_(KEY, 3);
    }

    public static int getProgress(ItemStack stack) {
        // Stacks without a tag give 0. A stored 12 reads as 8 and a stored -3 as 0.
        return stack.m_41782_() ? Math.max(0, Math.min(TOTAL, stack.m_41783_().m_128451_(KEY))) : 0;
    }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;
    public SimpleContainer(ItemStack... items) { this.items = Arrays.asList(items.clone()); }
    public int m_6643_() { return items.size(); }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
}

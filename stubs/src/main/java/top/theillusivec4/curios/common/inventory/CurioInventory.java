// Stand-in for Curios API, which cannot be had here: only the members this mod calls.
package top.theillusivec4.curios.common.inventory;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioInventory implements ICuriosItemHandler {
    /**
     * Every living entity gets this fixed slot set, with ring listed twice so it gets two slots,
     * unlike Curios, where slots come from registered slot types and can differ by entity.
     */
    private static final String[] SLOTS = {"curio", "tinker_charm", "ring", "ring", "necklace", "charm", "belt", "spellbook"};
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public CurioInventory() {
        Map<String, Integer> sizes = new LinkedHashMap<>();
        for (String slot : SLOTS) {
            sizes.merge(slot, 1, Integer::sum);
        }
        sizes.forEach((id, size) -> curios.put(id, new StacksHandler(size)));
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    private static final class StacksHandler implements ICurioStacksHandler, IDynamicStackHandler {
        private final ItemStack[] stacks;

        StacksHandler(int size) {
            stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.f_41583_);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}

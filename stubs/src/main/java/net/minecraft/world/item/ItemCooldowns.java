// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;
    public boolean m_41519_(Item item) { return m_41521_(item, 0F) > 0F; }
    public float m_41521_(Item item, float partialTicks) {
        int[] c = cooldowns.get(item);
        return c == null ? 0F : Math.max(0F, Math.min(1F, (c[1] - (tickCount + partialTicks)) / (float) (c[1] - c[0])));
    }
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[]{tickCount, tickCount + ticks}); }
    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }
}

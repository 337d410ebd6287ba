// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.stat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class FloatToolStat implements INumericToolStat<Float> {
    private final ResourceLocation name;
    private final float defaultValue;
    public FloatToolStat(ResourceLocation name, float defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
    @Override public ResourceLocation getName() { return name; }
    /**
     * Stats are read and written without clamping, unlike Tinkers' Construct, whose float stats
     * keep min and max bounds.
     */
    @Override public Float read(CompoundTag stats) { return stats.m_128441_(name.toString()) ? stats.m_128457_(name.toString()) : defaultValue; }
    @Override public void write(CompoundTag stats, Float value) { stats.m_128350_(name.toString(), value); }
    @Override public String toString() { return name.toString(); }
}

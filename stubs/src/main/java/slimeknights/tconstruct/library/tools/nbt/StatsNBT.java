// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import net.minecraft.nbt.CompoundTag;
import slimeknights.tconstruct.library.tools.stat.INumericToolStat;
import slimeknights.tconstruct.library.tools.stat.IToolStat;

public class StatsNBT {
    private final CompoundTag stats;
    public StatsNBT(CompoundTag stats) { this.stats = stats.m_6426_(); }
    public <T> T get(IToolStat<T> stat) { return stat.read(stats); }
    public int getInt(INumericToolStat<?> stat) { return stat.read(stats).intValue(); }
    @Override public String toString() { return stats.toString(); }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.stat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public interface IToolStat<T> {
    ResourceLocation getName();
    T read(CompoundTag stats);
    void write(CompoundTag stats, T value);
}

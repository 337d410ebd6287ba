// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import net.minecraft.nbt.CompoundTag;

public class ModDataNBT extends NamespacedNBT implements IModDataView {
    public ModDataNBT() { this(new CompoundTag()); }
    public ModDataNBT(CompoundTag data) { super(data); }
}

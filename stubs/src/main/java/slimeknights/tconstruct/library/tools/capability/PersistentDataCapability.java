// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;

public final class PersistentDataCapability {
    public static final Capability<ModDataNBT> CAPABILITY = new Capability<>("tconstruct:persistent_data", owner -> owner instanceof Entity ? new ModDataNBT(new CompoundTag()) : null);
    private PersistentDataCapability() {}
    public static ModDataNBT getOrWarn(Entity entity) {
        return entity.getCapability(CAPABILITY).resolve().orElseGet(() -> new ModDataNBT(new CompoundTag()));
    }
}

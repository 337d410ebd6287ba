// Stand-in for Curios API, which cannot be had here: only the members this mod calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.inventory.CurioInventory;

public final class CuriosCapability {
    public static final Capability<ICuriosItemHandler> INVENTORY = new Capability<>("curios:inventory",
            owner -> owner instanceof LivingEntity ? new CurioInventory() : null);

    private CuriosCapability() {
    }
}

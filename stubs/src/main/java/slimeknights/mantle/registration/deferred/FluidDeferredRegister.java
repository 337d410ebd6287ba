// Stand-in for Mantle, which cannot be had here: only the members this mod calls.
package slimeknights.mantle.registration.deferred;

import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class FluidDeferredRegister {
    private final DeferredRegister<Fluid> fluids;
    public FluidDeferredRegister(String modId) { fluids = DeferredRegister.create(ForgeRegistries.FLUIDS, modId); }
    public void register(IEventBus bus) { fluids.register(bus); }
}

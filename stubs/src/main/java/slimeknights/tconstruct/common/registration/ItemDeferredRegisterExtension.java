// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.common.registration;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemDeferredRegisterExtension {
    private final DeferredRegister<Item> items;
    public ItemDeferredRegisterExtension(String modId) { items = DeferredRegister.create(ForgeRegistries.ITEMS, modId); }
    public void register(IEventBus bus) { items.register(bus); }
}

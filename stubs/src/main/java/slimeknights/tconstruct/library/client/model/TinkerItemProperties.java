// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.client.model;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class TinkerItemProperties {
    private TinkerItemProperties() {}
    public static void registerBrokenProperty(Item item) {
        ItemProperties.register(item, new ResourceLocation("tconstruct", "broken"), (stack, level, entity, seed) -> ToolStack.isInitialized(stack) && ToolStack.from(stack).isBroken() ? 1.0F : 0.0F);
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.client.model.tools;

import net.minecraft.client.color.item.ItemColor;

public final class ToolModel {
    public static final ItemColor COLOR_HANDLER = (stack, tintIndex) -> -1;
    private ToolModel() {}
}

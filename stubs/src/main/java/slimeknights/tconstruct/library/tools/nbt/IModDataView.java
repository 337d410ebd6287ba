// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import net.minecraft.resources.ResourceLocation;

public interface IModDataView {
    int getInt(ResourceLocation name);
    float getFloat(ResourceLocation name);
    String getString(ResourceLocation name);
    boolean getBoolean(ResourceLocation name);
}

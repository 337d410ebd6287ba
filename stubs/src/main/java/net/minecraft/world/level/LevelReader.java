// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}

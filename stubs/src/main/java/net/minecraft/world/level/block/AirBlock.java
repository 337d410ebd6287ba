// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock(Properties properties) { super(properties); }
}

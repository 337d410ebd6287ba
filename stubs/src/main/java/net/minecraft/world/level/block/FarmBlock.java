// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class FarmBlock extends Block {
    public FarmBlock(Properties properties) { super(properties); }
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return !level.m_8055_(pos.m_7494_()).m_60734_().hasCollisionStandIn(); }
}

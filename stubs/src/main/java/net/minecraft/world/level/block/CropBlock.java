// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);
    public CropBlock(Properties properties) { super(properties); m_49959_(m_49966_().m_61124_(f_52244_, 0)); }
    public int m_7419_() { return 7; }
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(f_52244_, age); }
    /**
     * Only requires a FarmBlock below; Minecraft's CropBlock also requires light level 8 or more,
     * or open sky.
     */
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return level.m_8055_(pos.m_7495_()).m_60734_() instanceof FarmBlock; }
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) { return state.m_61143_(f_52244_) < m_7419_(); }
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(m_7419_(), state.m_61143_(f_52244_) + 2 + random.m_188503_(4));
        level.m_7731_(pos, m_52289_(age), 2);
    }
}

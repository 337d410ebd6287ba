// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public class Block implements ItemLike {
    protected final Properties properties;
    private BlockState defaultState;
    public Block(Properties properties) { this.properties = properties; defaultState = new BlockState(this); }
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public float m_155943_() { return properties.destroyTime; }
    public boolean hasCollisionStandIn() { return properties.hasCollision; }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }
    /**
     * Minecraft returns the block's registered item and falls back to air; this stub always gives
     * air.
     */
    public Item m_5456_() { return Items.f_41852_; }
    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
    public static class Properties {
        private float destroyTime;
        private boolean hasCollision = true;
        public static Properties m_284310_() { return new Properties(); }
        /**
         * The explosion resistance is dropped here; Minecraft stores it.
         */
        public Properties m_60913_(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60910_() { hasCollision = false; return this; }
    }
}

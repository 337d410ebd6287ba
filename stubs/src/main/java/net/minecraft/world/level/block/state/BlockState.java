// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;
    public BlockState(Block block) { this(block, Map.of()); }
    private BlockState(Block block, Map<IntegerProperty, Integer> values) { this.block = block; this.values = values; }
    public Block m_60734_() { return block; }
    public boolean m_60795_() { return block instanceof AirBlock; }
    public FluidState m_60819_() { return block.m_5888_(this); }
    public boolean m_155947_() { return block instanceof EntityBlock; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.m_155943_(); }
    /**
     * Only a full cube or nothing, chosen by the block's collision flag; in Minecraft each block
     * supplies its own shape.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.hasCollisionStandIn() ? Shapes.m_83144_() : Shapes.m_83040_(); }
    public int m_61143_(IntegerProperty property) {
        Integer v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property.m_61708_() + " as it does not exist in " + block);
        return v;
    }
    /**
     * Any property can be added to any block here; Minecraft rejects ones outside the block's
     * definition.
     */
    public BlockState m_61124_(IntegerProperty property, int value) {
        if (!property.validStandIn(value)) throw new IllegalArgumentException("Cannot set property " + property.m_61708_() + " to " + value + " on " + block);
        Map<IntegerProperty, Integer> next = new HashMap<>(values);
        next.put(property, value);
        return new BlockState(block, Map.copyOf(next));
    }
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return "BlockState{" + block + values + "}"; }
}

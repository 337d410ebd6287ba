// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only eight blocks exist here, set with strength or no-collision alone; Minecraft's Blocks holds
 * every vanilla block with full properties.
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(Block.Properties.m_284310_().m_60910_()));
    public static final Block f_50069_ = register("stone", new Block(Block.Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50493_ = register("dirt", new Block(Block.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50080_ = register("obsidian", new Block(Block.Properties.m_284310_().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50752_ = register("bedrock", new Block(Block.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50093_ = register("farmland", new FarmBlock(Block.Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50092_ = register("wheat", new CropBlock(Block.Properties.m_284310_().m_60910_()));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Block.Properties.m_284310_().m_60910_().m_60978_(100.0F)));
    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}

/*
 * Holds a Forge block register in the "tprt" namespace. register must be given the mod event bus,
 * and with no entries it adds no blocks.
 */
package org.quavinia.tprt.registries;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 方块注册（暂无方块）
 */
public class Modblocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tprt");

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}

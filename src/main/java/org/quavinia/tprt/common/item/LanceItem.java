/*
 * Tinkers' modifiable tool item for a lance. It supplies LanceClientExtensions as its client item
 * extensions. When the local player stops using it on the client, it tells LanceUseInput that use
 * has ended.
 */
package org.quavinia.tprt.common.item;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.quavinia.tprt.client.LanceClientExtensions;
import org.quavinia.tprt.client.LanceUseInput;

import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.ModifiableItem;

/**
 * 长枪；客户端扩展由 {@link #initializeClient} 注入 {@link LanceClientExtensions}。
 */
public class LanceItem extends ModifiableItem {

    public LanceItem(Item.Properties properties, ToolDefinition toolDefinition) {
        super(properties, toolDefinition);
    }

    /**
     * Forge calls this on the client to collect rendering extensions; the shared instance is
     * handed over.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(LanceClientExtensions.INSTANCE);
    }

    @Override
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) {
        super.onStopUsing(stack, entity, count);
        // Runs only on the client and only for the local player, so other entities stopping use do
        // not end the local input; super runs first so default tool behaviour is kept.
        if (entity.m_9236_().f_46443_ && entity == Minecraft.m_91087_().f_91074_) LanceUseInput.ended();
    }
}

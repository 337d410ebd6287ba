/*
 * Declares the mod's items on a deferred register in the tprt namespace: a Tinkers' lance that
 * LanceItemFactory builds from a tool definition created by id, and a plain forged steel item. The
 * suppliers run only after register attaches ITEMS to the event bus and the item registry fires.
 */
package org.quavinia.tprt.registries.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.quavinia.tprt.Tprt;
import org.quavinia.tprt.common.item.LanceItem;
import org.quavinia.tprt.common.item.LanceItemFactory;

import slimeknights.tconstruct.library.tools.definition.ToolDefinition;

/**
 * 物品注册
 */
public class ItemsRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tprt");

    // 长枪的工具定义，数据在 data/tprt/tinkering/tool_definitions/lance.json
    public static final ToolDefinition LANCE_DEFINITION = ToolDefinition.create(Tprt.getResource("lance"));
    /**
     * LANCE_DEFINITION is a static field declared above this one, so it is already set when the
     * supplier runs.
     */
    public static final RegistryObject<LanceItem> LANCE = ITEMS.register("lance",
            () -> LanceItemFactory.create(new Item.Properties().m_41487_(1), LANCE_DEFINITION));
    // 锻钢：钢锭锻打 8 次的成品
    public static final RegistryObject<Item> FORGED_STEEL = ITEMS.register("forged_steel", () -> new Item(new Item.Properties()));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}

/*
 * Static factory, not meant to be instantiated, that builds a LanceItem from item properties and a
 * tool definition.
 */
package org.quavinia.tprt.common.item;

import net.minecraft.world.item.Item;

import slimeknights.tconstruct.library.tools.definition.ToolDefinition;

/**
 * 由物品属性与 {@link ToolDefinition} 创建 {@link LanceItem}
 */
public final class LanceItemFactory {

    private LanceItemFactory() {}

    public static LanceItem create(Item.Properties properties, ToolDefinition toolDefinition) {
        return new LanceItem(properties, toolDefinition);
    }
}

/*
 * Adds up one Tinkers' modifier's level across the stacks that m_6168_ returns, reading each
 * qualifying stack through ToolStack. The tag check keeps plain items away from ToolStack.from,
 * and the result is 0 when nothing carries the modifier.
 */
package org.quavinia.tprt.utils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public class ModifierLEVEL {
    /**
     * 身上所有盔甲中该词条等级之和；非匠魂物品不计。
     */
    public static int getTotalArmorModifierlevel(LivingEntity entity, ModifierId modifier) {
        int total = 0;
        for (ItemStack stack : entity.m_6168_()) {
            if (stack.m_204117_(TinkerTags.Items.MODIFIABLE)) {
                total += ToolStack.from(stack).getModifierLevel(modifier);
            }
        }
        return total;
    }
}

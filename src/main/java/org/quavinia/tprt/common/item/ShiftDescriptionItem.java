/*
 * Plain item whose tooltip adds a gray description and dark purple extra lines from translation
 * keys while Shift is held. Otherwise it adds a dark gray hold-Shift hint. A fixed flag decides
 * whether the item shows the enchantment glint, whatever the stack holds.
 */
package org.quavinia.tprt.common.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import slimeknights.mantle.client.SafeClientAccess;
import slimeknights.mantle.client.TooltipKey;

/**
 * 通过 {@link SafeClientAccess#getTooltipKey()} 识别 Shift
 */
public class ShiftDescriptionItem extends Item {

    public static final String HOLD_SHIFT_KEY = "tooltip.tprt.hold_shift";

    /**
     * Returned for every stack, so all stacks of this item share the same glint setting.
     */
    private final boolean foil;
    private final String descKey;
    private final String[] lineKeys;

    public ShiftDescriptionItem(Properties properties, boolean foil, String descKey, String... lineKeys) {
        super(properties);
        this.foil = foil;
        this.descKey = descKey;
        // The varargs array is stored as given; with no line keys passed it is empty.
        this.lineKeys = lineKeys;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return foil;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // A null level is allowed through, since tooltips can be built without one; only a
        // server-side level returns early.
        if (level != null && !level.f_46443_) {
            // Shift 物品 tooltip 仅在客户端显示，服务器无客户端持有键识别类
            return;
        }
        if (SafeClientAccess.getTooltipKey() == TooltipKey.SHIFT) {
            // An empty description key skips the gray line but still lists any extra lines.
            if (!descKey.isEmpty()) tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
            for (String k : lineKeys) {
                tooltip.add(Component.m_237115_(k).m_130940_(ChatFormatting.DARK_PURPLE));
            }
        } else if (!descKey.isEmpty() || lineKeys.length > 0) {
            tooltip.add(Component.m_237115_(HOLD_SHIFT_KEY).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}

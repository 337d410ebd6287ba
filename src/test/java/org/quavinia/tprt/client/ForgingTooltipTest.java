/*
 * Checks the forging-progress tooltip line on forged steel. An int under ForgingProgress.KEY shows
 * as a gold "Forging: n/8" line, and values above 8 read as 8. A string value, or the same key on
 * another item, adds nothing.
 */
package org.quavinia.tprt.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.common.ForgingProgress;
import org.quavinia.tprt.registries.item.ItemsRegistry;

class ForgingTooltipTest extends TprtTest {
    @Test
    void steelWithProgressShowsGoldProgressLine() {
        Component line = tooltip(steel()).get(0);
        assertEquals("Forging: 5/8", line.getString());
        assertEquals(Style.f_131099_.m_131157_(ChatFormatting.GOLD), line.m_7383_());
    }

    @Test
    void onlyIntProgressOnSteelShowsAndItReadsAtMostEight() {
        ItemStack over = steel();
        // 12 is shown as 8.
        over.m_41783_().m_128405_(ForgingProgress.KEY, 12);
        assertEquals("Forging: 8/8", tooltip(over).get(0).getString());
        ItemStack text = steel();
        // A string under the key on steel, and an int on an arrow, both give no extra lines.
        text.m_41783_().m_128359_(ForgingProgress.KEY, "5");
        ItemStack arrow = new ItemStack(Items.f_42737_);
        arrow.m_41784_().m_128405_(ForgingProgress.KEY, 5);
        assertEquals(List.of(), tooltip(text));
        assertEquals(List.of(), tooltip(arrow));
    }

    private static ItemStack steel() {
        ItemStack s = new ItemStack(ItemsRegistry.FORGED_STEEL.get());
        s.m_41784_().m_128405_(ForgingProgress.KEY, 5);
        return s;
    }

    private static List<Component> tooltip(ItemStack stack) {
        // The first tooltip line is dropped, so only lines added after it are compared; no level
        // is passed.
        List<Component> lines = stack.getTooltipLines(null, TooltipFlag.f_256752_);
        return lines.subList(1, lines.size());
    }
}

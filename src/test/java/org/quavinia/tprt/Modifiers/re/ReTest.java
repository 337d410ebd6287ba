/*
 * Shared base for the modifier tests. Each test instance gets its own x column, a player placed
 * there, and hostile Foe mobs spawned along +x from it. Helpers read a tool's persistent data and
 * the player's last message.
 */
package org.quavinia.tprt.Modifiers.re;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.quavinia.tprt.TprtTest;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

abstract class ReTest extends TprtTest {
    /**
     * Counts instances across all subclasses and is never reset, so x runs 5000, 5020, 5040 and so
     * on, keeping each test's entities 20 blocks from the previous test's in the shared level.
     */
    private static int spots;
    final double x = 5000 + 20 * spots++;

    ServerPlayer at() {
        if (level.m_46467_() == 0) tick(1);
        ServerPlayer p = player();
        p.m_6034_(x, 64, 0);
        return p;
    }

    /**
     * Spawns a Foe dx blocks along +x from this instance's x, at the player's height, writing hp
     * both as the f_22276_ base value and through m_21153_, and armor as the f_22284_ base value.
     */
    Foe foe(double dx, float hp, double armor) {
        Foe f = FOE.m_20615_(level);
        f.m_6034_(x + dx, 64, 0);
        f.m_21051_(Attributes.f_22276_).m_22100_(hp);
        f.m_21153_(hp);
        f.m_21051_(Attributes.f_22284_).m_22100_(armor);
        level.m_7967_(f);
        return f;
    }

    static ModDataNBT data(ItemStack s) { return ToolStack.from(s).getPersistentData(); }

    /**
     * Returns the last message received by p; with no message at all, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String msg(ServerPlayer p) { return p.receivedMessagesStandIn.get(p.receivedMessagesStandIn.size() - 1).getString(); }
}

package org.quavinia.tprt.Modifiers.re;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import org.quavinia.tprt.TprtTest;
import slimeknights.mantle.client.SafeClientAccess;
import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

abstract class ReTest extends TprtTest {
    static class Foe extends Mob implements Enemy { Foe(EntityType<Foe> t, Level l) { super(t, l); } }
    static final EntityType<Foe> FOE = new EntityType<>(Foe::new, MobCategory.MONSTER, EntityDimensions.scalable(0.6F, 1.8F), false);
    private static int spots;
    final double x = 5000 + 20 * spots++;

    ServerPlayer at() {
        if (level.m_46467_() == 0) tick(1);
        ServerPlayer p = player();
        p.m_6034_(x, 64, 0);
        return p;
    }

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

    static String msg(ServerPlayer p) { return p.receivedMessagesStandIn.get(p.receivedMessagesStandIn.size() - 1).getString(); }

    static List<String> tooltip(ItemStack s) {
        List<Component> lines = new ArrayList<>();
        TooltipKey old = SafeClientAccess.getTooltipKey();
        SafeClientAccess.setTooltipKey(TooltipKey.SHIFT);
        try {
            s.m_41720_().m_7373_(s, level, lines, TooltipFlag.f_256752_);
        } finally {
            SafeClientAccess.setTooltipKey(old);
        }
        return lines.stream().map(Component::getString).toList();
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.helper;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public final class ToolDamageUtil {
    private ToolDamageUtil() {}
    public static boolean damage(IToolStackView tool, int amount, @Nullable LivingEntity entity, @Nullable ItemStack stack) {
        if (amount <= 0 || tool.isBroken()) return false;
        for (ModifierEntry entry : tool.getModifierList()) {
            amount = entry.getHook(ModifierHooks.TOOL_DAMAGE).onDamageTool(tool, entry, amount, entity);
            if (amount <= 0) return false;
        }
        tool.setDamage(tool.getDamage() + amount);
        return tool.isBroken();
    }
    public static boolean damageAnimated(IToolStackView tool, int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity instanceof Player player && player.m_150110_().f_35937_) return false;
        // Unlike Tinkers' Construct, this stub does not broadcast the item-break event when the
        // tool breaks, so no break animation or sound plays.
        return damage(tool, amount, entity, entity.m_6844_(slot));
    }
    public static boolean damageAnimated(IToolStackView tool, int amount, LivingEntity entity, InteractionHand hand) {
        return damageAnimated(tool, amount, entity, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public static void repair(IToolStackView tool, int amount) {
        if (amount <= 0 || tool.getDamage() <= 0 && !tool.isBroken()) return;
        tool.setDamage(Math.max(0, tool.getDamage() - amount));
    }
}

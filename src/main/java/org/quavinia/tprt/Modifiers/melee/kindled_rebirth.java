/*
 * Spends nothing and adds nothing: it only reads the points kept by BlazeforgedTraitData.
 * getMeleeDamage multiplies damage by one plus the current bonus. The inventory tick calls
 * points() so an expired counter is zeroed in the tool data while the tool is held in hand. The
 * tooltip shows the count against MAX_POINTS, hiding expired points without writing them when a
 * player is known.
 */
package org.quavinia.tprt.Modifiers.melee;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class kindled_rebirth extends NoLevelsModifier implements MeleeDamageModifierHook, InventoryTickModifierHook, TooltipModifierHook {

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE, ModifierHooks.INVENTORY_TICK, ModifierHooks.TOOLTIP);
    }

    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull ToolAttackContext context, float baseDamage, float damage) {
        // The level's m_46467_ tick value is the same clock the stamps are written with; for
        // example, 10 live points give a bonus of 0.5, so 8 damage becomes 12.
        long now = context.getAttacker().m_9236_().m_46467_();
        return damage * (1.0F + BlazeforgedTraitData.damageBonus(tool, now));
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull Level world, @NotNull LivingEntity holder,
                                int itemSlot, boolean isSelected, boolean isEquipped, @NotNull ItemStack stack) {
        // Skips when the level's f_46443_ flag is set, the tool is unequipped or broken, or
        // neither held-stack getter returns this exact stack instance.
        if (world.f_46443_ || !isEquipped || tool.isBroken() || (holder.m_21205_() != stack && holder.m_21206_() != stack)) {
            return;
        }
        // Clears expired points while the tool is held
        BlazeforgedTraitData.points(tool, world.m_46467_());
    }

    /**
     * Overriding this changes only the translation key; the arguments stay points, then
     * MAX_POINTS.
     */
    protected String tooltipKey() {
        return "modifier.tprt.kindled_rebirth.tooltip";
    }

    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                           @Nullable Player player, @NotNull List<Component> tooltip,
                           @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        // Without a player there is no level clock to check expiry, so the stored value is shown
        // even if it has expired.
        int points = player == null
                ? BlazeforgedTraitData.rawPoints(tool)
                : BlazeforgedTraitData.displayPoints(tool, player.m_9236_().m_46467_());

        // The component is styled with ChatFormatting.GOLD.
        tooltip.add(Component.m_237110_(tooltipKey(), new Object[]{points, BlazeforgedTraitData.MAX_POINTS}).m_130940_(ChatFormatting.GOLD));
    }
}

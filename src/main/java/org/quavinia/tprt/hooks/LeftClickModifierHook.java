/*
 * Defines three left-click callbacks with empty default bodies. A modifier overrides only the ones
 * it needs, and TprtHooks uses an anonymous instance as the no-op fallback.
 */
package org.quavinia.tprt.hooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * 左键钩子，比 SakuraTinker 的多一个左键实体。
 */
public interface LeftClickModifierHook {
    default void onLeftClickEmpty(IToolStackView tool, ModifierEntry entry, Player player, Level level, EquipmentSlot equipmentSlot) {
    }

    /**
     * TprtHookEvents calls this once per press, passing the block state it read at pos at that
     * moment.
     */
    default void onLeftClickBlock(IToolStackView tool, ModifierEntry entry, Player player, Level level, EquipmentSlot equipmentSlot, BlockState state, BlockPos pos) {
    }

    /**
     * Called from AttackEntityEvent, always for the main hand.
     */
    default void onLeftClickEntity(IToolStackView tool, ModifierEntry entry, Player player, Level level, EquipmentSlot equipmentSlot, Entity target) {
    }
}

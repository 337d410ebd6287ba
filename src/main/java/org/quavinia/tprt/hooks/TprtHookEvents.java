/*
 * Registered on the Forge bus by its annotation. Each handler finds the held ToolStack for the
 * relevant hand and calls the hook on every modifier entry in list order. Modifiers that implement
 * nothing for a hook get the empty default from TprtHooks, so the loops need no checks. Kills look
 * at both hands; left clicks look only at the main hand.
 */
package org.quavinia.tprt.hooks;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

/**
 * TprtHooks 的派发：击杀 -> KILLING_HOOK，服务端能收到的左键事件 -> LEFT_CLICK。
 */
@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TprtHookEvents {
    /**
     * The main hand is checked first, so a kill made with tools in both hands runs the main-hand
     * modifiers before the off-hand ones.
     */
    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};

    // 生物造成的击杀：对击杀者双手的工具逐个词条调用
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // A source whose m_7639_() is null or not a LivingEntity stops here, and no hooks run.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        LivingEntity target = event.getEntity();
        for (EquipmentSlot slot : HANDS) {
            // getHeldTool gives null for a hand without a modifiable tool, and that hand is
            // skipped.
            ToolStack tool = Modifier.getHeldTool(attacker, slot);
            if (tool == null) continue;
            for (ModifierEntry entry : tool.getModifierList()) {
                entry.getHook(TprtHooks.KILLING_HOOK).onKillLivingTarget(tool, event, attacker, target, entry.getLevel());
            }
        }
    }

    // 左键实体（主手）
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        ToolStack tool = Modifier.getHeldTool(player, EquipmentSlot.MAINHAND);
        if (tool == null) return;
        for (ModifierEntry entry : tool.getModifierList()) {
            entry.getHook(TprtHooks.LEFT_CLICK).onLeftClickEntity(tool, entry, player, player.m_9236_(), EquipmentSlot.MAINHAND, event.getTarget());
        }
    }

    // 左键方块（主手），只在按下时算一次
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        Player player = event.getEntity();
        ToolStack tool = Modifier.getHeldTool(player, EquipmentSlot.MAINHAND);
        if (tool == null) return;
        for (ModifierEntry entry : tool.getModifierList()) {
            // The block state is read from the player's level when the event fires; the event
            // itself supplies only the position.
            entry.getHook(TprtHooks.LEFT_CLICK).onLeftClickBlock(tool, entry, player, player.m_9236_(), EquipmentSlot.MAINHAND,
                    player.m_9236_().m_8055_(event.getPos()), event.getPos());
        }
    }
}

/*
 * Armor modifier that reacts when its wearer is hit. registerHooks subscribes it to ON_ATTACKED,
 * so onAttacked runs for each hit. For a player, when the ratio of m_21223_ to m_21233_ is at most
 * one half and the head item is not on the m_36335_ cooldown, it starts that cooldown and sets two
 * m_36324_ values to zero.
 */
package org.quavinia.tprt.Modifiers.special;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.OnAttackedModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public class terror_starvation extends Modifier implements OnAttackedModifierHook {
    /**
     * Cooldown length passed to m_41524_ each time the effect fires.
     */
    public static final int StarvationCoolDown = 1200;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder)
    {
        // Without this hook entry onAttacked is never called, even though the class implements the
        // interface.
        hookBuilder.addHook(this, ModifierHooks.ON_ATTACKED);
    }

    public void onAttacked(IToolStackView tool, ModifierEntry modifier, EquipmentContext context, EquipmentSlot slotType, DamageSource source, float amount, boolean isDirectDamage) {
        // Calls for any slot other than the head return at once, so only the head-slot call can go
        // on to the effect.
        if (slotType != EquipmentSlot.HEAD ) { return;}
        LivingEntity living = context.getEntity();
        if (living instanceof Player player)
        {
            // Returns while the ratio is above 0.5: 12 over 20 gives 0.6 and nothing happens,
            // while 10 over 20 gives 0.5 and the effect goes ahead.
            if (player.m_21223_()/player.m_21233_() > 0.5) return;
            ToolStack head = getHeldTool(player,EquipmentSlot.HEAD);
            if (head != null)
            {
                // An item still on cooldown blocks the effect. Because the cooldown is set on the
                // next line before the reset, repeat hits within StarvationCoolDown do nothing.
                if (player.m_36335_().m_41519_(head.getItem())) return;
                player.m_36335_().m_41524_(head.getItem(),StarvationCoolDown);
                float power = 0;
                power += player.m_36324_().m_38702_();
                power += player.m_36324_().m_38722_();
                // Both values read just above are then set to zero, the float setter first and the
                // int setter second.
                player.m_36324_().m_38717_(0.0F);
                player.m_36324_().m_38705_(0);
            }
        }
    }

}

/*
 * Reduces damage from attacks that have a living cause, by an amount that grows with the wearer's
 * health value. Each inventory tick, it also calls a player's capability tickFlying once their
 * health value reaches 100. Damage reduction runs through the MODIFY_DAMAGE hook, and
 * SlotInChargeModule picks one armor slot so that only that piece applies it. The shared
 * SLOT_IN_CHARGE key is built once in the static block from the modifier id. It links the module
 * registered in registerHooks with the check in modifyDamageTaken.
 */
package org.quavinia.tprt.compat.Iceandfire.Modifires;

import com.ssakura49.sakura_library.capability.SakuraLibraryPlayerCapability;
import com.ssakura49.sakura_library.proxy.CommonProxy;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.quavinia.tprt.registries.ModifierIds;
import org.quavinia.tprt.utils.ModifierLEVEL;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.modifiers.modules.technical.SlotInChargeModule;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.capability.TinkerDataCapability;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class The_dragon_lord extends NoLevelsModifier implements ModifyDamageModifierHook, InventoryTickModifierHook {
        public The_dragon_lord() {
    }

    /**
     * Key under which the tinker data records which equipped slot is in charge; it is assigned in
     * the static initializer at the bottom.
     */
    public static final TinkerDataCapability.TinkerDataKey<SlotInChargeModule.SlotInCharge> SLOT_IN_CHARGE;

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
        // Registering the module under the same key is what lets isInCharge later choose a single
        // slot among several pieces carrying this modifier.
        hookBuilder.addModule(new SlotInChargeModule(SLOT_IN_CHARGE));
    }

    public float modifyDamageTaken(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, EquipmentContext context, @NotNull EquipmentSlot slotType, DamageSource source, float amount, boolean isDirectDamage) {
        // Every piece that is not in charge passes the amount through unchanged, so the reduction
        // is not stacked when several armor pieces have the modifier.
        if (!SlotInChargeModule.isInCharge(context.getTinkerData(), SLOT_IN_CHARGE, slotType)) {
            return amount;
        } else {
            LivingEntity entity = context.getEntity();
            LivingEntity attacker = null;
            // Damage whose m_7639_ is not a living entity keeps its full amount, because attacker
            // stays null.
            if (source.m_7639_() instanceof LivingEntity) {
                attacker = (LivingEntity) source.m_7639_();
            }
            if (attacker!=null) {
                float health = entity.m_21233_();

                if (health <= 150) {
                    // Example: a health value of 100 gives 100/250 = 0.4, so 10 damage becomes 6;
                    // at exactly 150 the reduction is 0.5.
                    float reduction = health / (health + 150.0f);
                    return amount * (1 - reduction);
                } else if (health > 150) {
                    double lnHealth = Math.log(health);
                    double log5Health = Math.log(health) / Math.log(5);
                    double log10Health = Math.log10(health);
                    // At 200, ln is about 5.30, log5 about 3.29 and log10 about 2.30, giving 0.5 +
                    // 0.2*17.44/4.85, about 1.22. The cap below therefore applies and 0.4% of the
                    // damage is returned.
                    float reduction = (float) (0.5 + 0.2 * (lnHealth * log5Health) / (log10Health + 2.55));
                    if (reduction <= 0.996) {
                        return amount * (1 - reduction);
                    } else if (reduction > 0.996) {
                        // reduction is capped at 0.996
                        return (float) (amount * (1 - 0.996));
                    }
                }
            }
            return amount;
        }
    }
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level world, @NotNull LivingEntity entity, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (entity instanceof Player player){
            // Sums the modifier level over the worn armor, so the flying tick only needs one piece
            // carrying the modifier.
            int armorModifierlevel = ModifierLEVEL.getTotalArmorModifierlevel(entity, ModifierIds.The_dragon_lord);
            if (armorModifierlevel>0) {
                float health = entity.m_21233_();
                if (health>=100){
                    // Nothing happens if the optional is empty; the cast expects the present
                    // capability to be the library's player capability.
                    CommonProxy.getPlayerCapOptional(player).ifPresent(cap ->
                        ((SakuraLibraryPlayerCapability) cap).tickFlying());
                }
            }
        }
    }

    static {
        SLOT_IN_CHARGE = TinkerDataCapability.TinkerDataKey.of(ModifierIds.The_dragon_lord);
    }
}

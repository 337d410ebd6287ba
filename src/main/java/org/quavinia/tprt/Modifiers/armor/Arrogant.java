/*
 * Armor modifier that lowers incoming damage by a fraction per level, with the rate picked from
 * how the wearer's hp compares to max. registerHooks attaches the damage hook and a
 * SlotInChargeModule under SLOT_IN_CHARGE. modifyDamageTaken reads that same key so only the slot
 * in charge applies the reduction, using the level SlotInChargeModule reports for that slot.
 */
package org.quavinia.tprt.Modifiers.armor;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;
import org.quavinia.tprt.registries.ModifierIds;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.modules.technical.SlotInChargeModule;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.capability.TinkerDataCapability;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class Arrogant extends Modifier implements ModifyDamageModifierHook {

    /**
     * Tinker data key under which the SlotInChargeModule registered below records its slot;
     * modifyDamageTaken looks up the same key for isInCharge and getLevel.
     */
    public static final TinkerDataCapability.TinkerDataKey<SlotInChargeModule.SlotInCharge> SLOT_IN_CHARGE = TinkerDataCapability.TinkerDataKey.of(ModifierIds.Arrogant);

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
        hookBuilder.addModule(new SlotInChargeModule(SLOT_IN_CHARGE));
    }

    @Override
    public float modifyDamageTaken(@NotNull IToolStackView tool,
                                   @NotNull ModifierEntry modifier,
                                   EquipmentContext context,
                                   @NotNull EquipmentSlot slotType,
                                   DamageSource source,
                                   float amount,
                                   boolean isDirectDamage) {
        // Slots that are not in charge return the amount unchanged, so only one slot applies the
        // reduction.
        if (!SlotInChargeModule.isInCharge(context.getTinkerData(), SLOT_IN_CHARGE, slotType)) return amount;

        // The level is clamped to 0..5, so the largest possible cut is 5 × 0.08 = 40%.
        int level = Math.max(0, Math.min(5, SlotInChargeModule.getLevel(context.getTinkerData(), SLOT_IN_CHARGE, slotType)));
        LivingEntity user = context.getEntity();

        float hp = user.m_21223_();
        float max = user.m_21233_();

        float reducePerLvl;
        // At hp at or above max the rate is 8% per level, at half of max or more it is 6%, and
        // below half it is 3%. Example: level 3 at hp 12 of max 20 uses 0.06, so 10 damage becomes
        // 10 × (1 − 0.18) = 8.2.
        if (hp >= max) {
            reducePerLvl = 0.08f;
        } else if (hp >= max * 0.5f) {
            reducePerLvl = 0.06f;
        } else {
            reducePerLvl = 0.03f;
        }

        float total = reducePerLvl * level;
        float multiplier = 1.0f - total;

        return amount * multiplier;
    }
}

/*
 * Armor modifier whose damage reduction grows with the quenching stacks that
 * BlazeforgedArmorEvents keeps on the wearer. Only the slot in charge under SLOT_IN_CHARGE applies
 * it, using the level SlotInChargeModule reports clamped to 0..4, and the reduction applies to
 * every damage source.
 */
package org.quavinia.tprt.Modifiers.armor;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.modules.technical.SlotInChargeModule;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.capability.TinkerDataCapability;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class QuenchingModifier extends Modifier implements ModifyDamageModifierHook {
    public static final ModifierId ID = new ModifierId("tprt", "quenching");
    public static final TinkerDataCapability.TinkerDataKey<SlotInChargeModule.SlotInCharge> SLOT_IN_CHARGE = TinkerDataCapability.TinkerDataKey.of(ID);

    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        super.registerHooks(builder);
        builder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
        builder.addModule(new SlotInChargeModule(SLOT_IN_CHARGE));
    }

    @Override
    public float modifyDamageTaken(IToolStackView tool,
                                   ModifierEntry modifier,
                                   EquipmentContext context,
                                   EquipmentSlot slotType,
                                   DamageSource source,
                                   float amount,
                                   boolean isDirectDamage) {
        // Slots that are not in charge return the amount unchanged, so the reduction comes from a
        // single slot.
        if (!SlotInChargeModule.isInCharge(context.getTinkerData(), SLOT_IN_CHARGE, slotType)) {
            return amount;
        }

        int level = Math.min(4, Math.max(0, SlotInChargeModule.getLevel(context.getTinkerData(), SLOT_IN_CHARGE, slotType)));

        // The reduction is 1.5% per level per stack, capped at 60%, and the cap is only reached at
        // level 4 with 10 stacks (0.015 × 4 × 10 = 0.6, so 10 damage becomes 4). Level 2 with 5
        // stacks gives 15%, turning 10 damage into 8.5, and no stacks means no reduction.
        float reduction = Math.min(0.60F, 0.015F * level * BlazeforgedArmorEvents.getStacks(context.getEntity()));
        return amount * (1.0F - reduction);
    }
}

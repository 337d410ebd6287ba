/*
 * Armor modifier without levels that halves f_268745_ damage, applied only through the slot in
 * charge under SLOT_IN_CHARGE. BlazeforgedArmorEvents uses ID to find wearers and CAN_PROTECT to
 * choose which hurt events to split.
 */
package org.quavinia.tprt.Modifiers.armor;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;

import slimeknights.mantle.data.predicate.damage.DamageSourcePredicate;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.modifiers.modules.technical.SlotInChargeModule;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.capability.TinkerDataCapability;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class FlameBathedModifier extends NoLevelsModifier implements ModifyDamageModifierHook {
    public static final ModifierId ID = new ModifierId("tprt", "flame_bathed");
    /**
     * Package-visible alias that BlazeforgedArmorEvents.split reads to decide which sources get
     * split.
     */
    static final DamageSourcePredicate CAN_PROTECT = DamageSourcePredicate.CAN_PROTECT;

    public static final TinkerDataCapability.TinkerDataKey<SlotInChargeModule.SlotInCharge> SLOT_IN_CHARGE =
            TinkerDataCapability.TinkerDataKey.of(ID);

    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        super.registerHooks(builder);
        builder.addHook(this, ModifierHooks.MODIFY_DAMAGE);
        builder.addModule(new SlotInChargeModule(SLOT_IN_CHARGE));
    }

    @Override
    public float modifyDamageTaken(IToolStackView tool, ModifierEntry modifier, EquipmentContext context,
                                   EquipmentSlot slot, DamageSource source, float amount, boolean isDirectDamage) {
        // Non-positive damage and slots that are not in charge pass through unchanged.
        if (amount <= 0.0F || !SlotInChargeModule.isInCharge(context.getTinkerData(), SLOT_IN_CHARGE, slot)) {
            return amount;
        }
        // Example: 6 damage from a source tagged f_268745_ becomes 3, while damage from any other
        // source is untouched.
        return source.m_269533_(DamageTypeTags.f_268745_) ? amount * 0.5F : amount;
    }
}

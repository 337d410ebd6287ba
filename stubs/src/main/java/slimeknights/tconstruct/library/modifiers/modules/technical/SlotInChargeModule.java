// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers.modules.technical;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.EquipmentChangeModifierHook;
import slimeknights.tconstruct.library.module.HookProvider;
import slimeknights.tconstruct.library.module.ModuleHook;
import slimeknights.tconstruct.library.tools.capability.TinkerDataCapability;
import slimeknights.tconstruct.library.tools.capability.TinkerDataCapability.TinkerDataKey;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public record SlotInChargeModule(TinkerDataKey<SlotInCharge> key, @Nullable TagKey<Item> heldTag) implements HookProvider, EquipmentChangeModifierHook {
    private static final EquipmentSlot[] ORDER = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    public SlotInChargeModule(TinkerDataKey<SlotInCharge> key) { this(key, TinkerTags.Items.HELD); }
    @Override
    public List<ModuleHook<?>> getDefaultHooks() { return List.of(ModifierHooks.EQUIPMENT_CHANGE); }
    public static boolean isInCharge(LazyOptional<TinkerDataCapability.Holder> data, TinkerDataKey<SlotInCharge> key, EquipmentSlot slot) {
        return compute(data, key).inCharge == slot;
    }
    public static int getLevel(LazyOptional<TinkerDataCapability.Holder> data, TinkerDataKey<SlotInCharge> key, EquipmentSlot slot) {
        SlotInCharge charge = compute(data, key);
        return charge.inCharge == slot ? charge.totalLevel : 0;
    }
    /**
     * This recomputes from the entity's current equipment on every call. Tinkers' Construct
     * instead keeps the result under the key in tinker data and updates it when equipment changes.
     */
    private static SlotInCharge compute(LazyOptional<TinkerDataCapability.Holder> data, TinkerDataKey<SlotInCharge> key) {
        SlotInCharge charge = new SlotInCharge();
        LivingEntity entity = data.resolve().map(TinkerDataCapability.Holder::getEntity).orElse(null);
        if (entity == null) return charge;
        for (EquipmentSlot slot : ORDER) {
            ItemStack stack = entity.m_6844_(slot);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(stack)) continue;
            ToolStack tool = ToolStack.from(stack);
            if (tool.isBroken()) continue;
            for (ModifierEntry entry : tool.getModifierList()) {
                for (EquipmentChangeModifierHook hook : entry.getModifier().getHooks().getAll(ModifierHooks.EQUIPMENT_CHANGE)) {
                    if (hook instanceof SlotInChargeModule module && module.key.equals(key)
                            && (slot.m_20743_() == EquipmentSlot.Type.ARMOR || module.heldTag != null && tool.hasTag(module.heldTag))) {
                        if (charge.inCharge == null) charge.inCharge = slot;
                        charge.totalLevel += entry.getLevel();
                    }
                }
            }
        }
        return charge;
    }
    public static class SlotInCharge {
        @Nullable private EquipmentSlot inCharge;
        private int totalLevel;
    }
}

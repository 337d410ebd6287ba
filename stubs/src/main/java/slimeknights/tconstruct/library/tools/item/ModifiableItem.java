// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.item;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import slimeknights.mantle.client.SafeClientAccess;
import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.GeneralInteractionModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InteractionSource;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class ModifiableItem extends Item implements IModifiable {
    private static final UUID ATTACK_DAMAGE_ID = UUID.fromString("5c5a1f2e-2b7d-4c1e-9a43-7f0c2d6e8b11");
    private final ToolDefinition toolDefinition;
    public ModifiableItem(Item.Properties properties, ToolDefinition toolDefinition) {
        super(properties);
        this.toolDefinition = toolDefinition;
    }
    @Override public ToolDefinition getToolDefinition() { return toolDefinition; }
    @Override
    public void attributeModifiersStandIn(EquipmentSlot slot, ItemStack stack, BiConsumer<Attribute, AttributeModifier> consumer) {
        if (!ToolStack.isInitialized(stack)) return;
        ToolStack tool = ToolStack.from(stack);
        if (tool.isBroken()) return;
        // Only attack damage is added; Tinkers' Construct also gives melee tools an attack speed
        // modifier, so held attack speed stays at the holder's own value in this stub.
        if (slot == EquipmentSlot.MAINHAND && tool.hasTag(TinkerTags.Items.MELEE)) {
            consumer.accept(Attributes.f_22281_, new AttributeModifier(ATTACK_DAMAGE_ID, "tconstruct.tool.attack_damage", tool.getStats().get(ToolStats.ATTACK_DAMAGE), AttributeModifier.Operation.ADDITION));
        }
        for (ModifierEntry entry : tool.getModifierList()) entry.getHook(ModifierHooks.ATTRIBUTES).addAttributes(tool, entry, slot, consumer);
    }
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41613_() == 1 && ToolStack.isInitialized(stack)) {
            ToolStack tool = ToolStack.from(stack);
            if (!tool.isBroken()) {
                for (ModifierEntry entry : tool.getModifierList()) {
                    InteractionResult result = entry.getHook(ModifierHooks.GENERAL_INTERACT).onToolUse(tool, entry, player, hand, InteractionSource.RIGHT_CLICK);
                    if (result.m_19077_()) return new InteractionResultHolder<>(result, stack);
                }
            }
        }
        return InteractionResultHolder.m_19098_(stack);
    }
    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        if (!ToolStack.isInitialized(stack)) return;
        ToolStack tool = ToolStack.from(stack);
        ModifierEntry active = GeneralInteractionModifierHook.getActiveModifier(tool);
        if (active != ModifierEntry.EMPTY) active.getHook(ModifierHooks.GENERAL_INTERACT).onUsingTick(tool, active, entity, remainingUseTicks);
    }
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!ToolStack.isInitialized(stack)) return;
        ToolStack tool = ToolStack.from(stack);
        ModifierEntry active = GeneralInteractionModifierHook.getActiveModifier(tool);
        if (active != ModifierEntry.EMPTY) active.getHook(ModifierHooks.GENERAL_INTERACT).onStoppedUsing(tool, active, entity, timeLeft);
        GeneralInteractionModifierHook.finishUsing(tool);
    }
    @Override
    public int m_8105_(ItemStack stack) {
        if (!ToolStack.isInitialized(stack)) return 0;
        ToolStack tool = ToolStack.from(stack);
        ModifierEntry active = GeneralInteractionModifierHook.getActiveModifier(tool);
        return active == ModifierEntry.EMPTY ? 0 : active.getHook(ModifierHooks.GENERAL_INTERACT).getUseDuration(tool, active);
    }
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        if (!ToolStack.isInitialized(stack)) return UseAnim.NONE;
        ToolStack tool = ToolStack.from(stack);
        ModifierEntry active = GeneralInteractionModifierHook.getActiveModifier(tool);
        return active == ModifierEntry.EMPTY ? UseAnim.NONE : active.getHook(ModifierHooks.GENERAL_INTERACT).getUseAction(tool, active);
    }
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!(entity instanceof LivingEntity living) || !ToolStack.isInitialized(stack)) return;
        ToolStack tool = ToolStack.from(stack);
        boolean correctSlot = selected;
        for (EquipmentSlot equipment : EquipmentSlot.values()) correctSlot |= living.m_6844_(equipment) == stack;
        for (ModifierEntry entry : tool.getModifierList()) {
            entry.getHook(ModifierHooks.INVENTORY_TICK).onInventoryTick(tool, entry, level, living, slot, selected, correctSlot, stack);
        }
    }
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        if (!ToolStack.isInitialized(stack)) return false;
        ToolStack tool = ToolStack.from(stack);
        if (!ToolAttackUtil.canPerformAttack(tool)) return false;
        ToolAttackUtil.performAttack(tool, ToolAttackContext.attacker(player).target(target).toolAttributes(tool).build());
        return true;
    }
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        TooltipKey key = SafeClientAccess.getTooltipKey();
        // Nothing is added unless Shift is held, unlike Tinkers' Construct, which always lists
        // tool information and only changes what it shows by key.
        if (key != TooltipKey.SHIFT || !ToolStack.isInitialized(stack)) return;
        ToolStack tool = ToolStack.from(stack);
        for (ModifierEntry entry : tool.getModifierList()) {
            entry.getHook(ModifierHooks.TOOLTIP).addTooltip(tool, entry, null, tooltip, key, flag);
        }
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers;

import java.util.Collection;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import slimeknights.tconstruct.library.modifiers.hook.armor.ArmorWalkModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.armor.EquipmentChangeModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.armor.OnAttackedModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.behavior.AttributesModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.behavior.ToolDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.GeneralInteractionModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileLaunchModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileShootModifierHook;
import slimeknights.tconstruct.library.module.ModuleHook;

public final class ModifierHooks {
    public static final ModuleHook<InventoryTickModifierHook> INVENTORY_TICK = tinker("inventory_tick", InventoryTickModifierHook.class, (tool, modifier, world, holder, itemSlot, isSelected, isCorrectSlot, stack) -> {});
    public static final ModuleHook<TooltipModifierHook> TOOLTIP = tinker("tooltip", TooltipModifierHook.class, (tool, modifier, player, tooltip, key, flag) -> {});
    public static final ModuleHook<MeleeDamageModifierHook> MELEE_DAMAGE = tinker("melee_damage", MeleeDamageModifierHook.class, (tool, modifier, context, baseDamage, damage) -> damage);
    public static final ModuleHook<MeleeHitModifierHook> MELEE_HIT = tinker("melee_hit", MeleeHitModifierHook.class, new MeleeHitModifierHook() {});
    public static final ModuleHook<ModifyDamageModifierHook> MODIFY_DAMAGE = tinker("modify_damage", ModifyDamageModifierHook.class, (tool, modifier, context, slot, source, amount, direct) -> amount);
    public static final ModuleHook<OnAttackedModifierHook> ON_ATTACKED = tinker("on_attacked", OnAttackedModifierHook.class, (tool, modifier, context, slot, source, amount, direct) -> {});
    public static final ModuleHook<GeneralInteractionModifierHook> GENERAL_INTERACT = tinker("general_interact", GeneralInteractionModifierHook.class, (tool, modifier, player, hand, source) -> InteractionResult.PASS);
    public static final ModuleHook<ProjectileLaunchModifierHook> PROJECTILE_LAUNCH = tinker("projectile_launch", ProjectileLaunchModifierHook.class, (tool, modifier, shooter, projectile, arrow, data, primary) -> {});
    public static final ModuleHook<ProjectileShootModifierHook> PROJECTILE_SHOT = tinker("projectile_shot", ProjectileShootModifierHook.class, new ProjectileShootModifierHook() {});
    public static final ModuleHook<ProjectileLaunchModifierHook> PROJECTILE_THROWN = tinker("projectile_thrown", ProjectileLaunchModifierHook.class, (tool, modifier, shooter, projectile, arrow, data, primary) -> {});
    public static final ModuleHook<ProjectileHitModifierHook> PROJECTILE_HIT = tinker("projectile_hit", ProjectileHitModifierHook.class, new ProjectileHitModifierHook() {});
    public static final ModuleHook<ToolDamageModifierHook> TOOL_DAMAGE = tinker("tool_damage", ToolDamageModifierHook.class, (tool, modifier, amount, holder) -> amount);
    public static final ModuleHook<AttributesModifierHook> ATTRIBUTES = tinker("attributes", AttributesModifierHook.class, (tool, modifier, slot, consumer) -> {});
    public static final ModuleHook<EquipmentChangeModifierHook> EQUIPMENT_CHANGE = tinker("equipment_change", EquipmentChangeModifierHook.class, new EquipmentChangeModifierHook() {});
    public static final ModuleHook<ArmorWalkModifierHook> BOOT_WALK = tinker("boot_walk", ArmorWalkModifierHook.class, (tool, modifier, living, prevPos, newPos) -> {});
    private ModifierHooks() {}
    /**
     * Every hook here is made with a null merger, whereas Tinkers' Construct gives hooks such as
     * tooltip, melee damage and tool damage a merger that combines several modules registering the
     * same hook.
     */
    private static <T> ModuleHook<T> tinker(String name, Class<T> filter, T defaultInstance) {
        return register(new ResourceLocation("tconstruct", name), filter, null, defaultInstance);
    }
    public static <T> ModuleHook<T> register(ResourceLocation id, Class<T> filter, @Nullable Function<Collection<T>, T> merger, T defaultInstance) {
        return new ModuleHook<>(id, filter, merger, defaultInstance);
    }
}

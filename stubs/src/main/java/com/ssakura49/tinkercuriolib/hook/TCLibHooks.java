// Stand-in for TinkerCurioLib, which cannot be had here: only the members this mod calls.
package com.ssakura49.tinkercuriolib.hook;

import com.ssakura49.tinkercuriolib.hook.armor.CurioEquipmentChangeModifierHook;
import com.ssakura49.tinkercuriolib.hook.armor.CurioTakeDamagePostModifierHook;
import com.ssakura49.tinkercuriolib.hook.armor.CurioTakeDamagePreModifierHook;
import com.ssakura49.tinkercuriolib.hook.behavior.CurioAttributeModifierHook;
import com.ssakura49.tinkercuriolib.hook.combat.CurioDamageTargetPostModifierHook;
import com.ssakura49.tinkercuriolib.hook.combat.CurioDamageTargetPreModifierHook;
import com.ssakura49.tinkercuriolib.hook.interation.CurioInventoryTickModifierHook;
import com.ssakura49.tinkercuriolib.hook.ranged.CurioProjectileLaunchModifierHook;
import net.minecraft.resources.ResourceLocation;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.module.ModuleHook;

public final class TCLibHooks {
    public static final ModuleHook<CurioAttributeModifierHook> CURIO_ATTRIBUTE = register("curio_attribute", CurioAttributeModifierHook.class, new CurioAttributeModifierHook() {});
    public static final ModuleHook<CurioInventoryTickModifierHook> CURIO_TICK = register("curio_tick", CurioInventoryTickModifierHook.class, new CurioInventoryTickModifierHook() {});
    public static final ModuleHook<CurioEquipmentChangeModifierHook> CURIO_EQUIPMENT_CHANGE = register("curio_equipment_change", CurioEquipmentChangeModifierHook.class, new CurioEquipmentChangeModifierHook() {});
    public static final ModuleHook<CurioProjectileLaunchModifierHook> CURIO_PROJECTILE_LAUNCH = register("curio_projectile_launch", CurioProjectileLaunchModifierHook.class, new CurioProjectileLaunchModifierHook() {});
    public static final ModuleHook<CurioDamageTargetPreModifierHook> CURIO_DAMAGE_TARGET_PRE = register("curio_damage_target_pre", CurioDamageTargetPreModifierHook.class, new CurioDamageTargetPreModifierHook() {});
    public static final ModuleHook<CurioDamageTargetPostModifierHook> CURIO_DAMAGE_TARGET_POST = register("curio_damage_target_post", CurioDamageTargetPostModifierHook.class, new CurioDamageTargetPostModifierHook() {});
    public static final ModuleHook<CurioTakeDamagePreModifierHook> CURIO_TAKE_DAMAGE_PRE = register("curio_take_damage_pre", CurioTakeDamagePreModifierHook.class, new CurioTakeDamagePreModifierHook() {});
    public static final ModuleHook<CurioTakeDamagePostModifierHook> CURIO_TAKE_DAMAGE_POST = register("curio_take_damage_post", CurioTakeDamagePostModifierHook.class, new CurioTakeDamagePostModifierHook() {});

    private TCLibHooks() {
    }

    private static <T> ModuleHook<T> register(String name, Class<T> filter, T defaultInstance) {
        return ModifierHooks.register(new ResourceLocation("tinkercuriolib", name), filter, null, defaultInstance);
    }
}

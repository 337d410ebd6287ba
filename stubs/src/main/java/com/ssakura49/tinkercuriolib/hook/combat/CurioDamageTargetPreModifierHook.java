// Stand-in for TinkerCurioLib, which cannot be had here: only the members this mod calls.
package com.ssakura49.tinkercuriolib.hook.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public interface CurioDamageTargetPreModifierHook {
    default void onDamageTargetPre(IToolStackView curio, ModifierEntry entry, LivingHurtEvent event, LivingEntity attacker, LivingEntity target) {
    }
}

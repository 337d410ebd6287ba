/*
 * Melee modifier that passes damage through unchanged. After a hit on a living target, when
 * f_46443_ is false on the attacker's level, it applies two mob effects whose duration and
 * amplifier grow with the modifier level.
 */
package org.quavinia.tprt.Modifiers.special;

import com.ssakura49.sakuratinker.core.tools.modifiers.base.BaseModifier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class tetanus extends BaseModifier {

    @Override
    public boolean isNoLevels() {
        // Returning false lets the modifier carry levels, and those levels drive the duration and
        // amplifier below.
        return false;
    }
    @Override
    public float getMeleeDamage(IToolStackView tool, ModifierEntry modifier, ToolAttackContext context, float baseDamage, float damage) {
        return damage;
    }

    @Override
    public void afterMeleeHit(IToolStackView tool, ModifierEntry modifier, ToolAttackContext context, float damageDealt) {
        LivingEntity target = context.getLivingTarget();
        LivingEntity attacker = context.getAttacker();

        // Effects are applied only when both entities are present and f_46443_ is false on the
        // attacker's level.
        if (target != null && attacker != null && !attacker.m_9236_().f_46443_) {
            // Level 1 gives 200 and amplifier 0, and level 3 gives 600 and amplifier 2. Math.max
            // keeps amp at 0 even if the level were 0.
            int duration = 200 * modifier.getLevel();
            int amp = Math.max(0, modifier.getLevel() - 1);

            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, duration, amp));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, amp));
        }
    }

}

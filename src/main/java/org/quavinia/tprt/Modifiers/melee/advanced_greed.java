/*
 * Raises melee damage when the attacker passes the full() check, and grows an effect on the
 * attacker with each landed hit that raises damage further. getMeleeDamage computes the multiplier
 * and, when the level's f_46443_ flag is false, records in fullHealthHits whether attacker or
 * target passed full() for this attack context. afterMeleeHit or failedMeleeHit then removes that
 * entry, so the damage hook must run first for a hit to count as eligible. A landed hit adds one
 * stack, or two when the record was true, up to six.
 */
package org.quavinia.tprt.Modifiers.melee;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.quavinia.tprt.registries.ModBuffRegistry;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class advanced_greed extends NoLevelsModifier
        implements MeleeDamageModifierHook, MeleeHitModifierHook {

    /**
     * Weak keys let entries for contexts that never reach a hit hook be dropped instead of being
     * kept in memory.
     */
    private final Map<ToolAttackContext, Boolean> fullHealthHits = new WeakHashMap<>();

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this, ModifierHooks.MELEE_HIT, ModifierHooks.MELEE_DAMAGE);
    }

    @Override
    public int getPriority() {
        return 99;
    }

    private static boolean full(LivingEntity entity) {
        return entity.m_21223_() >= entity.m_21233_();
    }

    @Override
    public float getMeleeDamage(IToolStackView tool, ModifierEntry modifier,
                                ToolAttackContext context, float baseDamage, float damage) {
        LivingEntity target = context.getLivingTarget();
        if (target == null) {
            return damage;
        }

        LivingEntity attacker = context.getAttacker();
        boolean eligible = full(attacker);

        if (!attacker.m_9236_().f_46443_) {
            // The stack bonus on a hit counts if either side passes full(), while the damage bonus
            // below needs the attacker alone.
            fullHealthHits.put(context, eligible || full(target));
        }

        MobEffectInstance effect = attacker.m_21124_(ModBuffRegistry.MYL_GIRIG_PRO.get());
        // Stacks are the effect level plus one, capped at six; level 3 gives 4 stacks.
        int stacks = effect == null ? 0 : Math.min(6, effect.m_19564_() + 1);

        // With 4 stacks and an eligible attacker the multiplier is 1 + 0.20 + 0.20 = 1.40.
        return damage * (1.0F + (eligible ? 0.20F : 0.0F) + 0.05F * stacks);
    }

    @Override
    public void failedMeleeHit(IToolStackView tool, ModifierEntry modifier,
                               ToolAttackContext context, float damageAttempted) {
        // Dropping the entry keeps a missed attack's record from being read by a later hit.
        fullHealthHits.remove(context);
    }

    @Override
    public void afterMeleeHit(IToolStackView tool, ModifierEntry modifier,
                              ToolAttackContext context, float damageDealt) {
        // Removal happens before the early return so the entry never lingers on the side that
        // returns.
        Boolean eligibleHit = fullHealthHits.remove(context);
        LivingEntity attacker = context.getAttacker();

        if (attacker.m_9236_().f_46443_ || context.getLivingTarget() == null) return;

        MobEffect effectType = ModBuffRegistry.MYL_GIRIG_PRO.get();
        MobEffectInstance old = attacker.m_21124_(effectType);
        int stacks = old == null ? 0 : Math.min(6, old.m_19564_() + 1);
        // For example, level 4 gives 5 stacks, and an eligible hit adds 2 for 7, capped to 6.
        stacks = Math.min(6, stacks + (Boolean.TRUE.equals(eligibleHit) ? 2 : 1));

        // The old instance is cleared and a new one applied with duration 80 and level stacks - 1,
        // so every hit restarts the duration and level + 1 reads back as the same stack count.
        attacker.m_21195_(effectType);
        attacker.m_7292_(new MobEffectInstance(effectType, 4 * 20, stacks - 1));
    }
}

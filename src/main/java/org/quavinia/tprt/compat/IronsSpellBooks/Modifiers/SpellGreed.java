/*
 * Grants a spell-cast stacking bonus while the player's spellbook carries the spell_greed
 * modifier. Each cast queues up to 5 stacks. Once per game tick, the tick method moves queued
 * stacks into active ones from the tick after the cast. It clears everything 160 ticks after the
 * latest cast. It then writes the spell power and cooldown reduction modifiers and keeps a
 * matching SPELL_GREED effect on the entity. A static per-entity map carries this state between
 * onCast, tick and the curio attribute hook.
 */
package org.quavinia.tprt.compat.IronsSpellBooks.Modifiers;

import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.library.hook.ISSHooks;
import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.library.hook.spellbook.SpellCastModifierHook;
import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.tool.context.SpellAttackContext;
import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.tool.item.base.ModifiableSpellBookItem;
import com.ssakura49.tinkercuriolib.hook.TCLibHooks;
import com.ssakura49.tinkercuriolib.hook.behavior.CurioAttributeModifierHook;
import com.ssakura49.tinkercuriolib.hook.interation.CurioInventoryTickModifierHook;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.quavinia.tprt.compat.IronsSpellBooks.IssCompat;
import org.quavinia.tprt.registries.ModBuffRegistry;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

import top.theillusivec4.curios.api.SlotContext;

public class SpellGreed extends NoLevelsModifier implements SpellCastModifierHook, CurioAttributeModifierHook, CurioInventoryTickModifierHook {
    /**
     * Fixed ids let each modifier be found, compared and replaced on later ticks instead of piling
     * up.
     */
    private static final UUID POWER = UUID.fromString("e3b54890-3c32-47e1-a783-5e4d0c521a81");
    private static final UUID COOLDOWN = UUID.fromString("9625e9d7-0447-4e1c-bc65-590c4c879377");
    /**
     * Weak keys let an entry vanish once its entity is no longer referenced elsewhere.
     */
    private static final Map<LivingEntity, Progress> PROGRESS = new WeakHashMap<>();

    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        super.registerHooks(builder);
        builder.addHook(this, ISSHooks.ON_SPELL_CAST, TCLibHooks.CURIO_ATTRIBUTE, TCLibHooks.CURIO_TICK);
    }

    /**
     * The check looks at the spellbook stack, not at the curio stack being ticked, so a non-player
     * or a book without the modifier gets no bonus.
     */
    private static boolean effective(LivingEntity entity) {
        if (entity instanceof Player player) {
            ItemStack book = Utils.getPlayerSpellbookStack(player);
            return book != null && !book.m_41619_() && book.m_41720_() instanceof ModifiableSpellBookItem
                    && ToolStack.from(book).getModifierLevel(IssCompat.spell_greed.get()) > 0;
        }
        return false;
    }

    @Override
    public void onCast(IToolStackView tool, ModifierEntry entry, SpellAttackContext context, CastSource source) {
        LivingEntity entity = context.getAttacker();
        // Casts are counted on the server only; the client side never builds progress.
        if (entity == null || entity.m_9236_().f_46443_) {
            return;
        }
        // stacks from this cast are applied on the next tick
        Progress p = PROGRESS.computeIfAbsent(entity, e -> new Progress());
        // Queued stacks stop at 5; a sixth cast in the same tick still only refreshes the timers.
        p.pending = Math.min(5, p.pending + 1);
        p.cast = entity.m_9236_().m_46467_();
        // For example, a cast at game time 100 sets activation to 101 and expiry to 260.
        p.activate = p.cast + 1;
    }

    @Override
    public void modifyCurioAttribute(IToolStackView tool, ModifierEntry entry, SlotContext context, UUID uuid, BiConsumer<Attribute, AttributeModifier> consumer) {
        LivingEntity entity = context.entity();
        if (entity == null || !effective(entity)) {
            return;
        }
        Progress p = PROGRESS.get(entity);
        // With no progress yet, stacks count as 0, so only the full-health part of power can
        // apply.
        int stacks = p == null ? 0 : p.stacks;
        consumer.accept(AttributeRegistry.SPELL_POWER.get(),
                new AttributeModifier(POWER, "spell_greed", power(entity, stacks), AttributeModifier.Operation.ADDITION));
        consumer.accept(AttributeRegistry.COOLDOWN_REDUCTION.get(),
                new AttributeModifier(COOLDOWN, "spell_greed", stacks * 0.04, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public void onCurioTick(IToolStackView tool, ModifierEntry entry, SlotContext context, LivingEntity entity, ItemStack stack) {
        tick(entity);
    }

    private static double power(LivingEntity entity, int stacks) {
        // Each stack adds 0.04, plus a flat 0.10 when health is at least max health; 3 stacks at
        // full health give 0.22.
        return (entity.m_21223_() >= entity.m_21233_() ? 0.10 : 0.0) + stacks * 0.04;
    }

    private static void attribute(LivingEntity entity, Attribute type, UUID id, double amount) {
        AttributeInstance instance = entity.m_21051_(type);
        if (instance == null) {
            return;
        }
        // When the existing modifier already has this amount, nothing is touched, which avoids
        // removing and re-adding it every tick.
        AttributeModifier old = instance.m_22111_(id);
        if (old != null && old.m_22218_() == amount) {
            return;
        }
        if (old != null) {
            // The old modifier is removed before the new one is added, because an attribute
            // instance rejects a second modifier with the same id.
            instance.m_22120_(id);
        }
        // An amount of 0 leaves the modifier removed rather than adding a zero entry.
        if (amount != 0) {
            instance.m_22118_(new AttributeModifier(id, "spell_greed", amount, AttributeModifier.Operation.ADDITION));
        }
    }

    public static void tick(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        // Losing the modifier drops all progress at once and strips both modifiers and the effect.
        if (!effective(entity)) {
            PROGRESS.remove(entity);
            attribute(entity, AttributeRegistry.SPELL_POWER.get(), POWER, 0);
            attribute(entity, AttributeRegistry.COOLDOWN_REDUCTION.get(), COOLDOWN, 0);
            entity.m_21195_(ModBuffRegistry.SPELL_GREED.get());
            return;
        }
        Progress p = PROGRESS.computeIfAbsent(entity, e -> new Progress());
        long now = entity.m_9236_().m_46467_();
        // The method is public and runs from every curio tick, so the stored tick stamp keeps it
        // to one pass per game tick.
        if (p.tick == now) {
            return;
        }
        p.tick = now;
        if (p.pending > 0 && now >= p.activate) {
            // Merging stops at 5; 4 active plus 3 queued gives 5.
            p.stacks = Math.min(5, p.stacks + p.pending);
            p.pending = 0;
        }
        // all stacks expire 160 ticks after the last cast
        if (now >= p.cast + 160) {
            p.stacks = 0;
            p.pending = 0;
        }
        attribute(entity, AttributeRegistry.SPELL_POWER.get(), POWER, power(entity, p.stacks));
        attribute(entity, AttributeRegistry.COOLDOWN_REDUCTION.get(), COOLDOWN, p.stacks * 0.04);
        MobEffectInstance effect = entity.m_21124_(ModBuffRegistry.SPELL_GREED.get());
        if (p.stacks == 0) {
            if (effect != null) {
                entity.m_21195_(ModBuffRegistry.SPELL_GREED.get());
            }
            return;
        }
        // Duration counts down to the 160-tick expiry; a cast at 100 seen at 200 gives 60, never
        // below 1.
        int remaining = (int) Math.max(1, p.cast + 160 - now);
        // The effect is reapplied only when it is missing, its amplifier differs from stacks minus
        // one, or its duration has drifted more than one tick.
        if (effect == null || effect.m_19564_() != p.stacks - 1 || Math.abs(effect.m_19557_() - remaining) > 1) {
            entity.m_21195_(ModBuffRegistry.SPELL_GREED.get());
            entity.m_7292_(new MobEffectInstance(ModBuffRegistry.SPELL_GREED.get(), remaining, p.stacks - 1, false, false, true));
        }
    }

    /**
     * Tracks active stacks, queued stacks, and the times of the last cast, activation and
     * processed tick.
     */
    private static class Progress {
        int stacks;
        int pending;
        long cast;
        long activate;
        /**
         * Long.MIN_VALUE never equals a real game time, so the first tick always runs.
         */
        long tick = Long.MIN_VALUE;
    }
}

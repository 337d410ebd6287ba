/*
 * Lets a tool charge while right-click is held. Each use tick measures horizontal movement, lets
 * LanceWallBreak clear blocks ahead, then sweeps a rotated rectangle in front of the player, and
 * any entity chain it rides, for living targets. Each target is hit at most once per charge, with
 * damage scaled by speed and by earlier hits. Per-player state lives in a Charge stored in a weak
 * synchronized map. The first hit sets a deadline. validateCharge, run each player tick from
 * ThunderousMomentumModifier, drops the charge when the player, hand, stack, dimension or deadline
 * no longer match, and otherwise drives the momentum bonus.
 */
package org.quavinia.tprt.common.modifier;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.quavinia.tprt.registries.ModifierRegistry;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.GeneralInteractionModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InteractionSource;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.helper.ToolDamageUtil;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class LanceChargeModifier extends NoLevelsModifier implements GeneralInteractionModifierHook {
    /**
     * Once the first hit lands, the charge ends this many ticks later, measured against the level
     * game time.
     */
    public static final int HIT_WINDOW_TICKS = 40;
    /**
     * Each earlier target raises damage by this fraction times the BREAKING_THROUGH level. Only
     * MAX_PIERCE_STACKS targets count, so level 1 gives at most 1 + 0.2 * 5 = 2.0.
     */
    public static final double PIERCE_BONUS_PER_LEVEL = 0.20;
    public static final int MAX_PIERCE_STACKS = 5;

    /**
     * The attack rectangle is 3.5 blocks along the facing direction and 1.5 blocks across.
     */
    private static final double ATTACK_LENGTH = 3.5;
    private static final double ATTACK_HALF_WIDTH = 0.75;

    /**
     * Holds one Charge per player, and put replaces any earlier entry. Weak keys mean a player
     * object no longer referenced elsewhere does not keep its charge alive.
     */
    private final Map<Player, Charge> charges = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Used only in validateCharge to decide whether the held stack gets the momentum bonus.
     */
    private static final TagKey<Item> LANCES = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("tprt", "modifiable/melee/lance"));

    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        super.registerHooks(builder);
        // Registering GENERAL_INTERACT routes the interaction callbacks below to this modifier.
        builder.addHook(this, ModifierHooks.GENERAL_INTERACT);
    }

    @Override
    public InteractionResult onToolUse(
            IToolStackView tool, ModifierEntry modifier, Player player,
            InteractionHand hand, InteractionSource source) {
        // Off right-click, or with a tool that cannot attack, PASS leaves the interaction to other
        // handlers.
        if (source != InteractionSource.RIGHT_CLICK || !ToolAttackUtil.canPerformAttack(tool)) {
            return InteractionResult.PASS;
        }
        // State is kept only where the f_46443_ flag is false. The old charge is cleared first so
        // its momentum and wall-break slow are reset, and the new Charge starts with an empty
        // target set and no deadline.
        if (!player.m_9236_().f_46443_) {
            clearCharge(player);
            charges.put(player, new Charge(hand, player));
        }
        GeneralInteractionModifierHook.startUsing(tool, modifier.getId(), player, hand);
        return InteractionResult.CONSUME;
    }

    /**
     * 72000 ticks keeps the use from ending on its own; it ends through finish or on release.
     */
    @Override public int getUseDuration(IToolStackView tool, ModifierEntry modifier) { return 72000; }
    @Override public UseAnim getUseAction(IToolStackView tool, ModifierEntry modifier) { return UseAnim.NONE; }

    @Override
    public void onUsingTick(
            IToolStackView tool, ModifierEntry modifier, LivingEntity entity, int timeLeft) {
        if (entity.m_9236_().f_46443_ || !(entity instanceof Player player)) return;
        Charge charge = charges.get(player);
        // A charge removed by validateCharge or an event ends the use here, with the same m_5810_
        // call that finish makes.
        if (charge == null) {
            player.m_5810_();
            return;
        }
        long now = player.m_9236_().m_46467_();
        // The deadline stays at Long.MAX_VALUE until the first hit, so there is no time limit
        // before then.
        if (now >= charge.deadline || !ToolAttackUtil.canPerformAttack(tool)) {
            finish(player);
            return;
        }

        // horizontal distance moved since the previous tick
        double dx = player.m_20185_() - charge.previousX;
        double dz = player.m_20189_() - charge.previousZ;
        // The previous position is stored before the speed check, so speed is always the distance
        // covered in one tick, even on ticks that return early.
        charge.previousX = player.m_20185_(); charge.previousZ = player.m_20189_();
        double speed = Math.sqrt(dx * dx + dz * dz);
        if (speed <= 0.05) return;

        // forward is a horizontal unit vector from the yaw, and right is perpendicular to it. For
        // yaw 0, forward is (0, 0, 1) and right is (-1, 0, 0).
        double yaw = Math.toRadians(player.f_20883_);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // The rectangle starts at the farthest leading edge among the player and each entity in
        // the m_20202_ chain, and the box reaches down to the lowest base among them. A mount's
        // front and body are therefore covered.
        double nearest = frontDistance(player.m_20191_(), player.m_20182_(), forward);
        double bottom = player.m_20191_().f_82289_;
        for (Entity ridden = player.m_20202_(); ridden != null; ridden = ridden.m_20202_()){
            nearest = Math.max(nearest, frontDistance(ridden.m_20191_(), player.m_20182_(), forward));
            bottom = Math.min(bottom, ridden.m_20191_().f_82289_);
        }

        // Breaking blocks can wear the tool out, so attack ability is checked again before any
        // hit.
        LanceWallBreak.tick(tool, player, charge.stack, forward);
        if (!ToolAttackUtil.canPerformAttack(tool)) {
            finish(player);
            return;
        }

        // halfX and halfZ bound the rotated rectangle with an axis-aligned box. Facing +Z gives
        // halfX = 0.75 and halfZ = 1.75. At a 45 degree yaw both are about 0.707 * (1.75 + 0.75) =
        // 1.77.
        Vec3 sweepStart = player.m_20182_().m_82549_(forward.m_82490_(nearest));
        Vec3 sweepCenter = sweepStart.m_82549_(forward.m_82490_(ATTACK_LENGTH * 0.5));
        double halfX = Math.abs(forward.f_82479_) * ATTACK_LENGTH * 0.5
                + Math.abs(right.f_82479_) * ATTACK_HALF_WIDTH;
        double halfZ = Math.abs(forward.f_82481_) * ATTACK_LENGTH * 0.5
                + Math.abs(right.f_82481_) * ATTACK_HALF_WIDTH;
        AABB hitBox = new AABB(sweepCenter.f_82479_ - halfX, bottom, sweepCenter.f_82481_ - halfZ,
                sweepCenter.f_82479_ + halfX, player.m_20191_().f_82292_, sweepCenter.f_82481_ + halfZ);
        EquipmentSlot slot = charge.hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, hitBox,
                e -> e != player && e.m_6084_() && !player.m_20365_(e) && !player.m_7307_(e))) {
            // The box query is coarse. intersectsAttackRectangle narrows it to the rotated
            // rectangle, and the UUID set skips anyone already hit during this charge.
            if (charge.targets.contains(target.m_20148_()) || !player.m_142582_(target)
                    || !intersectsAttackRectangle(target.m_20191_(), sweepCenter, forward, right)
                    || !ToolAttackUtil.isAttackable(player, target)) {
                continue;
            }

            // Speed at or below 0.13 per tick adds nothing. At 0.30 the bonus is (0.30 - 0.13) * 3
            // = 0.51, so damage is multiplied by 1.51.
            double movementBonus = Math.max(0.0, (speed - 0.13) * 3.0);
            // Only successful earlier hits count. For example, with BREAKING_THROUGH level 2 and 3
            // earlier targets, the multiplier is 1 + 0.2 * 2 * 3 = 2.2.
            int alreadyTargets = Math.min(MAX_PIERCE_STACKS, charge.targets.size());
            double pierceBonus = 1.0 + PIERCE_BONUS_PER_LEVEL
                    * tool.getModifierLevel(ModifierRegistry.BREAKING_THROUGH.getId())
                    * alreadyTargets;
            // Main hand reads the player's attribute directly. Off hand derives it through
            // getToolAttribute from the tool's stats. Knockback is then halved.
            float baseDamage = slot == EquipmentSlot.MAINHAND
                    ? (float) player.m_21133_(Attributes.f_22281_)
                    : ToolAttackUtil.getToolAttribute(tool, player, Attributes.f_22281_,
                    tool.getStats().get(ToolStats.ATTACK_DAMAGE));
            float knockback = (slot == EquipmentSlot.MAINHAND
                    ? (float) player.m_21133_(Attributes.f_22282_)
                    : ToolAttackUtil.getToolAttribute(tool, player, Attributes.f_22282_, 0)) / 2f;
            ToolAttackContext context = ToolAttackContext.attacker(player)
                    .target(target)
                    .hand(charge.hand)
                    .baseDamage((float) (baseDamage * (1.0 + movementBonus) * pierceBonus))
                    .baseKnockback(knockback)
                    .cooldown(1.0f)
                    .build();

            // attacking resets sprint and motion; restore them so the charge keeps going
            boolean oldSprinting = player.m_20142_();
            // The finally block restores sprint and momentum even if performAttack throws. Players
            // who were not sprinting get nothing restored.
            Vec3 momentum = player.m_20184_();
            boolean hit;
            try {
                hit = ToolAttackUtil.performAttack(tool, context);
            } finally {
                if (oldSprinting) {
                    player.m_6858_(true);
                    player.m_20256_(momentum);
                }
            }
            // A failed attack records no target, sets no deadline and costs no durability, so the
            // same entity can be tried again next tick.
            if (!hit) continue;
            charge.targets.add(target.m_20148_());
            // Only the first hit sets the deadline; later hits do not extend it.
            if (charge.deadline == Long.MAX_VALUE) charge.deadline = now + HIT_WINDOW_TICKS;
            // Each successful hit costs 10 durability, which can break the tool partway through
            // the loop.
            ToolDamageUtil.damageAnimated(tool, 10, player, charge.hand);
            if (!ToolAttackUtil.canPerformAttack(tool)) {
                finish(player);
                return;
            }
        }
    }

    @Override
    public void onStoppedUsing(
            IToolStackView tool, ModifierEntry modifier, LivingEntity entity, int timeLeft) {
        // Releasing the tool clears the charge where state is kept.
        if (!entity.m_9236_().f_46443_ && entity instanceof Player player) clearCharge(player);
    }

    // distance from origin to the box's leading edge along the horizontal direction
    private static double frontDistance(AABB box, Vec3 origin, Vec3 direction) {
        // Picks the box corner that leads along the direction and projects its offset from origin
        // onto that direction. A 0.6 wide box centered on the origin and facing +Z gives 0.3.
        double x = direction.f_82479_ >= 0.0 ? box.f_82291_ : box.f_82288_;
        double z = direction.f_82481_ >= 0.0 ? box.f_82293_ : box.f_82290_;
        return (x - origin.f_82479_) * direction.f_82479_ + (z - origin.f_82481_) * direction.f_82481_;
    }

    // separating-axis test of the box against the rotated horizontal attack rectangle
    private static boolean intersectsAttackRectangle(
            AABB box, Vec3 sweepCenter, Vec3 forward, Vec3 right) {
        // Projects the center offset onto forward and right, then compares each against the
        // rectangle's half extent plus the box's half extents projected onto the same axis.
        double dx = (box.f_82288_ + box.f_82291_) * 0.5 - sweepCenter.f_82479_;
        double dz = (box.f_82290_ + box.f_82293_) * 0.5 - sweepCenter.f_82481_;
        double halfX = box.m_82362_() * 0.5;
        double halfZ = box.m_82385_() * 0.5;
        double longitudinal = Math.abs(dx * forward.f_82479_ + dz * forward.f_82481_);
        double lateral = Math.abs(dx * right.f_82479_ + dz * right.f_82481_);
        double longitudinalLimit = ATTACK_LENGTH * 0.5
                + halfX * Math.abs(forward.f_82479_)
                + halfZ * Math.abs(forward.f_82481_);
        double lateralLimit = ATTACK_HALF_WIDTH
                + halfX * Math.abs(right.f_82479_)
                + halfZ * Math.abs(right.f_82481_);
        return longitudinal <= longitudinalLimit && lateral <= lateralLimit;
    }

    /**
     * Public so the event handlers in ThunderousMomentumModifier can end a charge. It also resets
     * both the speed bonus and the wall-break slow.
     */
    public void clearCharge(Player player) {
        charges.remove(player);
        ThunderousMomentumModifier.clear(player);
        LanceWallBreak.clear(player);
    }

    /**
     * With no charge, only the momentum bonus is removed.
     */
    public void validateCharge(Player player) {
        Charge charge = charges.get(player);
        if (charge == null) {
            ThunderousMomentumModifier.clear(player);
            return;
        }
        // The stack is compared by reference, so swapping or replacing the held stack ends the
        // charge. So do death, a hand or dimension change, stopping use, or reaching the deadline.
        if (!player.m_6084_() || !player.m_6117_() || player.m_9236_().m_46472_() != charge.dimension
                || player.m_7655_() != charge.hand
                || player.m_21211_() != charge.stack || player.m_21120_(charge.hand) != charge.stack
                || player.m_9236_().m_46467_() >= charge.deadline) {
            clearCharge(player);
            return;
        }

        // If another interaction modifier on the tool becomes the active one, this charge ends.
        ToolStack tool = ToolStack.from(charge.stack);
        if (!ToolAttackUtil.canPerformAttack(tool)
                || !GeneralInteractionModifierHook.getActiveModifier(tool).getId().equals(getId())) {
            clearCharge(player);
            return;
        }

        // Only lance-tagged stacks with THUNDEROUS_MOMENTUM get the bonus. Its ramp is driven by
        // the ticks since the charge started.
        if (charge.stack.m_204117_(LANCES)
                && tool.getModifierLevel(ModifierRegistry.THUNDEROUS_MOMENTUM.getId()) > 0) {
            ThunderousMomentumModifier.update(
                    player, player.m_9236_().m_46467_() - charge.started);
        } else {
            ThunderousMomentumModifier.clear(player);
        }
    }

    /**
     * Clears the charge, then ends the player's use of the item.
     */
    private void finish(Player player) {
        clearCharge(player);
        player.m_5810_();
    }

    /**
     * Holds the state of one charge. The stack reference captured at start is what validateCharge
     * checks identity against.
     */
    private static final class Charge {
        final InteractionHand hand;
        final ItemStack stack;
        final long started;
        final ResourceKey<Level> dimension;
        final Set<UUID> targets = new HashSet<>();
        long deadline = Long.MAX_VALUE;
        double previousX;
        double previousZ;
        Charge(InteractionHand hand, Player player) {
            this.hand = hand; this.stack = player.m_21120_(hand); this.started = player.m_9236_().m_46467_();
            this.dimension = player.m_9236_().m_46472_();
            // Seeding the previous position means the first tick measures movement from where the
            // charge began.
            previousX = player.m_20185_(); previousZ = player.m_20189_();
        }
    }
}

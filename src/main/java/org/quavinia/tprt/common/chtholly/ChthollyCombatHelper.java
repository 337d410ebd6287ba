/*
 * Combat helpers for Tinkers' Construct tools: dealing the mod's pure damage type without
 * re-entering the same target, running extra tool attacks from a stack that may sit outside the
 * selected hotbar slot, finding the player behind a damage source, filtering hostile targets, and
 * parrying nearby projectiles. Thread-local state records while a pure hit or an off-slot attack
 * is running, so code reached during those hits can ask isDealingPureDamage or
 * isPerformingOffSlotAttack. Multipart pieces are first mapped to a living parent by
 * resolveLivingTarget, which dealPureDamage, isValidHostileTarget and the per-entity pure check
 * all use. parryIncomingProjectiles selects projectiles with isHostileIncomingProjectile, then
 * deflects or discards each one depending on isValuableOrIndestructibleProjectile.
 */
package org.quavinia.tprt.common.chtholly;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.registries.ModDamageSource;

import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public final class ChthollyCombatHelper {
    /**
     * Targets being hit by dealPureDamage on this thread right now; a UUID already present makes a
     * nested call for the same target return false instead of recursing.
     */
    private static final ThreadLocal<Set<UUID>> PURE_DAMAGE_TARGETS = ThreadLocal.withInitial(HashSet::new);
    /**
     * Nesting count of dealPureDamage calls on this thread; above zero means a pure hit is in
     * progress, and the outermost call removes both thread-locals when it ends.
     */
    private static final ThreadLocal<Integer> PURE_DAMAGE_DEPTH = ThreadLocal.withInitial(() -> 0);
    /**
     * True only while performOffSlotAttacks runs on this thread, so a nested call is refused and
     * code reached during the strikes can detect them.
     */
    private static final ThreadLocal<Boolean> OFF_SLOT_ATTACKING = ThreadLocal.withInitial(() -> false);

    private ChthollyCombatHelper() {
    }

    /**
     * True while any dealPureDamage call is active on this thread, whatever its target.
     */
    public static boolean isDealingPureDamage() {
        return PURE_DAMAGE_DEPTH.get() > 0;
    }

    /**
     * Narrower than the no-argument form: true only if the entity's own UUID, or that of the
     * living entity its part chain resolves to, is among the targets being hit now.
     */
    public static boolean isDealingPureDamage(@Nullable Entity entity) {
        if (PURE_DAMAGE_DEPTH.get() <= 0 || entity == null) {
            return false;
        } else {
            Set<UUID> set = PURE_DAMAGE_TARGETS.get();
            if (set.contains(entity.m_20148_())) {
                return true;
            }

            LivingEntity root = resolveLivingTarget(entity);
            return root != null && set.contains(root.m_20148_());
        }
    }

    public static boolean isPerformingOffSlotAttack() {
        return OFF_SLOT_ATTACKING.get();
    }

    // Walks up multipart parents (bounded) until a living entity is found.
    @Nullable
    public static LivingEntity resolveLivingTarget(@Nullable Entity entity) {
        Entity cursor = entity;

        // The cap of 5 steps keeps the walk finite even if parents loop, and a longer chain yields
        // null; an entity that is neither living nor a part ends the walk at once.
        for (int depth = 0; depth < 5 && cursor != null; depth++) {
            if (cursor instanceof LivingEntity living) {
                return living;
            }

            if (!(cursor instanceof PartEntity<?> part)) {
                break;
            }

            cursor = part.getParent();
        }

        return null;
    }

    /**
     * Zeroes f_19802_ on the entity and on every non-null part of a multipart entity, plus
     * f_20916_ on a living entity; this class calls it before each strike it makes.
     */
    public static void resetInvulnerableFrames(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }

        entity.f_19802_ = 0;
        if (entity instanceof LivingEntity living) {
            living.f_20916_ = 0;
        }

        if (entity.isMultipartEntity()) {
            PartEntity<?>[] parts = entity.getParts();
            if (parts != null) {
                for (PartEntity<?> part : parts) {
                    if (part != null) {
                        part.f_19802_ = 0;
                    }
                }
            }
        }
    }

    /**
     * Looks up the mod's pure damage type in the attacker level's registry and uses the attacker
     * as both the direct and the causing entity.
     */
    public static DamageSource createPureDamageSource(LivingEntity attacker) {
        return new DamageSource(attacker.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(ModDamageSource.TPRT_PURE_DAMAGE_TYPE), attacker, attacker);
    }

    /**
     * Returns false without acting when the amount is zero, negative, NaN or infinite, when the
     * target resolves to no living entity or fails either status check, or when the same target is
     * already being hit on this thread.
     */
    public static boolean dealPureDamage(LivingEntity attacker, @Nullable Entity rawTarget, float amount) {
        if (amount > 0.0F && Float.isFinite(amount)) {
            LivingEntity target = resolveLivingTarget(rawTarget);
            if (target != null && target.m_6084_() && !target.m_21224_()) {
                UUID targetId = target.m_20148_();
                Set<UUID> guardSet = PURE_DAMAGE_TARGETS.get();
                // add returns false for a UUID already in the set, which is what stops a recursive
                // hit on the same target.
                if (!guardSet.add(targetId)) {
                    return false;
                } else {
                    int prevDepth = PURE_DAMAGE_DEPTH.get();
                    PURE_DAMAGE_DEPTH.set(prevDepth + 1);

                    boolean result;
                    try {
                        // The counters are saved before the reset and put back after the hit, so
                        // the pure hit leaves them as other attacks would find them.
                        int prevInvuln = target.f_19802_;
                        int prevHurtTime = target.f_20916_;
                        resetInvulnerableFrames(target);
                        boolean hit = target.m_6469_(createPureDamageSource(attacker), amount);
                        // The saved counters are only restored if the target still passes both
                        // status checks after the hit.
                        if (target.m_6084_() && !target.m_21224_()) {
                            target.f_19802_ = prevInvuln;
                            target.f_20916_ = prevHurtTime;
                        }

                        result = hit;
                    } finally {
                        // Example: an outer call moves depth 0 to 1 and a nested call on another
                        // target moves it 1 to 2; the nested finally sets it back to 1 and keeps
                        // the set, while the outer finally sees prevDepth 0 and removes both
                        // thread-locals, even if the hit threw.
                        guardSet.remove(targetId);
                        if (prevDepth == 0) {
                            PURE_DAMAGE_DEPTH.remove();
                            PURE_DAMAGE_TARGETS.remove();
                        } else {
                            PURE_DAMAGE_DEPTH.set(prevDepth);
                        }

                    }

                    return result;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Makes up to strikeCount extra Tinkers' Construct attacks with weaponStack placed in the
     * selected hotbar slot, because the attack context is built for MAIN_HAND; returns true if any
     * strike landed. Returns false for a non-positive count, an empty or broken tool, a target
     * failing the check, a nested call, or a selected index outside the main list.
     */
    public static boolean performOffSlotAttacks(Player player, ItemStack weaponStack, IToolStackView weaponTool,
            LivingEntity target, int strikeCount, float minKnockback, @Nullable ChthollyCombatHelper.StrikeCallback afterEachStrike) {
        if (strikeCount > 0 && !weaponStack.m_41619_() && !weaponTool.isBroken() && target.m_6084_()) {
            if (OFF_SLOT_ATTACKING.get()) {
                return false;
            } else {
                Inventory inv = player.m_150109_();
                int selected = inv.f_35977_;
                if (selected >= 0 && selected < inv.f_35974_.size()) {
                    // -1: not found in inventory, -2: held in the offhand
                    int sourceSlot = -1;
                    // The exact stack instance is searched for, offhand first; sourceSlot stays -1
                    // when it is in neither place, and then the swap only fills the selected slot
                    // and the finally block puts the original stack back there.
                    if (inv.f_35976_.get(0) != weaponStack) {
                        for (int i = 0; i < inv.f_35974_.size(); i++) {
                            if (inv.f_35974_.get(i) == weaponStack) {
                                sourceSlot = i;
                                break;
                            }
                        }
                    } else {
                        sourceSlot = -2;
                    }

                    // Sprint state and velocity are captured before any strike and restored in
                    // finally; sprinting is only switched back on if it was on, never cleared.
                    boolean wasSprinting = player.m_20142_();
                    Vec3 prevVelocity = player.m_20184_();
                    ItemStack prevMain = inv.f_35974_.get(selected);
                    boolean needSwap = prevMain != weaponStack;
                    OFF_SLOT_ATTACKING.set(true);

                    boolean result;
                    try {
                        boolean anyHit = false;
                        // Example: selected slot 0 holds a sword and the weapon is in slot 4, so
                        // slot 0 gets the weapon and slot 4 the sword; with the weapon in the
                        // offhand, offhand and selected slot trade stacks instead.
                        if (needSwap) {
                            inv.f_35974_.set(selected, weaponStack);
                            if (sourceSlot == -2) {
                                inv.f_35976_.set(0, prevMain);
                            } else if (sourceSlot >= 0 && sourceSlot != selected) {
                                inv.f_35974_.set(sourceSlot, prevMain);
                            }
                        }

                        // The loop ends early once the target fails a check or the tool breaks, so
                        // fewer than strikeCount strikes may run; afterEachStrike gets the 0-based
                        // index of every strike attempted, hit or not.
                        for (int strike = 0; strike < strikeCount && target.m_6084_() && !target.m_21224_()
                                && !weaponTool.isBroken(); strike++) {
                            // Cleared before every strike, not just the first, so each strike
                            // starts from zeroed counters.
                            resetInvulnerableFrames(target);
                            float toolKnockback = ToolAttackUtil.getToolAttribute(weaponTool, player, Attributes.f_22282_, 0.0F);
                            // Base knockback is the larger of minKnockback and the tool's
                            // knockback attribute (default 0), with full cooldown and marked as an
                            // extra attack.
                            ToolAttackContext context = ToolAttackContext.attacker(player).target(target)
                                    .hand(InteractionHand.MAIN_HAND).toolAttributes(weaponTool)
                                    .baseKnockback(Math.max(minKnockback, toolKnockback)).cooldown(1.0F).extraAttack()
                                    .build();
                            if (ToolAttackUtil.performAttack(weaponTool, context)) {
                                anyHit = true;
                            }

                            if (afterEachStrike != null) {
                                afterEachStrike.onStrike(strike);
                            }
                        }

                        result = anyHit;
                    } finally {
                        // Undoes the swap in reverse: the weapon goes back to its source slot or
                        // offhand first, then the selected slot gets its original stack.
                        if (needSwap) {
                            if (sourceSlot == -2) {
                                inv.f_35976_.set(0, weaponStack);
                            } else if (sourceSlot >= 0 && sourceSlot != selected) {
                                inv.f_35974_.set(sourceSlot, weaponStack);
                            }

                            inv.f_35974_.set(selected, prevMain);
                        }

                        // remove instead of set(false); the initial value makes the next read
                        // false anyway.
                        OFF_SLOT_ATTACKING.remove();
                        if (wasSprinting) {
                            player.m_6858_(true);
                        }

                        player.m_20256_(prevVelocity);
                    }

                    return result;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Checks in order: direct entity as a player, causing entity as a player, the causer's owner
     * through OwnableEntity and then TraceableEntity, then the same two owner lookups on the
     * direct entity; null if none of these yields a Player.
     */
    @Nullable
    public static Player resolvePlayerAttacker(@Nullable DamageSource source) {
        if (source == null) {
            return null;
        } else {
            Entity direct = source.m_7640_();
            if (direct instanceof Player directPlayer) {
                return directPlayer;
            } else {
                Entity causer = source.m_7639_();
                if (causer instanceof Player causerPlayer) {
                    return causerPlayer;
                } else {
                    if (causer instanceof OwnableEntity ownable) {
                        Player owner = ownable.m_269323_() instanceof Player player ? player : null;
                        if (owner != null) {
                            return owner;
                        }
                    }

                    if (causer instanceof TraceableEntity traceable) {
                        Player owner = traceable.m_19749_() instanceof Player player ? player : null;
                        if (owner != null) {
                            return owner;
                        }
                    }

                    if (direct instanceof OwnableEntity directOwnable) {
                        Player directOwner = directOwnable.m_269323_() instanceof Player player ? player : null;
                        if (directOwner != null) {
                            return directOwner;
                        }
                    }

                    if (direct instanceof TraceableEntity directTraceable) {
                        Player directOwner = directTraceable.m_19749_() instanceof Player player ? player : null;
                        if (directOwner != null) {
                            return directOwner;
                        }
                    }

                    return null;
                }
            }
        }
    }

    /**
     * Rejects a candidate that resolves to nothing, is the attacker, fails the status checks,
     * passes m_5833_, is an armor stand, or is related to the attacker by m_7307_ or m_20365_; a
     * player attacker is also refused a player that m_7099_ rules out.
     */
    public static boolean isValidHostileTarget(LivingEntity attacker, @Nullable Entity rawCandidate) {
        LivingEntity candidate = resolveLivingTarget(rawCandidate);
        if (candidate != null && candidate != attacker && candidate.m_6084_() && !candidate.m_21224_()) {
            if (!candidate.m_5833_() && !(candidate instanceof ArmorStand)) {
                if (!attacker.m_7307_(candidate) && !attacker.m_20365_(candidate)) {
                    if (attacker instanceof Player atkPlayer && candidate instanceof Player targetPlayer && !atkPlayer.m_7099_(targetPlayer)) {
                        return false;
                    } else {
                        if (candidate instanceof OwnableEntity ownable) {
                            // An owned entity with no owner UUID skips every owner check and stays
                            // a valid target; otherwise it is rejected when owned by the attacker
                            // or when its owner fails the same alliance and player checks.
                            UUID ownerId = ownable.m_21805_();
                            if (ownerId != null) {
                                if (attacker.m_20148_().equals(ownerId)) {
                                    return false;
                                }

                                Entity owner = ownable.m_269323_();
                                if (owner != null) {
                                    if (attacker.m_7307_(owner)) {
                                        return false;
                                    }

                                    if (attacker instanceof Player ownableAttackerPlayer && owner instanceof Player ownerPlayer
                                            && !ownableAttackerPlayer.m_7099_(ownerPlayer)) {
                                        return false;
                                    }
                                }
                            }
                        }

                        // Traceable candidates get the same owner checks, and the owner being the
                        // attacker itself also rejects them.
                        if (candidate instanceof TraceableEntity traceable) {
                            Entity owner = traceable.m_19749_();
                            if (owner != null) {
                                if (owner == attacker || attacker.m_7307_(owner)) {
                                    return false;
                                }

                                if (attacker instanceof Player traceableAttackerPlayer && owner instanceof Player ownerPlayer
                                        && !traceableAttackerPlayer.m_7099_(ownerPlayer)) {
                                    return false;
                                }
                            }
                        }

                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Scans the player's box grown by radius on all sides, puts three particle bursts at each
     * match's mid-height, then deflects valuable projectiles and discards the rest; the count
     * includes both, and the two sounds play once per call when it is above zero.
     */
    public static int parryIncomingProjectiles(ServerLevel serverLevel, Player player, double radius) {
        AABB box = player.m_20191_().m_82400_(radius);
        List<Projectile> projectiles = serverLevel.m_6443_(Projectile.class, box,
                candidate -> isHostileIncomingProjectile(player, candidate));
        if (projectiles.isEmpty()) {
            return 0;
        } else {
            int parried = 0;

            for (Projectile proj : projectiles) {
                double px = proj.m_20185_();
                double py = proj.m_20186_() + proj.m_20206_() * 0.5;
                double pz = proj.m_20189_();
                serverLevel.m_8767_(ParticleTypes.f_123766_, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_123745_, px, py, pz, 6, 0.15, 0.15, 0.15, 0.03);
                serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 4, 0.1, 0.1, 0.1, 0.02);
                if (isValuableOrIndestructibleProjectile(proj)) {
                    // Deflect instead of destroying so the item is not lost
                    Vec3 away = proj.m_20182_().m_82546_(player.m_146892_());
                    // Pushes the projectile away from the player's eye at length 0.45; if it is
                    // almost at the eye point (squared distance at most 0.0001), its own motion is
                    // reversed and scaled by 0.35 instead, and the y component is raised to at
                    // least 0.1.
                    Vec3 bounce = away.m_82556_() > 0.0001 ? away.m_82541_().m_82490_(0.45)
                            : proj.m_20184_().m_82490_(-0.35);
                    proj.m_20334_(bounce.f_82479_, Math.max(0.1, bounce.f_82480_), bounce.f_82481_);
                    proj.f_19864_ = true;
                } else {
                    proj.m_146870_();
                }

                parried++;
            }

            if (parried > 0) {
                serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        SoundEvents.f_12346_, SoundSource.PLAYERS, 0.75F, 1.45F);
                serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 1.35F);
            }

            return parried;
        }
    }

    /**
     * Excludes, in order, projectiles failing m_6084_ or passing m_20096_, fishing hooks, ender
     * pearls and experience bottles, hook-like class names, and projectiles whose owner is the
     * player or protected from the player; ownerless ones count unless valuable.
     */
    private static boolean isHostileIncomingProjectile(Player player, Projectile proj) {
        if (proj != null && proj.m_6084_() && !proj.m_20096_()) {
            if (proj instanceof FishingHook || proj instanceof ThrownEnderpearl || proj instanceof ThrownExperienceBottle) {
                return false;
            } else {
                // Case-sensitive substring match on the fully qualified class name, which is why
                // both YoYo and Yoyo are listed; it applies to any mod's classes.
                String projClass = proj.getClass().getName();
                if (projClass.contains("YoYo") || projClass.contains("Yoyo") || projClass.contains("Hook")
                        || projClass.contains("Grapple") || projClass.contains("Bobber")) {
                    return false;
                } else {
                    Entity owner = proj.m_19749_();
                    if (owner == null) {
                        if (isValuableOrIndestructibleProjectile(proj)) {
                            return false;
                        }
                    } else {
                        if (owner == player || player.m_7307_(owner)) {
                            return false;
                        }

                        if (owner instanceof Player otherPlayer && !player.m_7099_(otherPlayer)) {
                            return false;
                        }

                        if (owner instanceof OwnableEntity ownable) {
                            if (player.m_20148_().equals(ownable.m_21805_())) {
                                return false;
                            }

                            if (ownable.m_269323_() instanceof Player ownerPlayer && !player.m_7099_(ownerPlayer)) {
                                return false;
                            }
                        }

                        if (owner instanceof TraceableEntity traceable) {
                            Entity rootOwner = traceable.m_19749_();
                            if (rootOwner == player) {
                                return false;
                            }

                            if (rootOwner instanceof Player ownerPlayer && !player.m_7099_(ownerPlayer)) {
                                return false;
                            }
                        }
                    }

                    // The projectile must move toward the player's eye: with motion (1,0,0) and
                    // toPlayer (3,0,0) the dot product 3 exceeds 0.05, while motion (-1,0,0) gives
                    // -3 and is ignored. toPlayer is not normalized, so the threshold shrinks in
                    // effect as distance grows.
                    Vec3 toPlayer = player.m_146892_().m_82546_(proj.m_20182_());
                    Vec3 motion = proj.m_20184_();
                    return !(motion.m_82556_() < 0.0001) && motion.m_82526_(toPlayer) > 0.05;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * True for tridents, arrows with Pickup.ALLOWED shot by a player, item-supplying projectiles
     * whose item is non-empty and either passes m_41763_ or is an IModifiable tool, and any class
     * name containing one of the listed substrings.
     */
    private static boolean isValuableOrIndestructibleProjectile(Projectile proj) {
        if (proj instanceof ThrownTrident) {
            return true;
        } else {
            if (proj instanceof AbstractArrow arrow) {
                if (arrow.f_36705_ == AbstractArrow.Pickup.ALLOWED && proj.m_19749_() instanceof Player) {
                    return true;
                }
            }

            if (proj instanceof ItemSupplier supplier) {
                ItemStack item = supplier.m_7846_();
                if (!item.m_41619_() && (item.m_41763_() || item.m_41720_() instanceof IModifiable)) {
                    return true;
                }
            }

            String className = proj.getClass().getName();
            return className.contains("Trident") || className.contains("Javelin") || className.contains("Boomerang")
                    || className.contains("Returning") || className.contains("Shuriken")
                    || className.contains("ThrowingAxe") || className.contains("Spear");
        }
    }

    /**
     * Called after each strike performOffSlotAttacks attempts, with its 0-based index, whether it
     * landed or not.
     */
    @FunctionalInterface
    public interface StrikeCallback {
        void onStrike(int strikeIndex);
    }
}

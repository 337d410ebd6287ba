/*
 * Adds a ranged-tool modifier that keeps each player's stored hover arrows and waymarks on the
 * server, in a concurrent map keyed by the player's UUID. The launch hook tags the projectile,
 * stores an estimated damage and adds pierce. Under the m_6144_ condition it can swallow the
 * projectile into the hover store; otherwise it may leap the shooter back from nearby hostiles.
 * The hit hooks release stored arrows as pure damage, trigger sword strikes and leave waymarks.
 * Recall happens at a count threshold, when a mark expires, or on a left click, and repairs the
 * bow and refills hover arrows. Each path prunes expired entries before it reads the state.
 */
package org.quavinia.tprt.Modifiers.re;

import com.ssakura49.sakuratinker.core.library.tools.modifier.hooks.STHooks;
import com.ssakura49.sakuratinker.core.library.tools.modifier.hooks.click.LeftClickModifierHook;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.Tprt;
import org.quavinia.tprt.common.chtholly.ChthollyCombatHelper;
import org.quavinia.tprt.common.chtholly.ChthollySyncData;
import org.quavinia.tprt.hooks.TprtHooks;
import org.quavinia.tprt.registries.ModifierIds;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.GeneralInteractionModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InteractionSource;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileLaunchModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.helper.ToolDamageUtil;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ModifierNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;
import slimeknights.tconstruct.tools.entity.ThrownTool;

/**
 * Implements both left-click hook interfaces and registers under both the STHooks and TprtHooks
 * keys, so a left click reported by either registry reaches the same manual recall.
 */
public class even_as_the_sun_sets extends NoLevelsModifier
        implements ProjectileLaunchModifierHook, ProjectileHitModifierHook, GeneralInteractionModifierHook, LeftClickModifierHook, org.quavinia.tprt.hooks.LeftClickModifierHook, InventoryTickModifierHook, TooltipModifierHook {

    public static final int MAX_HOVER_ARROWS = 8;
    /**
     * Hover arrows last 300 ticks, and every new capture pushes all stored arrows back to a full
     * 300.
     */
    public static final int HOVER_DURATION_TICKS = 20 * 15;
    public static final double MIN_HOVER_CAPTURE_SPEED = 1.2D;
    public static final double GUARD_RADIUS = 4.0D;
    public static final int GUARD_INTERVAL_TICKS = 10;
    public static final float GUARD_KNOCKBACK = 0.85F;
    public static final int BONUS_PIERCE_LEVEL = 3;
    /**
     * Sword strikes are min(3, 1 + released / 3); for example 0 released gives 1 strike, 3 give 2,
     * and 6 or 8 give 3.
     */
    public static final int ARROWS_PER_EXTRA_SWORD = 3;
    public static final int MAX_SWORD_STRIKES = 3;
    public static final double LEAP_THREAT_RADIUS = 6.0D;
    public static final double LEAP_BACK_SPEED = 0.78D;
    public static final double LEAP_UP_SPEED = 0.44D;
    public static final int MAX_WAYMARKS = 8;
    /**
     * Once a hit or guard leaves the waymark list at 6 or more, a recall fires at once instead of
     * waiting for a click or expiry.
     */
    public static final int AUTO_RECALL_THRESHOLD = 6;
    /**
     * Waymarks expire 240 ticks after they are placed, and the first expired mark causes a recall
     * of the whole list.
     */
    public static final int WAYMARK_DURATION_TICKS = 20 * 12;
    /**
     * Recall pierce damage is max(2, mark damage × 0.85); a mark worth 10 deals 8.5, and a mark
     * worth 1 still deals 2.
     */
    public static final float RECALL_DAMAGE_RATIO = 0.85F;
    public static final double RECALL_CORRIDOR_WIDTH = 1.85D;
    /**
     * Waymarks farther than 96 blocks from the player are consumed by a recall without damaging
     * anything, and are not drawn as ambient particles.
     */
    public static final double MAX_RECALL_CORRIDOR_DISTANCE = 96.0D;
    public static final double RECALL_PULL_STRENGTH = 0.45D;
    public static final int RECALL_DURABILITY_REPAIR = 2;
    /**
     * Refill is min(4, (combat marks + 1) / 2) in integer math: 1 mark gives 1, 3 give 2, 8 give
     * 4.
     */
    public static final int MAX_REFILL_HOVER = 4;
    /**
     * The launch hook is registered under three projectile hook keys, so this flag stops the same
     * projectile from being handled twice.
     */
    private static final String TAG_LAUNCH_PROCESSED = "tprt:sun_sets_launch_processed";
    /**
     * Marks a projectile swallowed into the hover store; the join-level listener cancels it, and
     * both hit hooks ignore it.
     */
    private static final String TAG_CAPTURED_HOVER = "tprt:sun_sets_captured_hover";
    /**
     * Damage estimated at launch; reading it back gives 0 when the tag is absent, which makes the
     * hit hooks estimate again.
     */
    private static final String TAG_ESTIMATED_DAMAGE = "tprt:sun_sets_est_dmg";
    /**
     * A projectile with added pierce can hit several entities, and each hit calls the hook; this
     * flag lets only the first hit release the hover volley.
     */
    private static final String TAG_VOLLEY_UNLEASHED = "tprt:sun_sets_volley_unleashed";
    
    public static final ResourceLocation SYNC_HOVER_COUNT = Tprt.getResource("ss_hover_count");
    public static final ResourceLocation SYNC_HOVER_SEC = Tprt.getResource("ss_hover_sec");
    public static final ResourceLocation SYNC_WAYMARK_COUNT = Tprt.getResource("ss_waymark_count");
    public static final ResourceLocation SYNC_WAYMARK_SEC = Tprt.getResource("ss_waymark_sec");
    public static final ResourceLocation SYNC_LINKED_SWORD = Tprt.getResource("ss_linked_sword");

    /**
     * Damage is fixed at capture, but expireTick stays mutable because each later capture raises
     * it.
     */
    private static final class HoverArrow {
        final float damage;
        long expireTick;

        HoverArrow(float damage, long expireTick) {
            this.damage = damage;
            this.expireTick = expireTick;
        }
    }

    /**
     * Stores the dimension key so that recall and particles skip marks from other dimensions.
     * hitEntity makes the mark count as a combat mark at recall even when its line hits nothing.
     */
    private static final class Waymark {
        final ResourceKey<Level> dimension;
        final Vec3 pos;
        final float damage;
        final boolean hitEntity;
        long expireTick;

        Waymark(ResourceKey<Level> dimension, Vec3 pos, float damage, boolean hitEntity, long expireTick) {
            this.dimension = dimension;
            this.pos = pos;
            this.damage = damage;
            this.hitEntity = hitEntity;
            this.expireTick = expireTick;
        }
    }

    /**
     * lastRecallTick starts at -20 so a recall at game time 0 passes the 3-tick cooldown (0 -
     * (-20) = 20). lastCaptureTick and lastTickGameTime start at Long.MIN_VALUE so they never
     * match a real game time at first.
     */
    private static final class ArcherState {
        final List<HoverArrow> hoverArrows = new ArrayList<>();
        final List<Waymark> waymarks = new ArrayList<>();
        long lastRecallTick = -20L;
        long lastCaptureTick = Long.MIN_VALUE;
        long lastTickGameTime = Long.MIN_VALUE;
    }

    /**
     * Launch and hit hooks create entries lazily with computeIfAbsent. The click and tick paths
     * only read them, and logout, death and clearServerState remove them.
     */
    private static final Map<UUID, ArcherState> ARCHER_STATES = new ConcurrentHashMap<>();

    static {
        // Join handling runs at highest priority so a captured projectile is cancelled before
        // normal-priority listeners see it. Death handling runs at lowest priority and skips
        // cancelled deaths, so state survives if another listener keeps the player alive.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, EntityJoinLevelEvent.class, even_as_the_sun_sets::onEntityJoinLevel);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, even_as_the_sun_sets::onPlayerLogout);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, even_as_the_sun_sets::onPlayerDeath);
    }

    /**
     * Drops the hover arrows and waymarks of every player at once.
     */
    public static void clearServerState() {
        ARCHER_STATES.clear();
    }

    /**
     * Removing the entry on logout stops stale arrows or marks from carrying over when the same
     * UUID returns.
     */
    private static void onPlayerLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            ARCHER_STATES.remove(event.getEntity().m_20148_());
        }
    }

    private static void onPlayerDeath(final LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player && !player.m_9236_().f_46443_ && !event.isCanceled()) {
            ARCHER_STATES.remove(player.m_20148_());
        }
    }

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(
                this,
                ModifierHooks.PROJECTILE_LAUNCH,
                ModifierHooks.PROJECTILE_SHOT,
                ModifierHooks.PROJECTILE_THROWN,
                ModifierHooks.PROJECTILE_HIT,
                ModifierHooks.GENERAL_INTERACT,
                STHooks.LEFT_CLICK,
                TprtHooks.LEFT_CLICK,
                ModifierHooks.INVENTORY_TICK,
                ModifierHooks.TOOLTIP
        );
    }

    @Override
    public void onProjectileLaunch(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull LivingEntity shooter, @NotNull Projectile projectile, @Nullable AbstractArrow arrow, @NotNull ModDataNBT persistentData, boolean primary) {
        // The shooter must be a Player and pass the level flag check; the flag is then set before
        // any other work, so a second hook call for this projectile returns here.
        if (shooter.m_9236_().f_46443_ || !(shooter instanceof Player player)) return;
        if (projectile.getPersistentData().m_128471_(TAG_LAUNCH_PROCESSED)) return;
        projectile.getPersistentData().m_128379_(TAG_LAUNCH_PROCESSED, true);

        // Speed is read now, before any capture zeroes the velocity, because the hover gate
        // compares it with 1.2.
        double launchSpeed = projectile.m_20184_().m_82553_();
        float estimatedDamage = estimateProjectileDamage(tool, projectile, arrow);
        projectile.getPersistentData().m_128350_(TAG_ESTIMATED_DAMAGE, estimatedDamage);

        if (arrow != null) {
            // Pierce is clamped to 0..127 so the byte cast cannot wrap; for example 126 + 3 gives
            // 127, and a negative level becomes 0 + 3.
            int newPierce = Math.min(127, Math.max(0, arrow.m_36796_()) + BONUS_PIERCE_LEVEL);
            arrow.m_36767_((byte) newPierce);
        }

        ArcherState state = ARCHER_STATES.computeIfAbsent(player.m_20148_(), id -> new ArcherState());
        long now = player.m_9236_().m_46467_();
        // Pruning before the capacity check lets expired hover arrows free slots for this capture.
        pruneExpired(player, tool, state, now);

        // 蹲下 + 高速箭 → 存入蓄能环绕（最多8把）
        if (player.m_6144_() && launchSpeed >= MIN_HOVER_CAPTURE_SPEED && !(projectile instanceof ThrownTool)) {
            // Only a primary projectile fired in a tick with no capture yet can be stored; extra
            // projectiles from the same shot are non-primary.
            boolean isPrimaryShot = primary && state.lastCaptureTick != now;
            if (isPrimaryShot && state.hoverArrows.size() < MAX_HOVER_ARROWS) {
                state.hoverArrows.add(new HoverArrow(estimatedDamage, now + HOVER_DURATION_TICKS));
                // Every stored arrow gets at least now + 300; one with 100 ticks left jumps back
                // to 300.
                for (HoverArrow ha : state.hoverArrows) {
                    ha.expireTick = Math.max(ha.expireTick, now + HOVER_DURATION_TICKS);
                }
                // Recording the tick lets the branch below swallow the other projectiles launched
                // in the same tick.
                state.lastCaptureTick = now;
                projectile.getPersistentData().m_128379_(TAG_CAPTURED_HOVER, true);
                // The projectile is tagged and stopped here; onEntityJoinLevel then cancels and
                // discards it, so it never flies.
                projectile.m_20256_(Vec3.f_82478_);

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    spawnHoverStoreParticles(serverLevel, player, state.hoverArrows.size());
                }
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.15F + 0.06F * state.hoverArrows.size());
                player.m_5661_(
                        Component.m_237110_("message.tprt.sun_sets.hover_stored", state.hoverArrows.size(), MAX_HOVER_ARROWS),
                        true
                );
                // A successful capture skips the leap check below.
                return;
            }
            // 同一刻已存入过（多重射击的附带箭）→ 一并吞下，不单独存入
            if (state.lastCaptureTick == now) {
                // If the store was full (8) and no capture happened this tick, execution skips
                // this branch, so the arrow flies normally and the leap check still runs.
                projectile.getPersistentData().m_128379_(TAG_CAPTURED_HOVER, true);
                projectile.m_20256_(Vec3.f_82478_);
                return;
            }
        }

        // The leap needs a primary shot, a false result from m_20096_, and a hostile within 6
        // blocks (see isHostileToPlayer).
        if (primary && !player.m_20096_() && hasNearbyHostile(player, LEAP_THREAT_RADIUS)) {
            Vec3 look = player.m_20154_();
            // Horizontal opposite of the look vector. When looking almost straight up or down it
            // stays near zero and is not normalized, so the leap is almost purely vertical.
            Vec3 horizBack = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
            if (horizBack.m_82556_() > 1.0E-4D) horizBack = horizBack.m_82541_().m_82490_(LEAP_BACK_SPEED);
            Vec3 curVel = player.m_20184_();
            // Vertical speed keeps whichever is larger, the current speed or 0.44, so the leap
            // never slows an ongoing rise.
            player.m_20334_(horizBack.f_82479_, Math.max(curVel.f_82480_, LEAP_UP_SPEED), horizBack.f_82481_);
            player.f_19864_ = true;
            player.m_183634_();
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), 12, 0.35D, 0.15D, 0.35D, 0.06D);
                serverLevel.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), 8, 0.3D, 0.15D, 0.3D, 0.04D);
            }
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11893_, SoundSource.PLAYERS, 0.55F, 1.65F);
        }
    }

    /**
     * Server-side only: cancelling the join and discarding the projectile means a captured shot
     * never exists in the world.
     */
    private static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (event.getLevel().f_46443_) return;
        if (entity instanceof Projectile projectile && projectile.getPersistentData().m_128471_(TAG_CAPTURED_HOVER)) {
            event.setCanceled(true);
            projectile.m_146870_();
        }
    }

    @Override
    public boolean onProjectileHitEntity(@NotNull ModifierNBT modifiers, @NotNull ModDataNBT persistentData, @NotNull ModifierEntry modifier, @NotNull Projectile projectile, @NotNull EntityHitResult hit, @Nullable LivingEntity attacker, @Nullable LivingEntity rawTarget, boolean notBlocked) {
        // Needs both entities and a Player attacker on a ServerLevel; every early exit returns
        // false, which does not cancel the hit.
        if (attacker == null || rawTarget == null || attacker.m_9236_().f_46443_) return false;
        if (!(attacker instanceof Player player) || !(player.m_9236_() instanceof ServerLevel serverLevel)) return false;
        // Captured projectiles apply no effects. False never cancels the hit (true would).
        if (projectile.getPersistentData().m_128471_(TAG_CAPTURED_HOVER)) return false;
        // The helper may map the raw target to a different living entity; a null or non-hostile
        // result ends the hook with no effect.
        LivingEntity target = ChthollyCombatHelper.resolveLivingTarget(rawTarget);
        if (target == null || !ChthollyCombatHelper.isValidHostileTarget(player, target)) return false;

        ArcherState state = ARCHER_STATES.computeIfAbsent(player.m_20148_(), id -> new ArcherState());
        long now = serverLevel.m_46467_();
        // The hit hook receives no tool view, so the bow is found again from hands and hotbar; it
        // may be null, and every later use handles that.
        ToolStack heldBow = findPlayerBow(player);
        pruneExpired(player, heldBow, state, now);

        // Prefers the damage stored at launch; on 0 or below it estimates from the bow now,
        // falling back to 8 when no bow is found.
        float baseArrowDamage = projectile.getPersistentData().m_128457_(TAG_ESTIMATED_DAMAGE);
        if (baseArrowDamage <= 0.0F) {
            baseArrowDamage = estimateProjectileDamage(heldBow, projectile, projectile instanceof AbstractArrow abstractArrow ? abstractArrow : null);
        }

        // 环绕齐射：每个hover箭生成独立射线，伤害+箭矢维度
        int unleashedCount = 0;
        // The flag is read before it is set, so a piercing arrow's second hit sees it and skips
        // both branches.
        boolean alreadyUnleashed = projectile.getPersistentData().m_128471_(TAG_VOLLEY_UNLEASHED);
        if (!alreadyUnleashed && !state.hoverArrows.isEmpty()) {
            projectile.getPersistentData().m_128379_(TAG_VOLLEY_UNLEASHED, true);
            // The list is copied and cleared before any damage, so a guard or recall triggered
            // during the volley cannot reuse these arrows.
            List<HoverArrow> toUnleash = new ArrayList<>(state.hoverArrows);
            state.hoverArrows.clear();
            unleashedCount = toUnleash.size();
            for (int i = 0; i < unleashedCount; i++) {
                HoverArrow ha = toUnleash.get(i);
                // 从环绕位置生成射线
                Vec3 startPos = getHoverOrbitPosition(player, i, unleashedCount, now);
                // Each beam aims at 55% of the target's height, and each arrow deals its own
                // stored damage while the target is still alive.
                Vec3 endPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
                spawnStreamLineParticles(serverLevel, startPos, endPos, i % 2 == 0);
                // 箭矢维度伤害
                if (target.m_6084_()) ChthollyCombatHelper.dealPureDamage(player, target, ha.damage);
                // 每根环绕箭留下承印
                Vec3 behindPos = computeBehindWaymarkPos(startPos, target, i, unleashedCount);
                // Each released arrow leaves a mark spread around the target. With 8 released, the
                // arrow's own mark below evicts the oldest through the cap of 8, and the list of 8
                // then meets the recall threshold.
                addWaymark(state, serverLevel.m_46472_(), behindPos, ha.damage, true, now);
            }
            serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12516_, SoundSource.PLAYERS, 0.95F, 1.45F);
        } else if (!alreadyUnleashed) {
            // Set even when nothing was stored, so hover arrows captured after this hit cannot be
            // released by a later hit of the same arrow.
            projectile.getPersistentData().m_128379_(TAG_VOLLEY_UNLEASHED, true);
        }

        // 剑仪维度：每3根齐射箭追加1次，上限3次
        int swordStrikes = Math.min(MAX_SWORD_STRIKES, 1 + (unleashedCount / ARROWS_PER_EXTRA_SWORD));
        // A strike still happens with zero hover arrows, since the formula always yields at least
        // 1.
        triggerRemoteSwordStrikes(serverLevel, player, heldBow, target, swordStrikes, baseArrowDamage);

        // 在目标背后为本箭留下承印
        Vec3 behindTarget = computeBehindWaymarkPos(player.m_146892_(), target, 0, 1);
        // The arrow's own mark uses index 0 of 1, which gives no angular spread; it lands about
        // 2.2 blocks or more beyond the target, on the far side from the player.
        addWaymark(state, serverLevel.m_46472_(), behindTarget, baseArrowDamage, true, now);

        // Runs after both marks are added, so the arrow's own mark is included in the recall.
        if (state.waymarks.size() >= AUTO_RECALL_THRESHOLD) {
            triggerWaymarkRecall(serverLevel, player, heldBow, state, now);
        }
        return false;
    }

    @Override
    public boolean onProjectileHitsBlock(@NotNull ModifierNBT modifiers, @NotNull ModDataNBT persistentData, @NotNull ModifierEntry modifier, @NotNull Projectile projectile, @NotNull BlockHitResult hit, @Nullable LivingEntity attacker) {
        // Block hits only place a mark; they never release hover arrows or trigger strikes.
        if (attacker == null || attacker.m_9236_().f_46443_ || !(attacker instanceof Player player)) return false;
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return false;
        if (projectile.getPersistentData().m_128471_(TAG_CAPTURED_HOVER)) return false;

        ArcherState state = ARCHER_STATES.computeIfAbsent(player.m_20148_(), id -> new ArcherState());
        long now = serverLevel.m_46467_();
        ToolStack heldBow = findPlayerBow(player);
        pruneExpired(player, heldBow, state, now);

        float baseArrowDamage = projectile.getPersistentData().m_128457_(TAG_ESTIMATED_DAMAGE);
        if (baseArrowDamage <= 0.0F) {
            baseArrowDamage = estimateProjectileDamage(heldBow, projectile, projectile instanceof AbstractArrow abstractArrow ? abstractArrow : null);
        }

        // The mark is lifted 0.35 above the hit point and stored with hitEntity false, so it
        // counts toward repair and refill only if its recall line catches an enemy.
        Vec3 hitPos = hit.m_82450_().m_82520_(0.0D, 0.35D, 0.0D);
        addWaymark(state, serverLevel.m_46472_(), hitPos, baseArrowDamage, false, now);
        if (state.waymarks.size() >= AUTO_RECALL_THRESHOLD) {
            triggerWaymarkRecall(serverLevel, player, heldBow, state, now);
        }
        return false;
    }

    @Override
    public @NotNull InteractionResult onToolUse(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Player player, @NotNull InteractionHand hand, @NotNull InteractionSource source) {
        // Only the LEFT_CLICK source on a ServerLevel triggers a recall; SUCCESS is returned only
        // when there were marks to recall.
        if (source != InteractionSource.LEFT_CLICK || player.m_9236_().f_46443_ || !(player.m_9236_() instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
        ArcherState state = ARCHER_STATES.get(player.m_20148_());
        if (state == null || state.waymarks.isEmpty()) return InteractionResult.PASS;
        triggerWaymarkRecall(serverLevel, player, tool, state, serverLevel.m_46467_());
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onLeftClickEmpty(IToolStackView tool, ModifierEntry entry, Player player, Level level, EquipmentSlot equipmentSlot) {
        tryManualRecall(tool, player, level);
    }

    @Override
    public void onLeftClickBlock(IToolStackView tool, ModifierEntry entry, Player player, Level level, EquipmentSlot equipmentSlot, BlockState state, BlockPos pos) {
        tryManualRecall(tool, player, level);
    }

    /**
     * Left-clicking an entity also recalls, alongside whatever attack the click makes.
     */
    public void onLeftClickEntity(IToolStackView tool, ModifierEntry entry, Player player, Level level, EquipmentSlot equipmentSlot, Entity target) {
        tryManualRecall(tool, player, level);
    }

    /**
     * Uses get rather than computeIfAbsent, so clicking without stored state creates no map entry.
     */
    private static void tryManualRecall(IToolStackView tool, Player player, Level level) {
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) return;
        ArcherState state = ARCHER_STATES.get(player.m_20148_());
        if (state == null || state.waymarks.isEmpty()) return;
        triggerWaymarkRecall(serverLevel, player, tool, state, serverLevel.m_46467_());
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level level, @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (level.f_46443_ || !(holder instanceof Player player) || !(level instanceof ServerLevel serverLevel)) return;
        // Runs for the selected stack, the stack held in the m_21206_ slot, or any of slots 0 to
        // 8.
        boolean inHotbarOrOffhand = isSelected || player.m_21206_() == stack || itemSlot >= 0 && itemSlot <= 8;
        if (!inHotbarOrOffhand) return;
        // If the ticking stack is ranged it acts as the bow; otherwise a modified bow is searched
        // for, and the ticking tool is used when none is found.
        IToolStackView primaryBow = stack.m_204117_(TinkerTags.Items.RANGED) ? tool : findPlayerBow(player);
        tickArcherState(serverLevel, player, primaryBow != null ? primaryBow : tool);
    }

    /**
     * Ticks only players who have pending arrows or marks, finding the bow on its own instead of
     * needing a ticking stack.
     */
    public static void tickArcherStateIfPresent(ServerLevel serverLevel, Player player) {
        ArcherState state = ARCHER_STATES.get(player.m_20148_());
        if (state == null || (state.hoverArrows.isEmpty() && state.waymarks.isEmpty())) return;
        tickArcherState(serverLevel, player, findPlayerBow(player));
    }

    private static void tickArcherState(ServerLevel serverLevel, Player player, @Nullable IToolStackView primaryBow) {
        ArcherState state = ARCHER_STATES.get(player.m_20148_());
        if (state == null) return;
        long now = serverLevel.m_46467_();
        // Several qualifying stacks can tick the same player in one game tick; this guard makes
        // the guard strike and particles run once per tick.
        if (state.lastTickGameTime == now) return;
        state.lastTickGameTime = now;
        pruneExpired(player, primaryBow, state, now);

        // The guard fires only on game times divisible by 10 and only while a hover arrow is
        // stored, so it spends at most one arrow per 10 ticks.
        if (!state.hoverArrows.isEmpty() && now % GUARD_INTERVAL_TICKS == 0L) {
            LivingEntity rusher = findNearestHostile(player, GUARD_RADIUS);
            if (rusher != null) {
                // 移除最末环绕箭以换取自动迎击（仅隔10刻触发一次）
                HoverArrow guardArrow = state.hoverArrows.remove(state.hoverArrows.size() - 1);
                // 射线从环绕位置发射
                Vec3 startPos = getHoverOrbitPosition(player, 0, 1, now);
                // The beam starts from orbit slot 0 of 1 whichever arrow was spent, since the
                // removed arrow no longer has a slot.
                Vec3 endPos = rusher.m_20182_().m_82520_(0.0D, rusher.m_20206_() * 0.55D, 0.0D);
                spawnStreamLineParticles(serverLevel, startPos, endPos, true);
                ChthollyCombatHelper.dealPureDamage(player, rusher, guardArrow.damage);
                // If the player and the rusher share a position, the zero vector cannot be
                // normalized and the knockback is skipped; the damage and waymark still apply.
                Vec3 pushDir = rusher.m_20182_().m_82546_(player.m_20182_());
                if (pushDir.m_82556_() > 1.0E-4D) {
                    pushDir = pushDir.m_82541_();
                    rusher.m_147240_(GUARD_KNOCKBACK, -pushDir.f_82479_, -pushDir.f_82481_);
                }
                Vec3 behindPos = computeBehindWaymarkPos(startPos, rusher, 0, 1);
                addWaymark(state, serverLevel.m_46472_(), behindPos, guardArrow.damage, true, now);
                serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11687_, SoundSource.PLAYERS, 0.8F, 1.45F);
                // The guard's mark can push the list to the threshold, so a guard can start a full
                // recall.
                if (state.waymarks.size() >= AUTO_RECALL_THRESHOLD) {
                    triggerWaymarkRecall(serverLevel, player, primaryBow, state, now);
                }
            }
        }

        // Ambient particles are drawn every 5 game ticks.
        if (now % 5L == 0L) renderAmbientParticles(serverLevel, player, state, now);
    }

    private static void triggerRemoteSwordStrikes(ServerLevel serverLevel, Player player,
                                                  @Nullable IToolStackView heldBow,
                                                  LivingEntity target, int strikeCount, float arrowDamage) {
        // Skips while the helper reports an off-slot attack in progress, and when the target is no
        // longer alive.
        if (ChthollyCombatHelper.isPerformingOffSlotAttack() || !target.m_6084_()) return;

        // 优先用匠魂近战武器进行副槽攻击
        ItemStack linkedSword = findBestTinkerMeleeWeapon(player);
        // When a usable Tinkers melee weapon is on the offhand or hotbar, the helper attacks with
        // it and the bow-based fallback below is skipped.
        if (!linkedSword.m_41619_()) {
            ToolStack swordTool = ToolStack.from(linkedSword);
            if (!swordTool.isBroken()) {
                ChthollyCombatHelper.performOffSlotAttacks(player, linkedSword, swordTool, target,
                        strikeCount, 0.35F,
                        strikeIdx -> spawnRemoteSwordParticles(serverLevel, target, strikeIdx));
                serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_12317_, SoundSource.PLAYERS, 0.85F, 1.3F);
                return;
            }
        }

        // 无匠魂近战武器 → 用弓的攻击力与箭矢伤害的平均值
        float bowMeleeDamage = heldBow != null
                ? heldBow.getStats().get(ToolStats.ATTACK_DAMAGE)
                : arrowDamage;
        // Fallback per-strike damage averages the bow's attack stat with the arrow damage; for
        // example bow 6 and arrow 10 give 8, and with no bow the result is the arrow damage
        // itself.
        float avgPanelDamage = (bowMeleeDamage + arrowDamage) * 0.5F;

        // Stops early once the target dies, so later strikes are not spent on a corpse.
        for (int i = 0; i < strikeCount && target.m_6084_() && !target.m_21224_(); i++) {
            ChthollyCombatHelper.dealPureDamage(player, target, avgPanelDamage);
            spawnRemoteSwordParticles(serverLevel, target, i);
        }
        serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    /**
     * 从副手与快捷栏中查找攻击力最高的匠魂近战武器（跳过主手，排除弓、钓竿、弹药）
     */
    @NotNull
    public static ItemStack findBestTinkerMeleeWeapon(Player player) {
        // Starts at -1 so a weapon with 0 attack can still win. Only a strictly higher attack
        // replaces the best, so on ties the offhand wins, then the lower hotbar slot. Returns the
        // empty stack when nothing qualifies.
        ItemStack bestStack = ItemStack.f_41583_;
        float bestAttack = -1.0F;
        // 搜索范围：副手 + 快捷栏（主手物品跳过）
        List<ItemStack> candidates = new ArrayList<>(10);
        // The main-hand stack is skipped by identity below; when it sits in a hotbar slot it is
        // the same object, so it is excluded there too.
        candidates.add(player.m_21206_());
        for (int slot = 0; slot < 9; slot++) {
            candidates.add(player.m_150109_().m_8020_(slot));
        }

        for (ItemStack candidate : candidates) {
            if (candidate.m_41619_() || candidate == player.m_21205_()) continue;
            if (!(candidate.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(candidate)) continue;
            if (!candidate.m_204117_(TinkerTags.Items.MELEE_WEAPON)) continue;
            // 排除容易混淆的工具：弓、钓竿、弹药
            if (candidate.m_204117_(TinkerTags.Items.BOWS) || candidate.m_204117_(TinkerTags.Items.FISHING_RODS) || candidate.m_204117_(TinkerTags.Items.AMMO)) continue;
            // Broken tools are skipped, so a broken sword never becomes the linked sword.
            ToolStack tool = ToolStack.from(candidate);
            if (tool.isBroken()) continue;
            float attack = tool.getStats().get(ToolStats.ATTACK_DAMAGE);
            if (attack > bestAttack) {
                bestAttack = attack;
                bestStack = candidate;
            }
        }
        return bestStack;
    }

    private static void addWaymark(ArcherState state, ResourceKey<Level> dimension, Vec3 pos, float damage, boolean hitEntity, long now) {
        while (state.waymarks.size() >= MAX_WAYMARKS) state.waymarks.remove(0);
        // Oldest-first eviction keeps the list at 8 or fewer; the loop removes index 0 until there
        // is room.
        state.waymarks.add(new Waymark(dimension, pos, damage, hitEntity, now + WAYMARK_DURATION_TICKS));
    }

    private static void triggerWaymarkRecall(ServerLevel serverLevel, Player player, @Nullable IToolStackView bowTool, ArcherState state, long now) {
        // Recalls within 3 ticks of the last one are ignored; with the last recall at 100, a call
        // at 102 leaves the marks in place.
        if (state.waymarks.isEmpty() || now - state.lastRecallTick < 3L) return;
        state.lastRecallTick = now;
        // Every mark is taken off the state up front, so it is consumed even when its line is
        // skipped for dimension or distance.
        List<Waymark> recalledList = new ArrayList<>(state.waymarks);
        state.waymarks.clear();
        int recalledCount = recalledList.size();
        int combatWaymarkCount = 0;

        // Recall lines end at 60% of the player's height.
        Vec3 playerCenter = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D);
        ResourceKey<Level> currentDim = serverLevel.m_46472_();

        for (int i = 0; i < recalledCount; i++) {
            Waymark wm = recalledList.get(i);
            boolean engagedEnemy = wm.hitEntity;
            // Marks in another dimension deal no damage but still count as combat marks if
            // hitEntity is set.
            if (currentDim.equals(wm.dimension)) {
                Vec3 start = wm.pos;
                Vec3 seg = playerCenter.m_82546_(start);
                double dist = seg.m_82553_();
                // Lines shorter than 0.25 or longer than 96 blocks deal no damage and draw no
                // beam.
                if (dist >= 0.25D && dist <= MAX_RECALL_CORRIDOR_DISTANCE) {
                    spawnStreamLineParticles(serverLevel, start, playerCenter, i % 2 == 0);
                    // The inflated box is only a coarse filter; the real test below is distance to
                    // the segment within 1.85 plus half the entity width.
                    AABB scanBox = new AABB(start, playerCenter).m_82400_(RECALL_CORRIDOR_WIDTH);
                    Vec3 pullCenter = start.m_165921_(playerCenter, RECALL_PULL_STRENGTH);
                    List<LivingEntity> candidates = serverLevel.m_6443_(
                            LivingEntity.class, scanBox, e -> ChthollyCombatHelper.isValidHostileTarget(player, e));
                    // Deduplicates by the resolved entity's UUID, so one enemy takes one hit per
                    // line; it can still be hit once by each of several lines.
                    Set<UUID> piercedThisLine = new HashSet<>();
                    for (LivingEntity enemy : candidates) {
                        LivingEntity root = ChthollyCombatHelper.resolveLivingTarget(enemy);
                        if (root == null || piercedThisLine.contains(root.m_20148_())) continue;
                        Vec3 enemyCenter = root.m_20182_().m_82520_(0.0D, root.m_20206_() * 0.5D, 0.0D);
                        if (distanceToSegment(enemyCenter, start, playerCenter) > RECALL_CORRIDOR_WIDTH + root.m_20205_() * 0.5D) continue;
                        piercedThisLine.add(root.m_20148_());
                        engagedEnemy = true;
                        float pierceDamage = Math.max(2.0F, wm.damage * RECALL_DAMAGE_RATIO);
                        ChthollyCombatHelper.dealPureDamage(player, root, pierceDamage);
                        // The pull point lies 45% of the way from the mark to the player. Only
                        // horizontal pull is used, and it is skipped when the horizontal offset is
                        // 0.2 blocks or less (squared length 0.04).
                        Vec3 pullVec = pullCenter.m_82546_(root.m_20182_());
                        Vec3 horizPull = new Vec3(pullVec.f_82479_, 0.0D, pullVec.f_82481_);
                        if (horizPull.m_82556_() > 0.04D) {
                            horizPull = horizPull.m_82541_().m_82490_(RECALL_PULL_STRENGTH);
                            // Horizontal speed is clamped to ±1.2 and vertical speed is raised to
                            // at least 0.16, which gives a small lift.
                            root.m_20334_(
                                    Mth.m_14008_(root.m_20184_().f_82479_ + horizPull.f_82479_, -1.2D, 1.2D),
                                    Math.max(root.m_20184_().f_82480_, 0.16D),
                                    Mth.m_14008_(root.m_20184_().f_82481_ + horizPull.f_82481_, -1.2D, 1.2D));
                            root.f_19864_ = true;
                        }
                    }
                }
            }
            // A mark counts once whether it came from an entity hit or its line caught at least
            // one enemy.
            if (engagedEnemy) combatWaymarkCount++;
        }

        // 承印归回奖励：每个与敌人交战过的承印修复弓2点耐久
        if (combatWaymarkCount > 0) {
            // Repairs the given tool if it is ranged-tagged, otherwise a found modified bow; if
            // neither exists, the given non-ranged tool is repaired. Three combat marks repair 6
            // durability.
            IToolStackView repairTarget = bowTool;
            if (repairTarget == null || !repairTarget.hasTag(TinkerTags.Items.RANGED)) {
                ToolStack actualBow = findPlayerBow(player);
                if (actualBow != null) repairTarget = actualBow;
            }
            if (repairTarget != null) {
                int repairAmount = combatWaymarkCount * RECALL_DURABILITY_REPAIR;
                ToolDamageUtil.repair(repairTarget, repairAmount);
            }
        }

        // 结算：成功收回的承印（打到敌人）回填环绕（每2个承印回填1根环绕，上限4根）
        int refillCount = combatWaymarkCount > 0 ? Math.min(MAX_REFILL_HOVER, (combatWaymarkCount + 1) / 2) : 0;
        // Average damage over all recalled marks, combat or not; the 12.0 fallback is never
        // reached, because an empty list returned at the top.
        float avgDamage = (float) recalledList.stream().mapToDouble(w -> w.damage).average().orElse(12.0D);
        int actualRefilled = 0;
        // Refill stops at the cap of 8, and the message reports how many were actually added
        // rather than the planned count.
        for (int i = 0; i < refillCount && state.hoverArrows.size() < MAX_HOVER_ARROWS; i++) {
            state.hoverArrows.add(new HoverArrow(avgDamage, now + HOVER_DURATION_TICKS));
            actualRefilled++;
        }

        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 0.55F, 1.65F);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144050_, SoundSource.PLAYERS, 0.9F, 1.35F);
        player.m_5661_(
                Component.m_237110_("message.tprt.sun_sets.recall", recalledCount, actualRefilled),
                true
        );
    }

    private static void pruneExpired(Player player, @Nullable IToolStackView bowTool, ArcherState state, long now) {
        // Hover arrows expire one by one, while waymarks are never removed individually here.
        state.hoverArrows.removeIf(ha -> ha.expireTick <= now);
        // 任一承印过期即触发整体回收
        boolean anyWaymarkExpired = false;
        // One expired mark recalls the whole list. If the cooldown blocks that recall, the expired
        // marks stay and the next prune tries again.
        for (Waymark wm : state.waymarks) { if (wm.expireTick <= now) { anyWaymarkExpired = true; break; } }
        if (anyWaymarkExpired && player.m_9236_() instanceof ServerLevel serverLevel) {
            triggerWaymarkRecall(serverLevel, player, bowTool, state, now);
        }
    }

    /**
     * HUD payload: counts, the longest remaining seconds for each list, and the linked sword's
     * display name.
     */
    public record SunSetsHudSnapshot(int hoverCount, int hoverSec, int waymarkCount, int waymarkSec, @NotNull String linkedSword) {}

    /**
     * Seconds are rounded up with (ticks + 19) / 20, so 21 ticks show 2 and 20 show 1. The maximum
     * across entries is taken and negatives are clamped to 0.
     */
    public static SunSetsHudSnapshot getHudSnapshot(Player player, long now) {
        ArcherState state = ARCHER_STATES.get(player.m_20148_());
        int hoverCount = 0, hoverSec = 0, waymarkCount = 0, waymarkSec = 0;
        if (state != null) {
            hoverCount = state.hoverArrows.size();
            for (HoverArrow ha : state.hoverArrows) {
                int sec = (int) ((ha.expireTick - now + 19L) / 20L);
                if (sec > hoverSec) hoverSec = sec;
            }
            waymarkCount = state.waymarks.size();
            for (Waymark wm : state.waymarks) {
                int sec = (int) ((wm.expireTick - now + 19L) / 20L);
                if (sec > waymarkSec) waymarkSec = sec;
            }
        }
        String swordName = "";
        // The sword name is filled only when the player carries a tool with this modifier;
        // otherwise it stays empty.
        if (hasSunSetsCarrier(player)) {
            ItemStack linkedSword = findBestTinkerMeleeWeapon(player);
            if (!linkedSword.m_41619_()) swordName = linkedSword.m_41786_().getString();
        }
        return new SunSetsHudSnapshot(hoverCount, Math.max(0, hoverSec), waymarkCount, Math.max(0, waymarkSec), swordName);
    }

    /**
     * An arrow moving faster than 0.05 gives m_36789_ × speed, at least 1. Otherwise the tool
     * stats give projectile damage × velocity × 3 × ratio, at least 2, where ratio = clamp(speed /
     * max(0.5, velocity × 3), 0.25, 1.25). With no tool the result is 8. For example, velocity 1,
     * damage 4 and speed 3 give ratio 1 and damage 12.
     */
    private static float estimateProjectileDamage(@Nullable IToolStackView tool, Projectile projectile, @Nullable AbstractArrow arrow) {
        if (arrow != null) {
            double speed = arrow.m_20184_().m_82553_();
            if (speed > 0.05D) {
                return Math.max(1.0F, (float) (arrow.m_36789_() * speed));
            }
        }
        if (tool != null) {
            float vel = tool.getStats().get(ToolStats.VELOCITY);
            float projDmg = tool.getStats().get(ToolStats.PROJECTILE_DAMAGE);
            double speedRatio = Mth.m_14008_(projectile.m_20184_().m_82553_() / Math.max(0.5D, vel * 3.0D), 0.25D, 1.25D);
            return Math.max(2.0F, (float) (projDmg * vel * 3.0D * speedRatio));
        }
        return 8.0F;
    }

    /**
     * Offsets are spread around the horizontal direction from the source to the target, and fall
     * back to +X when the two are vertically aligned. The angle is (index - (total - 1) / 2) ×
     * 0.28, so total 3 gives -0.28, 0 and 0.28. The distance is max(2.2, width + 1.8), at half the
     * target's height.
     */
    private static Vec3 computeBehindWaymarkPos(Vec3 fromPos, LivingEntity target, int index, int total) {
        Vec3 dir = target.m_20182_().m_82546_(fromPos);
        Vec3 horiz = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
        if (horiz.m_82556_() < 1.0E-4D) horiz = new Vec3(1.0D, 0.0D, 0.0D);
        else horiz = horiz.m_82541_();
        float spreadAngle = total > 1 ? (index - (total - 1) * 0.5F) * 0.28F : 0.0F;
        Vec3 rotated = horiz.m_82524_(spreadAngle);
        double behindDist = Math.max(2.2D, target.m_20205_() + 1.8D);
        return target.m_20182_().m_82549_(rotated.m_82490_(behindDist)).m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
    }

    /**
     * Slots are spaced 2π / total apart and rotate by 0.08 rad per tick, at radius 1.15 and height
     * 1.15 ± 0.18. With total 4 the slots sit 90° apart; max(1, total) keeps a total of 0 from
     * dividing by zero.
     */
    private static Vec3 getHoverOrbitPosition(Player player, int index, int total, long gameTime) {
        double baseAngle = gameTime * 0.08D + (Math.PI * 2.0D * index / Math.max(1, total));
        double radius = 1.15D;
        double yOffset = 1.15D + Math.sin(gameTime * 0.12D + index) * 0.18D;
        return player.m_20182_().m_82520_(
                Math.cos(baseAngle) * radius,
                yOffset,
                Math.sin(baseAngle) * radius
        );
    }

    /**
     * Projects p onto segment ab with t clamped to [0, 1], so points past either end measure to
     * that endpoint. A segment shorter than 0.001 measures to a.
     */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double lenSq = ab.m_82556_();
        if (lenSq < 1.0E-6D) return p.m_82554_(a);
        double t = Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / lenSq, 0.0D, 1.0D);
        Vec3 proj = a.m_82549_(ab.m_82490_(t));
        return p.m_82554_(proj);
    }

    /**
     * Both hands are checked in InteractionHand order, then hotbar slots 0 to 8. The first
     * unbroken, initialized, ranged Tinkers tool with this modifier is returned, so a held bow
     * beats one in the hotbar.
     */
    @Nullable
    public static ToolStack findPlayerBow(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable)) continue;
            if (!ToolStack.isInitialized(stack) || !stack.m_204117_(TinkerTags.Items.RANGED)) continue;
            ToolStack tool = ToolStack.from(stack);
            if (!tool.isBroken() && tool.getModifierLevel(ModifierIds.even_as_the_sun_sets) > 0) {
                return tool;
            }
        }
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable)) continue;
            if (!ToolStack.isInitialized(stack) || !stack.m_204117_(TinkerTags.Items.RANGED)) continue;
            ToolStack tool = ToolStack.from(stack);
            if (!tool.isBroken() && tool.getModifierLevel(ModifierIds.even_as_the_sun_sets) > 0) {
                return tool;
            }
        }
        return null;
    }

    /**
     * Broader than findPlayerBow: any unbroken, initialized modifiable tool with this modifier
     * counts, ranged or not.
     */
    private static boolean hasSunSetsCarrier(Player player) {
        if (findPlayerBow(player) != null) return true;
        for (InteractionHand hand : InteractionHand.values()) {
            if (hasSunSetsModifier(player.m_21120_(hand))) return true;
        }
        for (int slot = 0; slot < 9; slot++) {
            if (hasSunSetsModifier(player.m_150109_().m_8020_(slot))) return true;
        }
        return false;
    }

    private static boolean hasSunSetsModifier(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(stack)) return false;
        ToolStack tool = ToolStack.from(stack);
        return !tool.isBroken() && tool.getModifierLevel(ModifierIds.even_as_the_sun_sets) > 0;
    }

    private static boolean hasNearbyHostile(Player player, double radius) {
        return findNearestHostile(player, radius) != null;
    }

    /**
     * Searches the player's box grown by the radius horizontally and 3 blocks vertically, and
     * returns the closest match by squared distance.
     */
    @Nullable
    private static LivingEntity findNearestHostile(Player player, double radius) {
        AABB box = player.m_20191_().m_82377_(radius, 3.0D, radius);
        List<LivingEntity> list = player.m_9236_().m_6443_(LivingEntity.class, box, e -> isHostileToPlayer(player, e));
        if (list.isEmpty()) return null;
        list.sort(Comparator.comparingDouble(player::m_20280_));
        return list.get(0);
    }

    /**
     * The entity must pass the helper's hostility check, then either be a Mob whose m_5448_ is
     * this player or implement Enemy.
     */
    private static boolean isHostileToPlayer(Player player, LivingEntity entity) {
        if (!ChthollyCombatHelper.isValidHostileTarget(player, entity)) return false;
        if (entity instanceof Mob mob && mob.m_5448_() == player) return true;
        return entity instanceof Enemy;
    }

    /**
     * Particles appear at the newest arrow's orbit slot (index count - 1 of count), where the
     * arrow just stored will render.
     */
    private static void spawnHoverStoreParticles(ServerLevel serverLevel, Player player, int count) {
        Vec3 pos = getHoverOrbitPosition(player, count - 1, Math.max(1, count), serverLevel.m_46467_());
        serverLevel.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.08D, 0.08D, 0.08D, 0.02D);
        serverLevel.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.06D, 0.06D, 0.06D, 0.01D);
    }

    private static void spawnStreamLineParticles(ServerLevel serverLevel, Vec3 from, Vec3 to, boolean azure) {
        Vec3 diff = to.m_82546_(from);
        double dist = diff.m_82553_();
        // Points are spaced about 0.4 blocks apart and clamped to 4..28 steps; a 4-block line
        // gives 10 steps and 11 points including both ends.
        int steps = Mth.m_14045_((int) (dist * 2.5D), 4, 28);
        for (int s = 0; s <= steps; s++) {
            double ratio = s / (double) steps;
            Vec3 p = from.m_165921_(to, ratio);
            serverLevel.m_8767_(azure ? ParticleTypes.f_123810_ : ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private static void spawnRemoteSwordParticles(ServerLevel serverLevel, LivingEntity target, int strikeIdx) {
        double cx = target.m_20185_(), cy = target.m_20186_() + target.m_20206_() * 0.65D, cz = target.m_20189_();
        serverLevel.m_8767_(ParticleTypes.f_123766_, cx, cy, cz, 2, 0.25D, 0.15D, 0.25D, 0.0D);
        serverLevel.m_8767_(strikeIdx % 2 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_123744_, cx, cy + 0.5D, cz, 8, 0.35D, 0.35D, 0.35D, 0.06D);
    }

    private static void renderAmbientParticles(ServerLevel serverLevel, Player player, ArcherState state, long now) {
        int hoverTotal = state.hoverArrows.size();
        for (int i = 0; i < hoverTotal; i++) {
            Vec3 p = getHoverOrbitPosition(player, i, hoverTotal, now);
            serverLevel.m_8767_(i % 2 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        // 承印光点（only current dimension + within range）
        ResourceKey<Level> currentDim = serverLevel.m_46472_();
        // Comparing squared distances (96² = 9216) avoids a square root for each mark.
        double maxDistSq = MAX_RECALL_CORRIDOR_DISTANCE * MAX_RECALL_CORRIDOR_DISTANCE;
        for (int i = 0; i < state.waymarks.size(); i++) {
            Waymark wm = state.waymarks.get(i);
            if (!currentDim.equals(wm.dimension) || wm.pos.m_82557_(player.m_20182_()) > maxDistSq) continue;
            serverLevel.m_8767_(ParticleTypes.f_123810_, wm.pos.f_82479_, wm.pos.f_82480_, wm.pos.f_82481_, 2, 0.08D, 0.25D, 0.08D, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123745_, wm.pos.f_82479_, wm.pos.f_82480_, wm.pos.f_82481_, 1, 0.06D, 0.12D, 0.06D, 0.01D);
        }
    }

    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @Nullable Player player, @NotNull List<Component> tooltip, @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        // Values come from the client-side sync data, not from ARCHER_STATES.
        ChthollySyncData sync = ChthollySyncData.getClient();
        int hoverCount = sync.ssHoverCount();
        int hoverSec = sync.ssHoverSec();
        int waymarkCount = sync.ssWaymarkCount();
        int waymarkSec = sync.ssWaymarkSec();
        String linkedSword = sync.ssLinkedSword();

        // When the synced sword name is empty, the name is computed from the local player's
        // inventory, so it can appear before the sync data arrives.
        if (linkedSword.isEmpty() && player != null) {
            ItemStack bestSword = findBestTinkerMeleeWeapon(player);
            if (!bestSword.m_41619_()) linkedSword = bestSword.m_41786_().getString();
        }

        // 基础行：注灵 · 承印 · 剑仪
        tooltip.add(Component.m_237110_("tooltip.tprt.sun_sets.hover_status", hoverCount, MAX_HOVER_ARROWS, hoverSec));
        tooltip.add(Component.m_237110_("tooltip.tprt.sun_sets.waymark_status", waymarkCount, MAX_WAYMARKS, waymarkSec));

        if (!linkedSword.isEmpty()) {
            tooltip.add(Component.m_237110_("tooltip.tprt.sun_sets.linked_sword", linkedSword));
        } else {
            tooltip.add(Component.m_237115_("tooltip.tprt.sun_sets.no_sword"));
        }

        // SHIFT 详情
        if (tooltipKey == TooltipKey.SHIFT) {
            // The detail lines appear only while SHIFT is the tooltip key; otherwise a grey hint
            // line is added instead.
            tooltip.add(Component.m_237110_("tooltip.tprt.sun_sets.detail_hover",
                    MAX_HOVER_ARROWS, HOVER_DURATION_TICKS / 20, String.format("%.1f", GUARD_RADIUS)));
            tooltip.add(Component.m_237110_("tooltip.tprt.sun_sets.detail_sword",
                    MAX_SWORD_STRIKES, ARROWS_PER_EXTRA_SWORD));
            tooltip.add(Component.m_237110_("tooltip.tprt.sun_sets.detail_waymark",
                    3, AUTO_RECALL_THRESHOLD, Math.round(RECALL_DAMAGE_RATIO * 100), RECALL_DURABILITY_REPAIR));
        } else {
            tooltip.add(Component.m_237115_("tooltip.tprt.sun_sets.shift_hint").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}

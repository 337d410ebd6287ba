/*
 * Keeps a Tinkers tool from breaking: when a damage would take its durability to zero and no
 * cooldown runs, onDamageTool leaves one point and writes a vanish deadline and a longer cooldown
 * deadline into the tool's persistent data. While that phase lasts, melee hits, projectile hits
 * (which carry a copy of the deadline and the tool's id) and kills seen by the death listener
 * count toward reforgeSword, which ends the phase, starts the cooldown and repairs part of the
 * durability. On each server inventory tick, stale deadlines are cleared, and the one stack chosen
 * as guardian (never the main-hand stack) spawns an aura, parries projectiles and slashes nearby
 * foes on its own. Timers are absolute game-time deadlines, and migrateLegacyTimersIfNeeded turns
 * older countdown fields into them before they are read.
 */
package org.quavinia.tprt.Modifiers.re;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.common.chtholly.ChthollyCombatHelper;
import org.quavinia.tprt.common.chtholly.ChthollyDataKeys;
import org.quavinia.tprt.registries.ModifierIds;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.behavior.ToolDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileLaunchModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.helper.ToolDamageUtil;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.IModDataView;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ModifierNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class before_i_vanish extends NoLevelsModifier implements InventoryTickModifierHook, ToolDamageModifierHook, MeleeHitModifierHook, ProjectileLaunchModifierHook, ProjectileHitModifierHook, TooltipModifierHook {
    /**
     * Holds a random id string that ties projectiles and inventory stacks back to one tool; it is
     * stored in the tool's persistent data and copied into each projectile's data at launch.
     */
    public static final ResourceLocation TOOL_UUID_KEY = ResourceLocation.fromNamespaceAndPath("tprt", "bv_tool_uuid");

    /**
     * Intervals and durations below are in ticks; the tooltip divides by 20 to get seconds, so 300
     * ticks show as 15 seconds.
     */
    public static final double PARRY_RADIUS = 4.0D;
    public static final int PARRY_INTERVAL_TICKS = 4;
    public static final double AUTO_SLASH_RADIUS = 5.0D;
    public static final int AUTO_SLASH_INTERVAL_TICKS = 20;
    public static final int VANISHING_SLASH_INTERVAL_TICKS = 10;
    public static final float AUTO_SLASH_KNOCKBACK = 0.65F;
    public static final int VANISHING_DURATION_TICKS = 300;
    /**
     * On trigger the cooldown deadline is now + 300 + 900 = now + 1200; after a reforge it is now
     * + 900; the checks use a 1200-tick window in both cases.
     */
    public static final int VANISHING_COOLDOWN_TICKS = 900;
    public static final int REFORGE_REQUIRED_HITS = 6;
    /**
     * Share of max durability restored on reforge: with a max of 250, round(87.5) gives 88 points.
     */
    public static final float REFORGE_DURABILITY_RATIO = 0.35F;

    /**
     * Calls super first, then attaches this instance to the six hook types it implements; leaving
     * one out silences that callback.
     */
    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this,
                ModifierHooks.INVENTORY_TICK,
                ModifierHooks.TOOL_DAMAGE,
                ModifierHooks.MELEE_HIT,
                ModifierHooks.PROJECTILE_LAUNCH,
                ModifierHooks.PROJECTILE_HIT,
                ModifierHooks.TOOLTIP
        );
    }

    /**
     * An empty string marks a missing id, so a fresh UUID is written into the tool data; callers
     * such as the tooltip and matchesToolView therefore change tool data as a side effect.
     */
    public static String getOrCreateToolIdentifier(IToolStackView tool) {
        String existing = tool.getPersistentData().getString(TOOL_UUID_KEY);
        if (existing.isEmpty()) {
            existing = UUID.randomUUID().toString();
            tool.getPersistentData().putString(TOOL_UUID_KEY, existing);
        }
        return existing;
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level world, @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        // Timer and combat logic runs only on a server level with a player holder.
        if (world.f_46443_ || !(holder instanceof Player player) || !(world instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!player.m_6084_()) {
            return;
        }
        long now = serverLevel.m_46467_();

        ModDataNBT data = tool.getPersistentData();

        // Legacy countdowns must become deadlines before the deadline reads that follow.
        migrateLegacyTimersIfNeeded(data, now);

        long vanishUntil = ChthollyDataKeys.getLong(data, ChthollyDataKeys.BV_VANISH_UNTIL);
        boolean vanishingPhase = ChthollyDataKeys.isTimerActive(now, vanishUntil, VANISHING_DURATION_TICKS);
        // A deadline exists but its window is over: drop it and the hit counter together, so a
        // later phase starts counting from zero.
        if (vanishUntil > 0 && !vanishingPhase) {
            data.remove(ChthollyDataKeys.BV_VANISH_UNTIL);
            data.remove(ChthollyDataKeys.BV_VANISHING_HITS);
        }

        // the cooldown deadline is set to cover the vanishing phase plus the cooldown itself
        long cdUntil = ChthollyDataKeys.getLong(data, ChthollyDataKeys.BV_CD_UNTIL);
        if (cdUntil > 0 && !ChthollyDataKeys.isTimerActive(now, cdUntil, VANISHING_DURATION_TICKS + VANISHING_COOLDOWN_TICKS)) {
            data.remove(ChthollyDataKeys.BV_CD_UNTIL);
        }

        // A broken tool still acts during the vanishing phase; outside it, a broken tool does
        // nothing.
        if (tool.isBroken() && !vanishingPhase) {
            return;
        }
        // onInventoryTick runs for every tool carrying the modifier, but only the single stack
        // picked by findFirstGuardianSwordStack goes on, so effects do not stack per tool.
        if (!isGuardianActive(player, stack)) {
            return;
        }

        // The aura, parry and slash are paced by f_19797_ modulo their intervals; with an interval
        // of 4 the parry runs on values 0, 4, 8 and so on.
        if (player.f_19797_ % 10 == 0) {
            spawnFloatingSwordAura(serverLevel, player, vanishingPhase);
        }

        if (player.f_19797_ % PARRY_INTERVAL_TICKS == 0) {
            ChthollyCombatHelper.parryIncomingProjectiles(serverLevel, player, PARRY_RADIUS);
        }

        // During vanishing the slash comes every 10 ticks instead of 20, twice as often.
        int slashInterval = vanishingPhase ? VANISHING_SLASH_INTERVAL_TICKS : AUTO_SLASH_INTERVAL_TICKS;
        // Skipped while ChthollyCombatHelper reports an off-slot attack in progress, so a slash
        // does not start inside another one.
        if (player.f_19797_ % slashInterval == 0 && !ChthollyCombatHelper.isPerformingOffSlotAttack()) {
            performAutonomousGuardianSlash(serverLevel, player, tool, stack);
        }
    }

    /**
     * Strikes one chosen foe with the guardian stack through ChthollyCombatHelper, with one strike
     * and the auto-slash knockback, drawing particles per strike.
     */
    private static void performAutonomousGuardianSlash(ServerLevel serverLevel, Player player, IToolStackView tool, ItemStack swordStack) {
        // The search box grows the player's box by 5 blocks on both horizontal axes and 3
        // vertically.
        AABB searchBox = player.m_20191_().m_82377_(AUTO_SLASH_RADIUS, 3.0D, AUTO_SLASH_RADIUS);
        List<LivingEntity> candidates = serverLevel.m_6443_(
                LivingEntity.class,
                searchBox,
                entity -> isValidSlashTarget(player, entity));
        if (candidates.isEmpty()) {
            return;
        }

        // mobs targeting the player come first, then the nearest
        candidates.sort(Comparator
                .comparing((LivingEntity entity) -> !(entity instanceof Mob mob && mob.m_5448_() == player))
                .thenComparingDouble(player::m_20280_));

        LivingEntity target = candidates.get(0);
        ChthollyCombatHelper.performOffSlotAttacks(player, swordStack, tool, target, 1, AUTO_SLASH_KNOCKBACK,
                strikeIndex -> spawnAutoSlashParticles(serverLevel, player, target));
    }

    /**
     * Returns the damage to apply; the tool data is read on every call, so timers are checked per
     * damage event.
     */
    @Override
    public int onDamageTool(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, int amount, @Nullable LivingEntity holder) {
        if (amount <= 0) {
            return 0;
        }
        // Without a holder, now is 0 and all timer checks are skipped, so the full amount passes
        // and the tool can break.
        long now = holder != null ? holder.m_9236_().m_46467_() : 0L;
        ModDataNBT data = tool.getPersistentData();
        if (now > 0) {
            migrateLegacyTimersIfNeeded(data, now);
        }

        // During the vanishing phase the tool takes no damage at all.
        if (now > 0 && isGraceActive(data, now)) {
            return 0;
        }

        int currentDurability = tool.getCurrentDurability();
        // Example: durability 5 and amount 7 give 5 - 7 = -2, so with no cooldown the phase starts
        // and 4 is returned, leaving 1; at durability 1 the return is 0.
        if (currentDurability - amount <= 0 && now > 0 && !isCooldownActive(data, now)) {
            ChthollyDataKeys.putLong(data, ChthollyDataKeys.BV_VANISH_UNTIL, now + VANISHING_DURATION_TICKS);
            ChthollyDataKeys.putLong(data, ChthollyDataKeys.BV_CD_UNTIL, now + VANISHING_DURATION_TICKS + VANISHING_COOLDOWN_TICKS);
            // The hit counter restarts at 0 for the new phase.
            data.putInt(ChthollyDataKeys.BV_VANISHING_HITS, 0);
            if (holder instanceof Player player && !player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.tprt.before_i_vanish.triggered"), true);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.7F, 1.35F);
            }
            // leave the tool at one durability instead of breaking it
            return Math.max(0, currentDurability - 1);
        }
        // While the cooldown runs, damage passes unchanged and can break the tool.
        return amount;
    }

    /**
     * Counts melee hits during the vanishing phase toward a reforge.
     */
    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull ToolAttackContext context, float damageDealt) {
        Player attacker = context.getPlayerAttacker();
        // The helper resolves the hit entity to a living target; when it yields null the context's
        // living target is used.
        LivingEntity target = ChthollyCombatHelper.resolveLivingTarget(context.getTarget());
        if (target == null) {
            target = context.getLivingTarget();
        }
        // A missed or zero-damage hit does not count.
        if (attacker == null || target == null || attacker.m_9236_().f_46443_ || damageDealt <= 0) {
            return;
        }

        long now = attacker.m_9236_().m_46467_();
        ModDataNBT data = tool.getPersistentData();
        if (!isGraceActive(data, now)) {
            return;
        }

        int hits = data.getInt(ChthollyDataKeys.BV_VANISHING_HITS) + 1;
        // Reforge when the target died or this is the sixth hit: a stored 5 plus 1 gives 6 and
        // reaches REFORGE_REQUIRED_HITS.
        boolean shouldReforge = !target.m_6084_() || target.m_21224_() || hits >= REFORGE_REQUIRED_HITS;

        if (shouldReforge) {
            reforgeSword(attacker, tool, data, now);
        } else {
            // A reforge clears the counter, so it is stored only when no reforge happens.
            data.putInt(ChthollyDataKeys.BV_VANISHING_HITS, hits);
        }
    }

    /**
     * Stamps the tool id on the projectile and, during the vanishing phase, copies the deadline
     * and hit count so the hit hook can judge the phase from projectile data alone.
     */
    @Override
    public void onProjectileLaunch(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull LivingEntity shooter, @NotNull Projectile projectile, @Nullable AbstractArrow arrow, @NotNull ModDataNBT persistentData, boolean primary) {
        String identifier = getOrCreateToolIdentifier(tool);
        persistentData.putString(TOOL_UUID_KEY, identifier);

        long now = shooter.m_9236_().m_46467_();
        if (isGraceActive(tool.getPersistentData(), now)) {
            ChthollyDataKeys.putLong(persistentData, ChthollyDataKeys.BV_VANISH_UNTIL,
                    ChthollyDataKeys.getLong(tool.getPersistentData(), ChthollyDataKeys.BV_VANISH_UNTIL));
            persistentData.putInt(ChthollyDataKeys.BV_VANISHING_HITS,
                    tool.getPersistentData().getInt(ChthollyDataKeys.BV_VANISHING_HITS));
        }
    }

    @Override
    public boolean onProjectileHitEntity(@NotNull ModifierNBT modifiers, @NotNull ModDataNBT persistentData, @NotNull ModifierEntry modifier, @NotNull Projectile projectile, @NotNull EntityHitResult hit, @Nullable LivingEntity attacker, @Nullable LivingEntity target, boolean notBlocked) {
        // Only server-side hits by a player on a living target count.
        if (!(attacker instanceof Player player) || target == null || player.m_9236_().f_46443_) {
            return false;
        }

        long now = player.m_9236_().m_46467_();
        // Grace is judged by the copy made at launch, not by the tool's current state.
        if (isGraceActive(persistentData, now)) {
            int hits = persistentData.getInt(ChthollyDataKeys.BV_VANISHING_HITS) + 1;
            boolean shouldReforge = !target.m_6084_() || target.m_21224_() || hits >= REFORGE_REQUIRED_HITS;

            // Each projectile keeps its own counter, starting from the count copied at launch.
            persistentData.putInt(ChthollyDataKeys.BV_VANISHING_HITS, hits);

            String toolId = persistentData.getString(TOOL_UUID_KEY);
            // The tool is looked up by id in the player's inventory list and offhand; a projectile
            // without an id skips the lookup.
            IToolStackView matchedTool = toolId.isEmpty() ? null : findToolByUuid(player, toolId);
            if (matchedTool != null) {
                ModDataNBT toolData = matchedTool.getPersistentData();
                // The tool's own phase is checked again, since it may have been reforged or timed
                // out after launch.
                if (isGraceActive(toolData, now)) {
                    int toolHits = toolData.getInt(ChthollyDataKeys.BV_VANISHING_HITS) + 1;
                    // The tool's counter gathers hits from melee and from every projectile, so
                    // mixed hits reach six together.
                    if (shouldReforge || toolHits >= REFORGE_REQUIRED_HITS) {
                        reforgeSword(player, matchedTool, toolData, now);
                        persistentData.remove(ChthollyDataKeys.BV_VANISH_UNTIL);
                        persistentData.remove(ChthollyDataKeys.BV_VANISHING_HITS);
                    } else {
                        toolData.putInt(ChthollyDataKeys.BV_VANISHING_HITS, toolHits);
                    }
                }
            } else if (shouldReforge) {
                persistentData.remove(ChthollyDataKeys.BV_VANISH_UNTIL);
                persistentData.remove(ChthollyDataKeys.BV_VANISHING_HITS);
                ChthollyDataKeys.putLong(persistentData, ChthollyDataKeys.BV_CD_UNTIL, now + VANISHING_COOLDOWN_TICKS);
            }
        }

        // False lets the hit go on: true would cancel its damage and the later modifiers' hooks.
        return false;
    }

    /**
     * Returns the first stack whose stored id equals toolId, checking the f_35974_ list in order
     * and then the offhand; stacks that are not initialized Tinkers tools are skipped.
     */
    private static IToolStackView findToolByUuid(Player player, String toolId) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(stack)) {
                continue;
            }
            ToolStack tool = ToolStack.from(stack);
            if (toolId.equals(tool.getPersistentData().getString(TOOL_UUID_KEY))) {
                return tool;
            }
        }
        ItemStack offhand = player.m_21206_();
        if (!offhand.m_41619_() && offhand.m_41720_() instanceof IModifiable && ToolStack.isInitialized(offhand)) {
            ToolStack tool = ToolStack.from(offhand);
            if (toolId.equals(tool.getPersistentData().getString(TOOL_UUID_KEY))) {
                return tool;
            }
        }
        return null;
    }

    /**
     * Kill listener registered in the static block: a kill by a player reforges every tool
     * carrying the modifier that is in its vanishing phase, across the f_35974_ list and the
     * offhand.
     */
    private static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();

        // Client-side and cancelled deaths are ignored.
        if (dead == null || dead.m_9236_().f_46443_ || event.isCanceled()) {
            return;
        }

        Player player = ChthollyCombatHelper.resolvePlayerAttacker(event.getSource());
        // A player killing themselves does not count as a kill.
        if (player == null || player == dead) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            tryReforgeOnKill(player, stack, now);
        }
        tryReforgeOnKill(player, player.m_21206_(), now);
    }

    /**
     * Skips non-tool stacks, tools without the modifier and tools outside the vanishing phase.
     */
    private static void tryReforgeOnKill(Player player, ItemStack stack, long now) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(stack)) {
            return;
        }

        ToolStack tool = ToolStack.from(stack);
        if (tool.getModifierLevel(ModifierIds.before_i_vanish) <= 0) {
            return;
        }

        ModDataNBT data = tool.getPersistentData();
        if (!isGraceActive(data, now)) {
            return;
        }

        reforgeSword(player, tool, data, now);
    }

    /**
     * Removing the vanish deadline ends the phase that every counting path checks, so one tool is
     * not reforged again by a later path during the same cooldown.
     */
    private static void reforgeSword(Player player, IToolStackView tool, ModDataNBT data, long now) {
        data.remove(ChthollyDataKeys.BV_VANISH_UNTIL);
        data.remove(ChthollyDataKeys.BV_VANISHING_HITS);
        ChthollyDataKeys.putLong(data, ChthollyDataKeys.BV_CD_UNTIL, now + VANISHING_COOLDOWN_TICKS);

        int maxDurability = tool.getStats().getInt(ToolStats.DURABILITY);
        // The repair is 35% of max durability but at least 10: a max of 20 gives round(7.0) = 7,
        // raised to 10.
        int restore = Math.max(10, Math.round(maxDurability * REFORGE_DURABILITY_RATIO));
        ToolDamageUtil.repair(tool, restore);

        player.m_5661_(Component.m_237110_("message.tprt.before_i_vanish.reforged", restore), true);
        // Particles and sound are sent only when the level is a ServerLevel; the message is sent
        // either way.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.1D, player.m_20189_(), 20, 0.4D, 0.4D, 0.4D, 0.05D);
            serverLevel.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.1D, player.m_20189_(), 16, 0.4D, 0.4D, 0.4D, 0.04D);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11756_, SoundSource.PLAYERS, 0.9F, 1.3F);
        }
    }

    /**
     * Shows the phase, guardian state and cooldown; calling getOrCreateToolIdentifier here gives
     * the tool an id even if it is only displayed.
     */
    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @Nullable Player player, @NotNull List<Component> tooltip, @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        getOrCreateToolIdentifier(tool);
        IModDataView data = tool.getPersistentData();
        // Without a player, now is 0 and both countdowns show as 0.
        long now = player != null ? player.m_9236_().m_46467_() : 0L;
        int graceSec = now > 0 ? getGraceRemainingSeconds(data, now) : 0;
        int cdSec = now > 0 ? getCooldownRemainingSeconds(data, now) : 0;
        int hits = data.getInt(ChthollyDataKeys.BV_VANISHING_HITS);
        boolean guardianActive = player != null && isGuardianActiveForTool(player, tool);

        // Only one state line is shown, in this order: vanishing countdown with hits, active
        // guardian, then eligible weapon.
        if (graceSec > 0) {
            tooltip.add(Component.m_237110_("modifier.tprt.before_i_vanish.tooltip.vanishing", graceSec, hits, REFORGE_REQUIRED_HITS));
        } else if (guardianActive) {
            tooltip.add(Component.m_237115_("modifier.tprt.before_i_vanish.tooltip.guardian_active"));
        } else if (isEligibleGuardianWeapon(tool)) {
            tooltip.add(Component.m_237115_("modifier.tprt.before_i_vanish.tooltip.held"));
        }

        // The cooldown line is hidden during the vanishing phase.
        if (cdSec > 0 && graceSec <= 0) {
            tooltip.add(Component.m_237110_("modifier.tprt.before_i_vanish.tooltip.cooldown", cdSec));
        }

        if (tooltipKey == TooltipKey.SHIFT) {
            // String.format uses the default locale, so 4.0 may show with a comma.
            tooltip.add(Component.m_237110_("modifier.tprt.before_i_vanish.tooltip.detail_guardian", String.format("%.1f", PARRY_RADIUS), String.format("%.1f", AUTO_SLASH_RADIUS)));
            // The numbers come to 300 / 20 = 15 seconds, 6 hits and round(35.0) = 35 percent.
            tooltip.add(Component.m_237110_("modifier.tprt.before_i_vanish.tooltip.detail_reforge", VANISHING_DURATION_TICKS / 20, REFORGE_REQUIRED_HITS, Math.round(REFORGE_DURABILITY_RATIO * 100.0F)));
        } else {
            tooltip.add(Component.m_237115_("modifier.tprt.before_i_vanish.tooltip.shift_hint"));
        }
    }

    public static boolean isGraceActive(IModDataView data, long now) {
        long until = ChthollyDataKeys.getLong(data, ChthollyDataKeys.BV_VANISH_UNTIL);
        return ChthollyDataKeys.isTimerActive(now, until, VANISHING_DURATION_TICKS);
    }

    /**
     * Uses the 1200-tick window so the longer deadline written on trigger counts as active.
     */
    public static boolean isCooldownActive(IModDataView data, long now) {
        long until = ChthollyDataKeys.getLong(data, ChthollyDataKeys.BV_CD_UNTIL);
        return ChthollyDataKeys.isTimerActive(now, until, VANISHING_DURATION_TICKS + VANISHING_COOLDOWN_TICKS);
    }

    public static int getGraceRemainingTicks(IModDataView data, long now) {
        long until = ChthollyDataKeys.getLong(data, ChthollyDataKeys.BV_VANISH_UNTIL);
        return ChthollyDataKeys.getRemainingTicks(now, until, VANISHING_DURATION_TICKS);
    }

    public static int getGraceRemainingSeconds(IModDataView data, long now) {
        int ticks = getGraceRemainingTicks(data, now);
        // Rounds up to whole seconds: 21 ticks give (21 + 19) / 20 = 2, 20 give 1, and 1 gives 1.
        return ticks > 0 ? (ticks + 19) / 20 : 0;
    }

    public static int getCooldownRemainingTicks(IModDataView data, long now) {
        // Reports no cooldown while the vanishing phase runs, though the trigger deadline already
        // covers it.
        if (isGraceActive(data, now)) {
            return 0;
        }
        long until = ChthollyDataKeys.getLong(data, ChthollyDataKeys.BV_CD_UNTIL);
        return ChthollyDataKeys.getRemainingTicks(now, until, VANISHING_DURATION_TICKS + VANISHING_COOLDOWN_TICKS);
    }

    public static int getCooldownRemainingSeconds(IModDataView data, long now) {
        int ticks = getCooldownRemainingTicks(data, now);
        return ticks > 0 ? (ticks + 19) / 20 : 0;
    }

    /**
     * True only when this exact stack object is the chosen guardian and is not the main-hand
     * stack; comparison is by identity, not by contents.
     */
    public static boolean isGuardianActive(Player player, ItemStack currentStack) {
        if (currentStack.m_41619_() || currentStack == player.m_21205_()) {
            return false;
        }
        ItemStack first = findFirstGuardianSwordStack(player);
        return !first.m_41619_() && first == currentStack;
    }

    /**
     * Returns the best guardian stack: a priority-3 sword returns at once, otherwise the first
     * stack of the highest priority wins, because ties need a strictly higher value to replace it.
     */
    @NotNull
    public static ItemStack findFirstGuardianSwordStack(Player player) {
        ItemStack mainHand = player.m_21205_();
        long now = player.m_9236_().m_46467_();
        ItemStack bestCandidate = ItemStack.f_41583_;
        int bestPriority = 0;

        // Slots are read through m_8020_ up to Inventory.m_36059_(), skipping the main-hand stack
        // and empty ones.
        for (int i = 0; i < Inventory.m_36059_(); i++) {
            ItemStack candidate = player.m_150109_().m_8020_(i);
            if (candidate == mainHand || candidate.m_41619_()) {
                continue;
            }

            int priority = getGuardianCandidatePriority(candidate, now);
            if (priority > bestPriority) {
                bestPriority = priority;
                bestCandidate = candidate;
                if (bestPriority >= 3) {
                    return bestCandidate;
                }
            }
        }

        // The offhand is checked after the loop and wins only with a strictly higher priority, so
        // a slotted sword beats an offhand sword.
        ItemStack offhand = player.m_21206_();
        if (offhand != mainHand && !offhand.m_41619_()) {
            int priority = getGuardianCandidatePriority(offhand, now);
            if (priority > bestPriority) {
                bestCandidate = offhand;
            }
        }

        return bestCandidate;
    }

    /**
     * Returns 0 for unsuitable stacks, 3 for swords, 2 for primary melee tools and 1 for other
     * eligible weapons.
     */
    private static int getGuardianCandidatePriority(ItemStack stack, long now) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(stack)) {
            return 0;
        }
        if (stack.m_204117_(TinkerTags.Items.BOWS) || stack.m_204117_(TinkerTags.Items.FISHING_RODS) || stack.m_204117_(TinkerTags.Items.AMMO)) {
            return 0;
        }

        ToolStack tool = ToolStack.from(stack);
        if (tool.getModifierLevel(ModifierIds.before_i_vanish) <= 0) {
            return 0;
        }
        if (!isEligibleGuardianWeapon(tool)) {
            return 0;
        }
        // A broken tool only stays a candidate during its vanishing phase.
        if (tool.isBroken() && !isGraceActive(tool.getPersistentData(), now)) {
            return 0;
        }

        if (stack.m_204117_(TinkerTags.Items.SWORD)) {
            return 3;
        }
        if (stack.m_204117_(TinkerTags.Items.MELEE_PRIMARY)) {
            return 2;
        }
        return 1;
    }

    /**
     * Bows, fishing rods and ammo are excluded; anything else needs attack damage above 0 or the
     * primary melee tag.
     */
    private static boolean isEligibleGuardianWeapon(IToolStackView tool) {
        if (tool.hasTag(TinkerTags.Items.BOWS) || tool.hasTag(TinkerTags.Items.FISHING_RODS) || tool.hasTag(TinkerTags.Items.AMMO)) {
            return false;
        }
        return tool.getStats().get(ToolStats.ATTACK_DAMAGE) > 0 || tool.hasTag(TinkerTags.Items.MELEE_PRIMARY);
    }

    /**
     * Decides for a tool view, as the tooltip has no stack: the chosen guardian must be this tool,
     * and the main hand must not hold the same tool.
     */
    private static boolean isGuardianActiveForTool(Player player, IToolStackView targetTool) {
        if (!isEligibleGuardianWeapon(targetTool)) {
            return false;
        }

        ItemStack activeStack = findFirstGuardianSwordStack(player);
        if (activeStack.m_41619_()) {
            return false;
        }

        return matchesToolView(activeStack, targetTool)
                && (player.m_21205_().m_41619_() || !matchesToolView(player.m_21205_(), targetTool));
    }

    /**
     * Matches a stack to a view by item first, then by stored id; missing ids are created on the
     * way, which writes into tool data.
     */
    private static boolean matchesToolView(ItemStack stack, IToolStackView targetTool) {
        if (stack.m_41619_() || stack.m_41720_() != targetTool.getItem()
                || !(stack.m_41720_() instanceof IModifiable)
                || !ToolStack.isInitialized(stack)) {
            return false;
        }

        ToolStack tool = ToolStack.from(stack);
        String stackId = tool.getPersistentData().getString(TOOL_UUID_KEY);
        String targetId = targetTool.getPersistentData().getString(TOOL_UUID_KEY);
        // When both ids exist, they alone decide.
        if (!stackId.isEmpty() && !targetId.isEmpty()) {
            return stackId.equals(targetId);
        }

        // A broken stack with no id is not given one, which leads to the field-by-field fallback
        // below.
        if (stackId.isEmpty() && !tool.isBroken()) {
            stackId = getOrCreateToolIdentifier(tool);
        }
        if (targetId.isEmpty()) {
            targetId = getOrCreateToolIdentifier(targetTool);
        }
        if (!stackId.isEmpty() && !targetId.isEmpty()) {
            return stackId.equals(targetId);
        }

        // This fallback runs only when the inventory stack is broken and has no id, because
        // getOrCreateToolIdentifier always fills targetId. Both views must then agree on damage,
        // modifier level, materials and both deadlines.
        return tool.getDamage() == targetTool.getDamage()
                && tool.getModifierLevel(ModifierIds.before_i_vanish) == targetTool.getModifierLevel(ModifierIds.before_i_vanish)
                && Objects.equals(tool.getMaterials(), targetTool.getMaterials())
                && ChthollyDataKeys.getLong(tool.getPersistentData(), ChthollyDataKeys.BV_VANISH_UNTIL)
                == ChthollyDataKeys.getLong(targetTool.getPersistentData(), ChthollyDataKeys.BV_VANISH_UNTIL)
                && ChthollyDataKeys.getLong(tool.getPersistentData(), ChthollyDataKeys.BV_CD_UNTIL)
                == ChthollyDataKeys.getLong(targetTool.getPersistentData(), ChthollyDataKeys.BV_CD_UNTIL);
    }

    // converts older countdown values into absolute game-time deadlines
    private static void migrateLegacyTimersIfNeeded(ModDataNBT data, long now) {
        // Legacy fields held remaining ticks: a value of 120 at now 5000 becomes a deadline of
        // 5120; removing the field makes the move happen once.
        int legacyGrace = data.getInt(ChthollyDataKeys.LEGACY_BV_VANISHING_TICKS);
        if (legacyGrace > 0) {
            data.remove(ChthollyDataKeys.LEGACY_BV_VANISHING_TICKS);
            ChthollyDataKeys.putLong(data, ChthollyDataKeys.BV_VANISH_UNTIL, now + legacyGrace);
        }

        int legacyCd = data.getInt(ChthollyDataKeys.LEGACY_BV_VANISHING_CD);
        if (legacyCd > 0) {
            data.remove(ChthollyDataKeys.LEGACY_BV_VANISHING_CD);
            ChthollyDataKeys.putLong(data, ChthollyDataKeys.BV_CD_UNTIL, now + legacyCd);
        }

        // The old guardian flag is dropped; guardian state now comes from the inventory.
        if (data.getBoolean(ChthollyDataKeys.LEGACY_BV_GUARDIAN_ACTIVE)) {
            data.remove(ChthollyDataKeys.LEGACY_BV_GUARDIAN_ACTIVE);
        }
    }

    /**
     * A foe must first pass the helper's hostile check, then be a mob whose m_5448_ is this
     * player, the player's m_21188_ or m_21214_ entity, or an Enemy.
     */
    private static boolean isValidSlashTarget(Player player, LivingEntity candidate) {
        if (!ChthollyCombatHelper.isValidHostileTarget(player, candidate)) {
            return false;
        }
        if (candidate instanceof Mob mob && mob.m_5448_() == player) {
            return true;
        }
        return player.m_21188_() == candidate
                || player.m_21214_() == candidate
                || candidate instanceof Enemy;
    }

    private static void spawnFloatingSwordAura(ServerLevel serverLevel, Player player, boolean vanishing) {
        // The angle moves 0.18 rad per tick, so at one call every 10 ticks each call is 1.8 rad
        // further round a 0.75-block circle, with height bobbing by up to 0.15 at double that
        // rate.
        double angle = (player.f_19797_ * 0.18D) % (Math.PI * 2.0D);
        double ox = Math.cos(angle) * 0.75D;
        double oz = Math.sin(angle) * 0.75D;
        double x = player.m_20185_() + ox;
        double y = player.m_20186_() + 1.15D + Math.sin(angle * 2.0D) * 0.15D;
        double z = player.m_20189_() + oz;

        serverLevel.m_8767_(ParticleTypes.f_123745_, x, y, z, 2, 0.05D, 0.08D, 0.05D, 0.01D);
        serverLevel.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.03D, 0.05D, 0.03D, 0.005D);
        // The vanishing phase adds a third particle type.
        if (vanishing) {
            serverLevel.m_8767_(ParticleTypes.f_123744_, x, y, z, 2, 0.05D, 0.08D, 0.05D, 0.01D);
        }
    }

    private static void spawnAutoSlashParticles(ServerLevel serverLevel, Player player, LivingEntity target) {
        double tx = target.m_20185_();
        // Aims at the target's position raised by 0.55 times its m_20206_ value.
        double ty = target.m_20186_() + target.m_20206_() * 0.55D;
        double tz = target.m_20189_();

        Vec3 from = player.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
        Vec3 to = new Vec3(tx, ty, tz);
        Vec3 diff = to.m_82546_(from);

        int steps = 6;
        // Points run from i = 1 to 6 at ratios 1/6 to 1, so the last one lands on the target and
        // none sits at the start point.
        for (int i = 1; i <= steps; i++) {
            double ratio = (double) i / steps;
            Vec3 p = from.m_82549_(diff.m_82490_(ratio));
            serverLevel.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        serverLevel.m_8767_(ParticleTypes.f_123766_, tx, ty, tz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.m_8767_(ParticleTypes.f_123745_, tx, ty, tz, 10, 0.3D, 0.3D, 0.3D, 0.04D);
        serverLevel.m_6263_(null, tx, ty, tz, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F, 1.3F);
    }

    static {
        // Registered once, when the class is first initialised; since onLivingDeath is static, it
        // does not depend on any modifier instance.
        MinecraftForge.EVENT_BUS.addListener(before_i_vanish::onLivingDeath);
    }
}

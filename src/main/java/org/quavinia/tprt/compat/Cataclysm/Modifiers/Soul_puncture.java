/*
 * Keeps a server-side record of each shooter's arrows and of the targets each arrow hit.
 * trackArrow adds an arrow at launch, and recordHit adds each target's UUID on entity hits.
 * tickTracked drops removed arrows on every inventory tick of the holder. transferTracking moves
 * an arrow's entry when that arrow is swapped for a TprtPhantomArrow. All four static methods
 * share one map and need no tool.
 */
package org.quavinia.tprt.compat.Cataclysm.Modifiers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.quavinia.tprt.common.SoulArrowVisuals;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtPhantomArrow;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileLaunchModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ModifierNBT;

/**
 * 魂穿：追踪射手射出的箭（被换成幻影箭时追踪跟着换），记录每支箭命中过的目标。
 * 被追踪的箭带上灵魂箭视觉标记。CursedSpiritArrowModifier 在工具没有魂穿时替它追踪与记录。
 */
public class Soul_puncture extends NoLevelsModifier implements ProjectileLaunchModifierHook, ProjectileHitModifierHook, InventoryTickModifierHook {
    /**
     * 射手 UUID -> 被追踪的箭 -> 这支箭命中过的目标 UUID。只在服务端写入。
     */
    private static final Map<UUID, Map<AbstractArrow, Set<UUID>>> TRACKED = new HashMap<>();

    /**
     * Calling super keeps the hooks that NoLevelsModifier registers. Any hook type left out of
     * addHook never reaches its method here.
     */
    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        super.registerHooks(builder);
        builder.addHook(this, ModifierHooks.PROJECTILE_LAUNCH, ModifierHooks.PROJECTILE_HIT, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onProjectileLaunch(IToolStackView tool, ModifierEntry modifier, LivingEntity shooter, Projectile projectile, AbstractArrow arrow, ModDataNBT data, boolean primary) {
        // arrow is null for projectiles that are not arrows, and those are not tracked.
        if (arrow != null) trackArrow(shooter, arrow);
    }

    @Override
    public boolean onProjectileHitEntity(ModifierNBT modifiers, ModDataNBT data, ModifierEntry modifier, Projectile projectile, EntityHitResult hit, LivingEntity attacker, LivingEntity target) {
        // Like recordHit, returning false lets the hit go on as usual.
        if (target != null) recordHit(projectile, target);
        return false;
    }

    @Override
    public void onInventoryTick(IToolStackView tool, ModifierEntry modifier, Level level, LivingEntity holder, int slot, boolean selected, boolean correctSlot, ItemStack stack) {
        tickTracked(level, holder);
    }

    /**
     * 开始追踪并打上视觉标记；同一支箭重复调用无影响。
     */
    public static void trackArrow(LivingEntity shooter, AbstractArrow arrow) {
        // This early return is what keeps TRACKED written only on the server side.
        if (arrow.m_9236_().f_46443_) return;
        // putIfAbsent keeps an existing hit set, so tracking the same arrow again does not erase
        // targets it already hit.
        TRACKED.computeIfAbsent(shooter.m_20148_(), id -> new LinkedHashMap<>()).putIfAbsent(arrow, new HashSet<>());
        SoulArrowVisuals.mark(arrow);
    }

    /**
     * 原箭被替换时，追踪与命中记录转到替换的箭上。
     */
    public static void transferTracking(AbstractArrow original, TprtPhantomArrow replacement) {
        // The map is keyed by shooter, so every shooter's map is searched. An original that isn't
        // tracked changes nothing, and the replacement moves to the end of its shooter's order.
        for (Map<AbstractArrow, Set<UUID>> arrows : TRACKED.values()) {
            Set<UUID> hits = arrows.remove(original);
            if (hits != null) arrows.put(replacement, hits);
        }
    }

    /**
     * 每次物品栏 tick：丢掉该持有者已被移除的箭。
     */
    public static void tickTracked(Level level, LivingEntity holder) {
        // Same server-side guard as in trackArrow.
        if (level.f_46443_) return;
        Map<AbstractArrow, Set<UUID>> arrows = TRACKED.get(holder.m_20148_());
        if (arrows == null) return;
        // A removed arrow's hit set is dropped along with it.
        arrows.keySet().removeIf(AbstractArrow::m_213877_);
        // Deleting the empty inner map stops TRACKED from keeping shooters that have nothing left
        // to track.
        if (arrows.isEmpty()) TRACKED.remove(holder.m_20148_());
    }

    /**
     * 记下被追踪的箭命中的目标。返回 false：只记录，不拦截这次命中。
     */
    public static boolean recordHit(Projectile projectile, LivingEntity target) {
        if (projectile instanceof AbstractArrow arrow) {
            // Hits go into a Set, so one arrow hitting the same zombie twice leaves one UUID, not
            // two.
            for (Map<AbstractArrow, Set<UUID>> arrows : TRACKED.values()) {
                Set<UUID> hits = arrows.get(arrow);
                if (hits != null) hits.add(target.m_20148_());
            }
        }
        return false;
    }
}

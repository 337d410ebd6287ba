/*
 * Gives a player's arrows extra damage based on the shooter's health and a stored stack count, and
 * grants stacks when those arrows land real damage, all on the server only. State lives in the
 * player's persistent data under STATE as Stacks, NextDecay and a list of recent Shots. At launch,
 * newShot decays the stacks, builds a payload with a random shot id and the multiplier, and
 * records the shot, and stamp copies that payload onto the projectile. When a hit lands,
 * beforeDamage notes whether the target was at full health, and afterDamage matches the same hit,
 * uses up the shot once and adds stacks. The tick listener decays the stacks and mirrors them as
 * the RANGED_GREED effect.
 */
package org.quavinia.tprt.Modifiers.ranged;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.quavinia.tprt.registries.ModBuffRegistry;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileLaunchModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;

/**
 * Needs no levels, and reacts only to projectile launches through its hooks. The static maps are
 * keyed weakly by entity, so they do not keep dead or unloaded entities alive.
 */
public class RangedGreedModifier extends NoLevelsModifier implements ProjectileLaunchModifierHook {
    private static final String STATE = "tprt:ranged_greed";
    private static final String PAYLOAD = "tprt:ranged_greed_shot";
    private static final int MAX_SHOTS = 256;
    private static final long SHOT_LIFETIME = 12000L;
    /**
     * Static, so the listeners are added once for the whole class rather than once per instance.
     */
    private static boolean eventsRegistered;
    private static final Map<LivingEntity, Group> GROUPS = new WeakHashMap<>();
    private static final Map<LivingEntity, List<Pending>> PENDING = new WeakHashMap<>();

    /**
     * Each construction calls registerEvents, but the flag check makes every call after the first
     * do nothing.
     */
    public RangedGreedModifier() { registerEvents(); }

    /**
     * Uses synchronized together with the flag so listeners are never added twice. The hurt
     * listener runs at HIGHEST priority to read the target's health before any change, and the
     * damage listener runs at LOWEST priority to see the final amount.
     */
    public static synchronized void registerEvents() {
        if (eventsRegistered) return;
        eventsRegistered = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, RangedGreedModifier::displayTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingHurtEvent.class, RangedGreedModifier::beforeDamage);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class, RangedGreedModifier::afterDamage);
    }

    @Override protected void registerHooks(ModuleHookMap.Builder builder) { builder.addHook(this, ModifierHooks.PROJECTILE_LAUNCH); }

    @Override
    public void onProjectileLaunch(IToolStackView tool, ModifierEntry modifier, LivingEntity shooter, ItemStack ammo, Projectile projectile, @Nullable AbstractArrow arrow, ModDataNBT data, boolean primary) {
        if (shooter.m_9236_().f_46443_ || !(shooter instanceof Player)) return;
        // A projectile that already carries a payload has been handled before and is left alone.
        if (projectile.getPersistentData().m_128425_(PAYLOAD, 10)) return;
        int count = ammo.m_41613_();
        long now = shooter.m_9236_().m_46467_();
        // projectiles launched together in one tick share a single shot payload
        Group group = GROUPS.get(shooter);
        // A launch continues the open group only if it has the same ammo and tool instances, the
        // same game tick, the same count, and the group is not yet full.
        boolean continuing = group != null
                && group.ammo == ammo
                && group.tool == tool
                && group.tick == now
                && group.index < group.count
                && group.count == count;
        int index = continuing ? group.index : 0;
        // The primary projectile must sit at the middle index, count/2. With 3 projectiles the
        // indices are 0, 1 and 2, so only index 1 may be primary. Any mismatch, or a count below
        // one, drops the group and marks this projectile unsupported.
        if (count < 1 || primary != (index == count / 2)) {
            GROUPS.remove(shooter);
            unsupported(projectile);
            return;
        }
        if (!continuing) {
            // newShot runs once per group, so every projectile in the volley shares one shot id,
            // and only the first hit among them can give stacks.
            group = new Group(ammo, tool, count, now, newShot(shooter, now));
            GROUPS.put(shooter, group);
        }
        group.index++;
        stamp(projectile, arrow, group.payload);
        // A finished group is removed, so the next launch starts a fresh shot.
        if (group.index == group.count) GROUPS.remove(shooter);
    }

    @Override
    public void onProjectileLaunch(IToolStackView tool, ModifierEntry modifier, LivingEntity shooter, Projectile projectile, @Nullable AbstractArrow arrow, ModDataNBT data, boolean primary) {
        // Used for launches that carry no ammo stack, where each primary projectile gets its own
        // shot.
        if (shooter.m_9236_().f_46443_ || !(shooter instanceof Player) || projectile.getPersistentData().m_128425_(PAYLOAD, 10)) return;
        if (!primary) {
            unsupported(projectile);
            return;
        }
        stamp(projectile, arrow, newShot(shooter, shooter.m_9236_().m_46467_()));
    }

    private static void unsupported(Projectile projectile) { projectile.getPersistentData().m_128379_("tprt:ranged_greed_unsupported", true); }

    /**
     * The snapshot is copied, so projectiles in one group never share a tag object. A projectile
     * that is not an arrow keeps the payload with Supported false, and payload() then ignores it.
     */
    private static void stamp(Projectile projectile, @Nullable AbstractArrow arrow, CompoundTag snapshot) {
        CompoundTag payload = snapshot.m_6426_();
        payload.m_128379_("Supported", arrow != null);
        projectile.getPersistentData().m_128365_(PAYLOAD, payload);
        if (arrow == null) {
            unsupported(projectile);
            return;
        }
        // Scales the arrow's base damage. For example, a full-health shooter with 3 stacks gives 1
        // + 0.2 + 0.15 = 1.35.
        arrow.m_36781_(arrow.m_36789_() * payload.m_128459_("Multiplier"));
    }

    private static void displayTick(LivingEvent.LivingTickEvent event) {
        LivingEntity owner = event.getEntity();
        if (owner.m_9236_().f_46443_ || !(owner instanceof Player) || !owner.getPersistentData().m_128425_(STATE, 10)) return;
        CompoundTag state = state(owner);
        long now = owner.m_9236_().m_46467_();
        int stacks = decay(state, now);
        MobEffect effect = ModBuffRegistry.RANGED_GREED.get();
        MobEffectInstance current = owner.m_21124_(effect);
        if (stacks == 0) {
            if (current != null) owner.m_21195_(effect);
            return;
        }
        // Sets the effect to last until the last stack would decay, clamped to 2..201 ticks. For
        // example, with 3 stacks and NextDecay 30 ticks away: 30 + 2*20 + 1 = 71.
        int duration = (int)Math.max(2L, Math.min(201L, state.m_128454_("NextDecay") - now + (stacks - 1) * 20L + 1L));
        // Reapplies the effect only when the level is wrong or the duration has drifted by more
        // than 2 ticks, so it is not re-added every tick.
        if (current == null || current.m_19564_() != stacks - 1 || Math.abs(current.m_19557_() - duration) > 2) {
            owner.m_21195_(effect);
            owner.m_7292_(new MobEffectInstance(effect, duration, stacks - 1));
        }
    }

    /**
     * Creates the state compound if it is missing and returns the live tag, so writes to it change
     * the entity's data.
     */
    private static CompoundTag state(LivingEntity owner) {
        CompoundTag root = owner.getPersistentData();
        if (!root.m_128425_(STATE, 10)) root.m_128365_(STATE, new CompoundTag());
        return root.m_128469_(STATE);
    }

    private static int decay(CompoundTag state, long now) {
        // Clamps stored stacks to 0..6.
        int stacks = Math.max(0, Math.min(6, state.m_128451_("Stacks")));
        long next = state.m_128454_("NextDecay");
        // A missing NextDecay, or one more than 80 ticks ahead (for example after game time went
        // backwards), clears the stacks.
        if (stacks > 0 && (next <= 0 || next > now + 80L)) stacks = 0;
        if (stacks > 0 && now >= next) {
            // Removes one stack per 20 ticks past NextDecay. For example, with next=100 and
            // now=145, drops = 1 + 45/20 = 3, and NextDecay moves to 160.
            long drops = 1L + (now - next) / 20L;
            stacks = (int)Math.max(0L, stacks - drops);
            state.m_128356_("NextDecay", next + drops * 20L);
        }
        state.m_128405_("Stacks", stacks);
        return stacks;
    }

    private static ListTag prune(CompoundTag state, long now) {
        ListTag shots = state.m_128437_("Shots", 10);
        // Drops records that have expired or that expire further ahead than one lifetime. After
        // that, the oldest entries at the front are cut so at most MAX_SHOTS remain.
        for (int i = shots.size() - 1; i >= 0; i--) {
            long expires = shots.m_128728_(i).m_128454_("Expires");
            if (expires <= now || expires > now + SHOT_LIFETIME) shots.remove(i);
        }
        while (shots.size() > MAX_SHOTS) shots.remove(0);
        state.m_128365_("Shots", shots);
        return shots;
    }

    private static CompoundTag newShot(LivingEntity shooter, long now) {
        CompoundTag state = state(shooter);
        int stacks = decay(state, now);
        boolean full = shooter.m_21223_() >= shooter.m_21233_();
        CompoundTag payload = new CompoundTag();
        payload.m_128362_("Shot", UUID.randomUUID());
        payload.m_128362_("Owner", shooter.m_20148_());
        payload.m_128379_("OwnerFull", full);
        // Gives +20% when the shooter is at or above max health, plus 5% per stack after decay.
        payload.m_128347_("Multiplier", 1.0D + (full ? 0.2D : 0.0D) + stacks * 0.05D);
        ListTag shots = prune(state, now);
        while (shots.size() >= MAX_SHOTS) shots.remove(0);
        CompoundTag record = new CompoundTag();
        record.m_128362_("Shot", payload.m_128342_("Shot"));
        record.m_128356_("Expires", now + SHOT_LIFETIME);
        shots.add(record);
        return payload;
    }

    @Nullable
    private static CompoundTag payload(DamageSource source) {
        // Only arrows that hit directly count. A missing payload reads as an empty compound, fails
        // the Supported check and returns null.
        if (!(source.m_7640_() instanceof AbstractArrow arrow)) return null;
        CompoundTag tag = arrow.getPersistentData().m_128469_(PAYLOAD);
        return tag.m_128471_("Supported") && tag.m_128403_("Shot") && tag.m_128403_("Owner") ? tag : null;
    }

    private static void beforeDamage(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || event.isCanceled() || payload(event.getSource()) == null) return;
        long now = target.m_9236_().m_46467_();
        List<Pending> pending = PENDING.computeIfAbsent(target, key -> new ArrayList<>());
        // Keeps only entries from the current tick, capped at 16 with the oldest removed first.
        pending.removeIf(hit -> hit.tick != now);
        while (pending.size() >= 16) pending.remove(0);
        // Records whether the target was at full health before this hit's damage.
        pending.add(new Pending(event.getSource(), now, target.m_21223_() >= target.m_21233_()));
    }

    private static void afterDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Hits reduced to zero damage, or cancelled, give no stacks.
        if (target.m_9236_().f_46443_ || event.isCanceled() || !(event.getAmount() > 0.0F)) return;
        CompoundTag payload = payload(event.getSource());
        if (payload == null || !(event.getSource().m_7639_() instanceof Player owner) || !owner.m_20148_().equals(payload.m_128342_("Owner"))) return;
        long now = target.m_9236_().m_46467_();
        List<Pending> pending = PENDING.get(target);
        if (pending == null) return;
        Pending captured = null;
        for (int i = pending.size() - 1; i >= 0; i--) {
            Pending candidate = pending.get(i);
            // Matches the pending entry by the identical DamageSource object within the same tick.
            // This links the damage event to the hurt event that came before it.
            if (candidate.source == event.getSource() && candidate.tick == now) {
                captured = candidate;
                pending.remove(i);
                break;
            }
        }
        if (captured == null) return;
        CompoundTag state = state(owner);
        ListTag shots = prune(state, now);
        for (int i = 0; i < shots.size(); i++) {
            CompoundTag shot = shots.m_128728_(i);
            if (!shot.m_128403_("Shot") || !shot.m_128342_("Shot").equals(payload.m_128342_("Shot"))) continue;
            // A shot already used ends here, so other hits from the same volley add nothing.
            if (shot.m_128471_("Consumed")) return;
            shot.m_128379_("Consumed", true);
            int stacks = decay(state, now);
            // Adds one stack, plus one more if either the shooter was at full health when firing
            // or the target was at full health before the hit.
            int gain = 1 + (payload.m_128471_("OwnerFull") || captured.full ? 1 : 0);
            state.m_128405_("Stacks", Math.min(6, stacks + gain));
            // Each gain resets the decay timer to 80 ticks from now.
            state.m_128356_("NextDecay", now + 80L);
            return;
        }
    }

    /**
     * Holds the per-shooter progress through one volley launched in the same tick, and shares one
     * payload among its projectiles.
     */
    private static final class Group {
        final ItemStack ammo;
        final IToolStackView tool;
        final int count;
        final long tick;
        final CompoundTag payload;
        int index;

        Group(ItemStack ammo, IToolStackView tool, int count, long tick, CompoundTag payload) {
            this.ammo = ammo;
            this.tool = tool;
            this.count = count;
            this.tick = tick;
            this.payload = payload;
        }
    }

    /**
     * Holds one hurt-event observation: the source instance, the tick it happened in, and whether
     * the target was at full health.
     */
    private record Pending(DamageSource source, long tick, boolean full) {}
}

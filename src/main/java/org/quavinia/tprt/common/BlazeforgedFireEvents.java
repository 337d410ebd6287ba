/*
 * Server-side fire effects for Tinkers tools that carry the kindled rebirth or self-ignition
 * modifiers. snapshot runs when a matching ranged tool launches an arrow: it tags the projectile
 * with its owner, the shooter's burning state at launch, an aura flag and a damage bonus, and
 * scales the arrow's base damage. actualDamage gives held tools a fire point when their holder
 * takes fire damage. When a tagged arrow from a burning, self-igniting shooter hits an enemy,
 * actualDamage sets the victim alight and records a 100-tick aura on it. tick then turns each live
 * aura into a particle ring and periodic fire pulses on enemies within 4 blocks.
 */
package org.quavinia.tprt.common;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.quavinia.tprt.Modifiers.melee.BlazeforgedTraitData;

import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlazeforgedFireEvents {
    private static final ModifierId MELEE = new ModifierId("tprt", "kindled_rebirth");
    private static final ModifierId RANGED = new ModifierId("tprt", "ranged_kindled_rebirth");
    private static final ModifierId IGNITION = new ModifierId("tprt", "self_ignition");
    private static final String SHOT = "tprt:flame_shot", AURAS = "tprt:flame_auras", PULSES = "tprt:flame_pulses";
    /**
     * Float field that pulse reads reflectively before a forced hit and writes back after it.
     */
    private static final Field LAST_HURT = ObfuscationReflectionHelper.findField(LivingEntity.class, "f_20898_");

    private BlazeforgedFireEvents() {
    }

    public static void snapshot(IToolStackView tool, LivingEntity shooter, Projectile projectile, AbstractArrow arrow) {
        // 10 = compound tag type
        if (shooter.m_9236_().f_46443_ || arrow == null || tool.isBroken() || projectile.getPersistentData().m_128425_(SHOT, 10)) {
            return;
        }
        // The tool view must match a tool held in either hand, with equal persistent data and
        // modifier list, and that held tool must carry the ignition or ranged modifier.
        if (!matchesHeldRanged(tool, shooter.m_21205_()) && !matchesHeldRanged(tool, shooter.m_21206_())) return;
        boolean aura = tool.getModifierLevel(IGNITION) > 0;
        // All projectiles launched in the same tick share the burning state captured at the first one
        CompoundTag launch = shooter.getPersistentData().m_128469_("tprt:flame_launch");
        long tick = shooter.m_9236_().m_46467_();
        // Example: a multishot volley on tick T by a shooter who is not burning. The first arrow
        // stores Tick T with Burning false and then sets the shooter alight. Later arrows see Tick
        // T and also record false.
        if (launch.m_128454_("Tick") != tick || !launch.m_128403_("Owner")) {
            launch = new CompoundTag();
            launch.m_128356_("Tick", tick);
            launch.m_128362_("Owner", shooter.m_20148_());
            launch.m_128379_("Burning", shooter.m_6060_());
            shooter.getPersistentData().m_128365_("tprt:flame_launch", launch);
        }
        // The shooter is set alight only after the burning state is captured.
        if (aura) shooter.m_20254_(5);
        CompoundTag metadata = new CompoundTag();
        metadata.m_128362_("Owner", shooter.m_20148_());
        metadata.m_128379_("Burning", launch.m_128471_("Burning"));
        metadata.m_128379_("Aura", aura);
        // The bonus comes from BlazeforgedTraitData only when the ranged modifier is present. Base
        // damage 2.0 with a bonus of 0.25 becomes 2.5.
        float bonus = tool.getModifierLevel(RANGED) > 0 ? BlazeforgedTraitData.damageBonus(tool, tick) : 0F;
        metadata.m_128350_("Bonus", bonus);
        projectile.getPersistentData().m_128365_(SHOT, metadata);
        arrow.m_36781_(arrow.m_36789_() * (1F + bonus));
    }

    private static boolean matchesHeldRanged(IToolStackView snapshot, ItemStack stack) {
        if (!stack.m_204117_(TinkerTags.Items.MODIFIABLE) || !stack.m_204117_(TinkerTags.Items.RANGED)) return false;
        ToolStack live = ToolStack.from(stack);
        return !live.isBroken()
                && live.getPersistentData().equals(snapshot.getPersistentData())
                && live.getModifierList().equals(snapshot.getModifierList())
                && (live.getModifierLevel(IGNITION) > 0 || live.getModifierLevel(RANGED) > 0);
    }

    /**
     * Ranged tools count the ranged modifier and other modifiable tools count the melee one. No
     * point is added to a broken tool.
     */
    private static void addHeldFirePoint(ItemStack stack, long tick) {
        if (!stack.m_204117_(TinkerTags.Items.MODIFIABLE)) return;
        ToolStack tool = ToolStack.from(stack);
        boolean active = stack.m_204117_(TinkerTags.Items.RANGED) ? tool.getModifierLevel(RANGED) > 0 : tool.getModifierLevel(MELEE) > 0;
        if (!tool.isBroken() && active) BlazeforgedTraitData.addPoint(tool, tick);
    }

    /**
     * Runs at lowest priority so the amount reflects every earlier handler's changes; that amount
     * becomes the aura's pulse damage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void actualDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || event.getAmount() <= 0F) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            ItemStack main = victim.m_21205_(), off = victim.m_21206_();
            long tick = victim.m_9236_().m_46467_();
            // The reference check avoids adding a second point when both hands return the same
            // stack object.
            addHeldFirePoint(main, tick); if (off != main) addHeldFirePoint(off, tick);
        }
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        CompoundTag meta = arrow.getPersistentData().m_128469_(SHOT);
        if (!meta.m_128471_("Aura")) return;
        // An aura needs a shooter that was burning at launch and an arrow whose current owner
        // still has the snapshot's UUID.
        if (!meta.m_128471_("Burning") || !meta.m_128403_("Owner") || arrow.m_19749_() == null || !arrow.m_19749_().m_20148_().equals(meta.m_128342_("Owner"))) return;
        if (!(arrow.m_19749_() instanceof LivingEntity owner) || !enemy(owner, victim)) return;
        victim.m_20254_(5);
        CompoundTag auras = victim.getPersistentData().m_128469_(AURAS);
        CompoundTag aura = new CompoundTag();
        aura.m_128362_("Owner", owner.m_20148_());
        aura.m_128356_("Until", victim.m_9236_().m_46467_() + 100L);
        aura.m_128350_("Damage", event.getAmount());
        // Keyed by owner UUID: another hit from the same owner replaces the entry and resets its
        // expiry and damage, while different owners' auras coexist.
        auras.m_128365_(owner.m_20148_().toString(), aura);
        victim.getPersistentData().m_128365_(AURAS, auras);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity center = event.getEntity();
        if (!(center.m_9236_() instanceof ServerLevel level) || !center.m_6084_() || !center.getPersistentData().m_128425_(AURAS, 10)) return;
        CompoundTag auras = center.getPersistentData().m_128469_(AURAS);
        long now = level.m_46467_();
        // Iterates over a copy of the keys because expired entries are removed inside the loop.
        for (String key : List.copyOf(auras.m_128431_())) {
            CompoundTag aura = auras.m_128469_(key);
            // Until is the hit tick plus 100, so an aura lasts 100 ticks.
            if (now >= aura.m_128454_("Until") || !aura.m_128403_("Owner")) { auras.m_128473_(key); continue; }
            // While the owner is missing or dead the aura is kept but does nothing until it
            // expires.
            if (!(level.m_8791_(aura.m_128342_("Owner")) instanceof LivingEntity owner) || !owner.m_6084_()) continue;
            // Rings appear every 10 ticks and pulses every 20, both counted from the level's game
            // time rather than the aura's start.
            if (now % 10L == 0L) circle(center);
            if (now % 20L != 0L) continue;
            // The box is grown by 4, and the squared-distance test of 16 or less narrows it to a
            // radius of 4.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, center.m_20191_().m_82400_(4D), entity -> entity.m_20280_(center) <= 16D && enemy(owner, entity))) {
                CompoundTag pulses = target.getPersistentData().m_128469_(PULSES);
                // Stamps are stored on the target under the owner's key, so two burning victims
                // near each other give a target at most one pulse per owner every 20 ticks.
                if (pulses.m_128441_(key) && now - pulses.m_128454_(key) < 20L) continue;
                pulses.m_128356_(key, now); target.getPersistentData().m_128365_(PULSES, pulses); pulse(owner, target, aura.m_128457_("Damage"));
            }
        }
        if (auras.m_128456_()) center.getPersistentData().m_128473_(AURAS);
    }

    /**
     * Returns false for the owner itself, dead targets, allies in either direction, and tamed
     * animals owned by the owner or by an ally of the owner. Otherwise it returns
     * owner.m_6779_(target).
     */
    public static boolean enemy(LivingEntity owner, LivingEntity target) {
        if (target == owner || !target.m_6084_() || owner.m_7307_(target) || target.m_7307_(owner)) return false;
        if (target instanceof TamableAnimal pet && (pet.m_21830_(owner) || pet.m_269323_() != null && owner.m_7307_(pet.m_269323_()))) return false;
        return owner.m_6779_(target);
    }

    /**
     * Does nothing for non-positive amounts or a target that rejects the fire source.
     */
    public static void pulse(LivingEntity owner, LivingEntity target, float amount) {
        if (amount <= 0F) return;
        DamageSource source = BlazeforgedTraitData.fireFrom(owner);
        if (target.m_6673_(source)) return;
        // Bypass invulnerability frames for this hit, then restore the previous state
        int previous = target.f_19802_; float last;
        try { last = LAST_HURT.getFloat(target); } catch (IllegalAccessException e) { throw new IllegalStateException("Cannot read lastHurt", e); }
        // The finally block restores both saved values even if the damage call throws.
        try { target.f_19802_ = 0; target.m_6469_(source, amount); }
        finally { target.f_19802_ = previous; try { LAST_HURT.setFloat(target, last); } catch (IllegalAccessException e) { throw new IllegalStateException("Cannot restore lastHurt", e); } }
    }

    public static void circle(LivingEntity center) {
        if (!(center.m_9236_() instanceof ServerLevel level)) return;
        // Spawns 24 particles 15 degrees apart on a circle of radius 4, 0.12 above the entity's
        // position.
        for (int i = 0; i < 24; i++) { double angle = Math.PI * 2D * i / 24D; level.m_8767_(ParticleTypes.f_123744_, center.m_20185_() + Math.cos(angle) * 4D, center.m_20186_() + 0.12D, center.m_20189_() + Math.sin(angle) * 4D, 1, 0D, 0D, 0D, 0D); }
    }
}

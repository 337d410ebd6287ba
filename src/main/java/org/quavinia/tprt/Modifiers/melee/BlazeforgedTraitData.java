/*
 * Keeps a point counter and a last-fire tick stamp in a tool's persistent data and turns the
 * counter into a melee damage bonus. points() is the reading path that also expires: it zeroes the
 * stored counter once FADE_TICKS have passed since the stamp, or when the stamp lies in the
 * future. addPoint builds on that expired-or-live value and restamps the time, while markFire only
 * restamps. displayPoints and rawPoints read without writing, and fireFrom builds a damage source
 * of one fixed registry type with the entity as both direct and causing entity.
 */
package org.quavinia.tprt.Modifiers.melee;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;

public final class BlazeforgedTraitData {
    public static final int MAX_POINTS = 20;
    public static final int FADE_TICKS = 200;
    /**
     * Each point adds 0.05, so the cap of 20 points gives a bonus of 1.0, which callers add to a
     * base multiplier of one.
     */
    public static final float BONUS_PER_POINT = 0.05F;

    private static final ResourceLocation POINTS = new ResourceLocation("tprt", "kindled_points");
    private static final ResourceLocation LAST_FIRE = new ResourceLocation("tprt", "kindled_last_fire");

    private BlazeforgedTraitData() {
    }

    public static int points(IToolStackView tool, long now) {
        ModDataNBT data = tool.getPersistentData();
        int points = data.getInt(POINTS);

        if (points <= 0) {
            return 0;
        }

        // Both sides are truncated to int the same way, since stamps are stored as int; for
        // example, now 1000 and stamp 900 give age 100 and the points stay, but age 250 clears
        // them.
        int age = (int) now - data.getInt(LAST_FIRE);
        if (age < 0 || age >= FADE_TICKS) {
            data.putInt(POINTS, 0);
            return 0;
        }

        return Math.min(MAX_POINTS, points);
    }

    public static int displayPoints(IToolStackView tool, long now) {
        int age = (int) now - tool.getPersistentData().getInt(LAST_FIRE);
        // Applies the same expiry window as points() but never writes, and rawPoints clamps a
        // negative stored value to zero.
        return age >= 0 && age < FADE_TICKS ? rawPoints(tool) : 0;
    }

    public static int rawPoints(IToolStackView tool) {
        return Math.min(MAX_POINTS, Math.max(0, tool.getPersistentData().getInt(POINTS)));
    }

    public static void addPoint(IToolStackView tool, long now) {
        ModDataNBT data = tool.getPersistentData();
        // Going through points() means an expired counter restarts at 1 instead of continuing from
        // its stale value.
        int next = Math.min(MAX_POINTS, points(tool, now) + 1);
        data.putInt(POINTS, next);
        data.putInt(LAST_FIRE, (int) now);
    }

    /**
     * Refreshing the stamp alone keeps the current points alive for another FADE_TICKS without
     * adding one.
     */
    public static void markFire(IToolStackView tool, long now) {
        tool.getPersistentData().putInt(LAST_FIRE, (int) now);
    }

    public static float damageBonus(IToolStackView tool, long now) {
        return points(tool, now) * BONUS_PER_POINT;
    }

    public static DamageSource fireFrom(LivingEntity source) {
        return new DamageSource(
                source.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268468_),
                source,
                source
        );
    }
}

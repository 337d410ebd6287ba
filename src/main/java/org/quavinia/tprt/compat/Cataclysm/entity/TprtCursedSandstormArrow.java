/*
 * Runs a slow homing arrow that picks a target once along its owner's line of sight, steers toward
 * it with a capped push each tick, and dissolves through a short fade instead of sticking or being
 * picked up. The server owns the state: on the first tick it sets up the flight, then it counts
 * age, steers, and writes age, fade and the push vector into synced data. The client reads that
 * data back for its motion and for the render helpers at the end. A fade, marked by a fade counter
 * of zero or more, starts when the lifetime runs out, on a block hit or on landing in the ground.
 * While fading, movement, pickup and entity hits are off, and the arrow is removed after
 * FADE_TICKS ticks.
 */
package org.quavinia.tprt.compat.Cataclysm.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class TprtCursedSandstormArrow extends TprtPhantomArrow {

    /**
     * Lifetime in ticks including the fade: the fade starts when age reaches 290, and the arrow is
     * removed 10 ticks later, at 300.
     */
    public static final int MAX_LIFETIME = 300;
    private static final int FADE_TICKS = 10;
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(TprtCursedSandstormArrow.class, EntityDataSerializers.f_135028_);
    /**
     * Fade counter: -1 while flying, then 0 up to FADE_TICKS once fading; every fading check
     * compares it with zero.
     */
    private static final EntityDataAccessor<Integer> FADE = SynchedEntityData.m_135353_(TprtCursedSandstormArrow.class, EntityDataSerializers.f_135028_);
    /**
     * Steering push, synced per axis as floats so the client applies the same acceleration as the
     * server.
     */
    private static final EntityDataAccessor<Float> POWER_X = SynchedEntityData.m_135353_(TprtCursedSandstormArrow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> POWER_Y = SynchedEntityData.m_135353_(TprtCursedSandstormArrow.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> POWER_Z = SynchedEntityData.m_135353_(TprtCursedSandstormArrow.class, EntityDataSerializers.f_135029_);
    private Vec3 power = Vec3.f_82478_;
    /**
     * Spot the arrow is pinned to once a fade starts, so the parent tick cannot move it.
     */
    private Vec3 fadePosition;
    private UUID targetId;
    private boolean initialized;
    /**
     * Speed at launch, kept so hit damage can be scaled back up after the flight slows the arrow;
     * 0 means not yet recorded.
     */
    private double launchSpeed;

    public TprtCursedSandstormArrow(EntityType<? extends TprtCursedSandstormArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(FADE, -1);
        this.f_19804_.m_135372_(POWER_X, 0F);
        this.f_19804_.m_135372_(POWER_Y, 0F);
        this.f_19804_.m_135372_(POWER_Z, 0F);
    }

    /**
     * Runs once and only on the server. It slows the arrow to 0.2 blocks per tick along its launch
     * direction, sets a steady 0.1 push that way, and locks onto the nearest visible living entity
     * on the owner's line of sight.
     */
    public void initializeFlight() {
        if (this.initialized || this.m_9236_().f_46443_) {
            return;
        }
        this.initialized = true;
        // Keeps a speed already loaded from save data instead of reading the motion after it has
        // been slowed.
        if (this.launchSpeed <= 0) {
            this.launchSpeed = this.m_20184_().m_82553_();
        }
        Vec3 direction = this.m_20184_().m_82541_();
        this.m_20256_(direction.m_82490_(0.20D));
        this.power = direction.m_82490_(0.10D);
        this.syncPower();

        Entity owner = this.m_19749_();
        if (!(owner instanceof LivingEntity living)) {
            return;
        }
        // Casts 40 blocks from the owner's eyes along their look and stops at the first block, so
        // entities behind a wall are out of reach.
        Vec3 start = living.m_146892_();
        Vec3 end = start.m_82549_(living.m_20154_().m_82490_(40.0D));
        end = this.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, living)).m_82450_();
        // Squared distance to the wall hit; a candidate only wins if its entry point on the ray is
        // nearer than this and nearer than any earlier winner.
        double closest = start.m_82557_(end);

        // Searches the owner's box swept along the ray and grown by 2, skipping the owner, dead or
        // spectating entities, and allies in either direction.
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class,
                living.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(2.0D),
                e -> e != living && e.m_6084_() && !e.m_5833_() && !living.m_7307_(e) && !e.m_7307_(living))) {
            // Growing the box by 1 lets near misses count, but the center must also be in clear
            // view from the eyes.
            Vec3 intersection = candidate.m_20191_().m_82400_(1.0D).m_82371_(start, end).orElse(null);
            Vec3 aim = candidate.m_20191_().m_82399_();
            boolean visible = this.m_9236_().m_45547_(new ClipContext(start, aim, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, living)).m_6662_() == HitResult.Type.MISS;
            if (visible && intersection != null && start.m_82557_(intersection) < closest) {
                closest = start.m_82557_(intersection);
                this.targetId = candidate.m_20148_();
            }
        }
    }

    @Override
    public void m_8119_() {
        // Gravity is turned off every tick, so only the push and the drag shape the path.
        this.m_20242_(true);

        // While fading, motion is zeroed and only the base entity tick runs, skipping arrow
        // flight. The server counts up and removes the arrow at FADE_TICKS, so a counter of 9
        // becomes 10 and the arrow is discarded.
        if (this.f_19804_.m_135370_(FADE) >= 0) {
            this.m_20256_(Vec3.f_82478_);
            this.m_6075_();
            if (!this.m_9236_().f_46443_) {
                int fade = this.f_19804_.m_135370_(FADE) + 1;
                this.f_19804_.m_135381_(FADE, fade);
                if (fade >= FADE_TICKS) {
                    this.m_146870_();
                }
            }
            return;
        }

        this.initializeFlight();

        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(AGE, this.f_19804_.m_135370_(AGE) + 1);
            if (this.f_19804_.m_135370_(AGE) >= MAX_LIFETIME - FADE_TICKS) {
                this.beginFade();
                return;
            }
            // Homing waits until age 16, then pulls the push toward a point 30% of the way up the
            // target's height.
            if (this.f_19804_.m_135370_(AGE) > 15 && this.targetId != null
                    && this.m_9236_() instanceof ServerLevel server) {
                Entity target = server.m_8791_(this.targetId);
                Entity owner = this.m_19749_();
                if (target instanceof LivingEntity living && living.m_6084_() && !living.m_5833_()
                        && (owner == null || (!owner.m_7307_(living) && !living.m_7307_(owner)))) {
                    Vec3 delta = new Vec3(living.m_20185_(),
                            living.m_20186_() + living.m_20206_() * 0.30D,
                            living.m_20189_()).m_82546_(this.m_20182_());
                    // Each axis gains delta*3/distance², so the pull grows as the arrow closes in;
                    // the floor avoids division by zero. Example: a target 4 blocks away on x adds
                    // 3*4/16 = 0.75, and a push of 0.1 plus 0.75 is clamped to 0.075.
                    double distanceSquared = Math.max(delta.m_82556_(), 1.0E-6D);
                    this.power = new Vec3(
                            (float) Mth.m_14008_(this.power.f_82479_ + delta.f_82479_ * 3.0D / distanceSquared, -0.075D, 0.075D),
                            (float) Mth.m_14008_(this.power.f_82480_ + delta.f_82480_ * 3.0D / distanceSquared, -0.075D, 0.075D),
                            (float) Mth.m_14008_(this.power.f_82481_ + delta.f_82481_ * 3.0D / distanceSquared, -0.075D, 0.075D));
                }
            }
        }

        // The client takes the server's push from synced data, and the server publishes its
        // current value.
        if (this.m_9236_().f_46443_) {
            this.power = new Vec3(this.f_19804_.m_135370_(POWER_X), this.f_19804_.m_135370_(POWER_Y),
                    this.f_19804_.m_135370_(POWER_Z));
        } else {
            this.f_19804_.m_135381_(POWER_X, (float) this.power.f_82479_);
            this.f_19804_.m_135381_(POWER_Y, (float) this.power.f_82480_);
            this.f_19804_.m_135381_(POWER_Z, (float) this.power.f_82481_);
        }
        // Speed is capped at 0.9 both before and after the parent tick moves the arrow.
        this.limitFlightSpeed();

        // The parent tick moves the arrow, resolves hits and applies its own drag; it can start
        // the fade through a block hit or remove the arrow after an entity hit.
        super.m_8119_();
        if (this.m_213877_()) {
            return;
        }

        // A fade that started during the parent tick: the arrow goes back to where fading began
        // and stops.
        if (this.f_19804_.m_135370_(FADE) >= 0) {
            if (this.fadePosition != null) {
                this.m_146884_(this.fadePosition);
            }
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        // On landing in the ground, the arrow fades instead of sticking.
        if (this.f_36703_) {
            if (!this.m_9236_().f_46443_) {
                this.beginFade();
            }
            return;
        }

        // Divides out the parent's drag (0.99 in air, water inertia in water), adds the push, then
        // damps by a fixed 0.9. Example in air: 0.198 / 0.99 = 0.2, plus a push of 0.1 gives 0.3,
        // times 0.9 gives 0.27.
        double vanillaDrag = this.m_20069_() ? this.m_6882_() : 0.99F;
        if (vanillaDrag > 0.0D) {
            Vec3 velocity = this.m_20184_().m_82490_(1.0D / vanillaDrag).m_82549_(this.power).m_82490_(0.9D);
            this.m_20256_(velocity);
        }
        this.limitFlightSpeed();
    }

    private void limitFlightSpeed() {
        Vec3 motion = this.m_20184_();
        // 0.81 is 0.9 squared, so any speed above 0.9 is scaled back to exactly 0.9 without
        // changing direction.
        if (motion.m_82556_() > 0.81D) {
            this.m_20256_(motion.m_82541_().m_82490_(0.9D));
        }
    }

    private void syncPower() {
        this.f_19804_.m_135381_(POWER_X, (float) this.power.f_82479_);
        this.f_19804_.m_135381_(POWER_Y, (float) this.power.f_82480_);
        this.f_19804_.m_135381_(POWER_Z, (float) this.power.f_82481_);
    }

    /**
     * Does nothing if the arrow is already fading or removed; otherwise it records the current
     * spot for pinning and stops the arrow.
     */
    private void beginFade() {
        if (this.m_213877_() || this.f_19804_.m_135370_(FADE) >= 0) {
            return;
        }
        this.f_19804_.m_135381_(FADE, 0);
        this.fadePosition = this.m_20182_();
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_6123_(Player player) {
        // No pickup while fading.
        if (this.f_19804_.m_135370_(FADE) < 0) {
            super.m_6123_(player);
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Fading arrows pass through entities.
        return this.f_19804_.m_135370_(FADE) < 0 && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        if (this.f_19804_.m_135370_(FADE) >= 0) {
            return;
        }
        // The parent scales damage by current speed, so base damage is multiplied by launch speed
        // over current speed, clamped to 1/16..16, to hit as hard as at launch. The damage is
        // restored even if the hit throws. Example: launched at 3.0 and hitting at 0.6 gives a
        // factor of 5.
        double speed = this.m_20184_().m_82553_();
        double factor = this.launchSpeed > 1.0E-6D && Double.isFinite(speed)
                ? Mth.m_14008_(this.launchSpeed / Math.max(speed, 1.0E-6D), 0.0625D, 16.0D)
                : 1.0D;
        this.m_36781_(this.m_36789_() * factor);
        try {
            super.m_5790_(hit);
        } finally {
            this.m_36781_(this.m_36789_() / factor);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        if (this.f_19804_.m_135370_(FADE) >= 0) {
            return;
        }
        super.m_8060_(hit);
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            // Steps 0.05 back along the motion from the hit point, so the fading arrow rests just
            // outside the block.
            Vec3 backoff = this.m_20184_().m_82541_().m_82490_(0.05D);
            this.m_146884_(hit.m_82450_().m_82546_(backoff));
            this.beginFade();
        }
    }

    @Override
    protected void m_7761_(LivingEntity target) {
        super.m_7761_(target);
        // Adds the curse effect for 100 ticks at amplifier 1, but only when that effect is
        // registered.
        MobEffect curse = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.fromNamespaceAndPath("cataclysm", "curse_of_desert"));
        if (curse != null) {
            target.m_147207_(new MobEffectInstance(curse, 100, 1), this.m_150173_());
        }
    }

    /**
     * Render helpers: partialTick interpolates between ticks.
     */
    public float getVisualAge(float partialTick) {
        return this.f_19804_.m_135370_(AGE) + partialTick;
    }

    /**
     * Returns -1 while flying, otherwise fade progress from 0 to FADE_TICKS.
     */
    public float getFadeAge(float partialTick) {
        int fade = this.f_19804_.m_135370_(FADE);
        return fade < 0 ? -1 : Mth.m_14036_(fade + partialTick, 0, FADE_TICKS);
    }

    /**
     * Grows from nothing to full size over the first 5 ticks of age, then shrinks back to nothing
     * across the fade; for example, a fade counter of 5 gives a scale of 0.5.
     */
    public float getVisualScale(float partialTick) {
        int fade = this.f_19804_.m_135370_(FADE);
        if (fade >= 0) {
            return Mth.m_14036_(1.0F - (fade + partialTick) / FADE_TICKS, 0F, 1F);
        }
        return Mth.m_14036_((this.f_19804_.m_135370_(AGE) + partialTick) / 5.0F, 0F, 1F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("StormAge", this.f_19804_.m_135370_(AGE));
        tag.m_128405_("StormFade", this.f_19804_.m_135370_(FADE));
        tag.m_128379_("StormInitialized", this.initialized);
        tag.m_128347_("StormLaunchSpeed", this.launchSpeed);
        tag.m_128347_("StormPowerX", this.power.f_82479_);
        tag.m_128347_("StormPowerY", this.power.f_82480_);
        tag.m_128347_("StormPowerZ", this.power.f_82481_);
        if (this.targetId != null) {
            tag.m_128362_("StormTarget", this.targetId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loaded values are clamped to their ranges, and a missing fade key means the arrow is
        // still flying. A non-finite or negative speed falls back to 0, which turns off damage
        // scaling if the flight was already set up.
        this.f_19804_.m_135381_(AGE, Mth.m_14045_(tag.m_128451_("StormAge"), 0, MAX_LIFETIME));
        this.f_19804_.m_135381_(FADE, tag.m_128441_("StormFade")
                ? Mth.m_14045_(tag.m_128451_("StormFade"), -1, FADE_TICKS) : -1);
        this.initialized = tag.m_128471_("StormInitialized");
        this.launchSpeed = tag.m_128459_("StormLaunchSpeed");
        if (!Double.isFinite(this.launchSpeed) || this.launchSpeed < 0.0D) {
            this.launchSpeed = 0.0D;
        }
        double x = tag.m_128459_("StormPowerX");
        double y = tag.m_128459_("StormPowerY");
        double z = tag.m_128459_("StormPowerZ");
        this.power = Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                ? new Vec3(x, y, z) : Vec3.f_82478_;
        // Republishes the loaded push so clients have it before the next tick.
        this.syncPower();
        this.targetId = tag.m_128403_("StormTarget") ? tag.m_128342_("StormTarget") : null;
        // A save taken mid-fade resumes pinned at the loaded position.
        if (this.f_19804_.m_135370_(FADE) >= 0) {
            this.fadePosition = this.m_20182_();
            this.m_20256_(Vec3.f_82478_);
        }
    }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractArrow extends Projectile {
    protected boolean f_36703_;
    protected int inGroundTime;
    public Pickup f_36705_ = Pickup.DISALLOWED;
    public int f_36706_;
    private int life;
    private double baseDamage = 2.0;
    private int knockback;
    private byte pierceLevel;
    private boolean critArrow, shotFromCrossbow;
    @Nullable private Set<Integer> piercingIgnoreEntityIds;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = m_20184_();
        // A stub arrow never leaves the ground once stuck; the game checks each tick whether the
        // block still holds it, and lets it fall again if not.
        if (f_36703_) {
            ++inGroundTime;
            if (!m_9236_().f_46443_ && ++life >= 1200) m_146870_();
            return;
        }
        inGroundTime = 0;
        if (f_36706_ > 0) --f_36706_;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        while (!m_213877_()) {
            EntityHitResult entityHit = findHitEntity(from, to);
            if (entityHit != null) hit = entityHit;
            if (hit instanceof EntityHitResult eh && eh.m_82443_() instanceof Player target && m_19749_() instanceof Player owner && !owner.m_7099_(target)) {
                hit = null;
                entityHit = null;
            }
            if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
                ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
                boolean canceled = MinecraftForge.EVENT_BUS.post(event);
                ProjectileImpactEvent.ImpactResult result = canceled ? ProjectileImpactEvent.ImpactResult.SKIP_ENTITY : event.getImpactResult();
                switch (result) {
                    case SKIP_ENTITY -> {
                        if (hit.m_6662_() != HitResult.Type.ENTITY) { if (!canceled) m_6532_(hit); }
                        else { ignore(((EntityHitResult) hit).m_82443_()); entityHit = null; }
                    }
                    case STOP_AT_CURRENT_NO_DAMAGE -> { m_146870_(); entityHit = null; }
                    case STOP_AT_CURRENT -> { m_36767_((byte) 0); m_6532_(hit); }
                    default -> m_6532_(hit);
                }
            }
            if (entityHit == null || m_36796_() <= 0) break;
            hit = null;
        }
        if (m_213877_() || f_36703_) return;
        motion = m_20184_();
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0 / Math.PI));
        m_146926_((float) (Math.atan2(motion.f_82480_, horizontal) * 180.0 / Math.PI));
        double drag = m_20069_() ? m_6882_() : 0.99F;
        Vec3 next = m_20182_().m_82549_(motion);
        motion = motion.m_82490_(drag);
        if (!m_20068_()) motion = motion.m_82520_(0.0, -0.05, 0.0);
        m_20256_(motion);
        m_146884_(next);
    }
    private void ignore(Entity entity) {
        if (piercingIgnoreEntityIds == null) piercingIgnoreEntityIds = new HashSet<>();
        piercingIgnoreEntityIds.add(entity.m_19879_());
    }
    @Nullable
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        Entity best = null;
        Vec3 bestPos = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_45933_(this, m_20191_().m_82369_(m_20184_()).m_82400_(1.0))) {
            if (!m_5603_(e) || piercingIgnoreEntityIds != null && piercingIgnoreEntityIds.contains(e.m_19879_())) continue;
            AABB box = e.m_20191_().m_82400_(0.3);
            Vec3 pos = box.m_82390_(from) ? from : box.m_82371_(from, to).orElse(null);
            if (pos != null && from.m_82557_(pos) < bestDistance) { best = e; bestPos = pos; bestDistance = from.m_82557_(pos); }
        }
        return best == null ? null : new EntityHitResult(best, bestPos);
    }
    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        Entity target = hit.m_82443_();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(m_20184_().m_82553_() * baseDamage, Integer.MAX_VALUE)));
        if (m_36796_() > 0) {
            if (piercingIgnoreEntityIds != null && piercingIgnoreEntityIds.size() >= pierceLevel + 1) { m_146870_(); return; }
            ignore(target);
        }
        if (m_36792_()) damage = (int) Math.min(random.m_188503_(damage / 2 + 2) + (long) damage, Integer.MAX_VALUE);
        Entity owner = m_19749_();
        DamageSource source = m_269291_().arrow(this, owner == null ? this : owner);
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        int fireTicks = target.getRemainingFireTicks();
        // The game spares endermen from catching fire from a burning arrow; this stub sets any
        // target alight.
        if (m_6060_()) target.m_20254_(5);
        if (target.m_6469_(source, (float) damage)) {
            // The game also adds to the target's count of stuck arrows, runs enchantment post-hurt
            // effects and plays the hit sound; none of that happens here.
            if (target instanceof LivingEntity living) {
                if (knockback > 0) {
                    double resistance = Math.max(0.0, 1.0 - living.m_21133_(Attributes.f_22278_));
                    Vec3 push = new Vec3(m_20184_().f_82479_, 0.0, m_20184_().f_82481_).m_82541_().m_82490_(knockback * 0.6 * resistance);
                    if (push.m_82556_() > 0.0) living.push(push.f_82479_, 0.1, push.f_82481_);
                }
                m_7761_(living);
            }
            if (m_36796_() <= 0) m_146870_();
        } else {
            target.setRemainingFireTicks(fireTicks);
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
            f_19859_ += 180.0F;
            // Before removing a nearly stopped arrow here, the game drops the arrow item when
            // pickup is allowed; this stub removes it without a drop.
            if (!m_9236_().f_46443_ && m_20184_().m_82556_() < 1.0E-7) m_146870_();
        }
    }
    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        Vec3 offset = hit.m_82450_().m_82546_(m_20182_());
        m_20256_(offset);
        m_146884_(hit.m_82450_().m_82546_(offset.m_82541_().m_82490_(0.05)));
        f_36703_ = true;
        f_36706_ = 7;
        critArrow = false;
        pierceLevel = 0;
        shotFromCrossbow = false;
        piercingIgnoreEntityIds = null;
    }
    protected void m_7761_(LivingEntity target) { }
    protected abstract ItemStack m_7941_();
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !f_36703_ || f_36706_ > 0) return;
        boolean picked = switch (f_36705_) {
            case ALLOWED -> player.m_150109_().m_36054_(m_7941_());
            case CREATIVE_ONLY -> player.m_150110_().f_35937_;
            default -> false;
        };
        // The game also plays the pickup animation through the player before removal, and lets
        // arrows without physics be picked up outside the ground.
        if (picked) m_146870_();
    }
    protected float m_6882_() { return 0.6F; }
    public void m_36781_(double damage) { baseDamage = damage; }
    public double m_36789_() { return baseDamage; }
    public void m_36735_(int knockback) { this.knockback = knockback; }
    public int m_150123_() { return knockback; }
    public void m_36762_(boolean crit) { critArrow = crit; }
    public boolean m_36792_() { return critArrow; }
    public void m_36767_(byte level) { pierceLevel = level; }
    public byte m_36796_() { return pierceLevel; }
    public void m_36790_(boolean crossbow) { shotFromCrossbow = crossbow; }
    public boolean m_36797_() { return shotFromCrossbow; }
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("life", life);
        tag.m_128379_("inGround", f_36703_);
        tag.m_128405_("shake", f_36706_);
        tag.m_128347_("damage", baseDamage);
        tag.m_128405_("pickup", f_36705_.ordinal());
        tag.m_128379_("crit", critArrow);
        tag.m_128405_("PierceLevel", pierceLevel);
        tag.m_128379_("ShotFromCrossbow", shotFromCrossbow);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        life = tag.m_128451_("life");
        f_36703_ = tag.m_128471_("inGround");
        f_36706_ = tag.m_128451_("shake");
        if (tag.m_128425_("damage", 99)) baseDamage = tag.m_128459_("damage");
        f_36705_ = Pickup.values()[Math.max(0, Math.min(2, tag.m_128451_("pickup")))];
        critArrow = tag.m_128471_("crit");
        pierceLevel = (byte) tag.m_128451_("PierceLevel");
        shotFromCrossbow = tag.m_128471_("ShotFromCrossbow");
    }
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}

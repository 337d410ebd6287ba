// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.entity.spells.magic_arrow;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class MagicArrowProjectile extends Projectile {
    private static final EntityType<MagicArrowProjectile> TYPE = EntityType.Builder.<MagicArrowProjectile>m_20704_(MagicArrowProjectile::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("magic_arrow");
    private static final int LIFETIME = 100;
    private final Set<Integer> hit = new HashSet<>();
    private float damage;
    private float explosionRadius;

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("irons_spellbooks", "magic_arrow"), TYPE);
    }

    public MagicArrowProjectile(EntityType<? extends MagicArrowProjectile> type, Level level) {
        super(type, level);
    }

    public MagicArrowProjectile(Level level, LivingEntity shooter) {
        this(TYPE, level);
        m_5602_(shooter);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setExplosionRadius(float explosionRadius) {
        this.explosionRadius = explosionRadius;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        if (!m_9236_().f_46443_) {
            for (Entity target : m_9236_().m_45933_(this, m_20191_().m_82369_(m_20184_()).m_82400_(1.0D))) {
                if (target instanceof LivingEntity && m_5603_(target) && !hit.contains(target.m_19879_())
                        && target.m_20191_().m_82400_(0.3D).m_82371_(from, to).isPresent()) {
                    m_5790_(new EntityHitResult(target));
                }
            }
        }
        m_146884_(to);
        if (f_19797_ >= LIFETIME) {
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Vec3 center = result.m_82443_().m_20182_();
        DamageSource source = new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.MAGIC), this, m_19749_());
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, result.m_82443_().m_20191_().m_82400_(explosionRadius),
                e -> e != m_19749_() && e.m_6084_() && e.m_20182_().m_82554_(center) <= explosionRadius || e == result.m_82443_())) {
            if (hit.add(target.m_19879_())) {
                target.m_6469_(source, damage);
            }
        }
    }
}

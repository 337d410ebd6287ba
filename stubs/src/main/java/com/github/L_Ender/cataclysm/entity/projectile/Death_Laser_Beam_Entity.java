// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.entity.projectile;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Death_Laser_Beam_Entity extends Entity {
    private static final double RADIUS = 30.0D;
    public LivingEntity caster;
    public float renderYaw;
    public float renderPitch;
    private float yaw;
    private float pitch;
    private int duration;
    private float damage;
    private float hpDamage;

    public Death_Laser_Beam_Entity(EntityType<? extends Death_Laser_Beam_Entity> type, Level level) {
        super(type, level);
    }

    public Death_Laser_Beam_Entity(EntityType<? extends Death_Laser_Beam_Entity> type, Level level, LivingEntity caster, double x, double y, double z, float yaw, float pitch, int duration, float damage, float hpDamage) {
        this(type, level);
        this.caster = caster;
        this.duration = duration;
        this.damage = damage;
        this.hpDamage = hpDamage;
        setYaw(yaw);
        setPitch(pitch);
        renderYaw = yaw;
        renderPitch = pitch;
        m_6034_(x, y, z);
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            Vec3 from = m_20182_();
            Vec3 to = from.m_82520_(RADIUS * Math.cos(yaw) * Math.cos(pitch), RADIUS * Math.sin(pitch), RADIUS * Math.sin(yaw) * Math.cos(pitch));
            DamageSource source = new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.MAGIC), this, caster);
            for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(1.0D), e -> e != caster && e.m_6084_())) {
                if (target.m_20191_().m_82400_(0.5D).m_82371_(from, to).isPresent()) {
                    target.m_6469_(source, damage + target.m_21233_() * hpDamage * 0.01F);
                }
            }
        }
        if (f_19797_ >= duration) {
            m_146870_();
        }
    }
}

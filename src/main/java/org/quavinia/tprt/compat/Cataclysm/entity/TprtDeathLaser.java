/*
 * Keeps a death laser beam locked to its caster. Before each parent tick, while the caster is
 * alive, it copies the caster's body yaw and pitch into the beam and its render angles, and moves
 * the beam to the caster's eye height, so the beam follows the caster as they turn and move.
 */
package org.quavinia.tprt.compat.Cataclysm.entity;

import com.github.L_Ender.cataclysm.entity.projectile.Death_Laser_Beam_Entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class TprtDeathLaser extends Death_Laser_Beam_Entity {

    public TprtDeathLaser(EntityType<? extends Death_Laser_Beam_Entity> type, Level level) {
        super(type, level);
    }

    public TprtDeathLaser(EntityType<? extends Death_Laser_Beam_Entity> type, Level level, LivingEntity caster,
                          double x, double y, double z, float yaw, float pitch, int duration,
                          float beamDamage, float hpDamage) {
        super(type, level, caster, x, y, z, yaw, pitch, duration, beamDamage, hpDamage);
    }

    @Override
    public void m_8119_() {
        LivingEntity owner = this.caster;
        if (owner != null && owner.m_6084_()) {
            // Angles are in radians, with yaw offset by 90 degrees and pitch negated; a body yaw
            // of 0 gives a beam yaw of about 1.571 (pi/2).
            float yaw = (float) (((owner.f_20883_ + 90F) * Math.PI) / 180D);
            float pitch = (float) ((-owner.m_146909_() * Math.PI) / 180D);
            super.setYaw(yaw);
            super.setPitch(pitch);
            this.renderYaw = yaw;
            this.renderPitch = pitch;
            this.m_6034_(owner.m_20185_(), owner.m_20186_() + owner.m_20192_(), owner.m_20189_());
        }
        super.m_8119_();
    }
}

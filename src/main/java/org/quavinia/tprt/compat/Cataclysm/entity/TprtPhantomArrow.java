/*
 * Arrow variant that can carry a spectral arrow's glowing effect. The effect is stored as a
 * duration that copySpectralEffect fills from the arrow it replaces, and save data carries it
 * across saves. A positive duration applies glowing on hit and makes the pickup a spectral arrow.
 */
package org.quavinia.tprt.compat.Cataclysm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class TprtPhantomArrow extends Arrow {

    private int spectralDuration;

    public TprtPhantomArrow(EntityType<? extends TprtPhantomArrow> type, Level level) {
        super(type, level);
    }

    /**
     * Reports not critical on the client, so crit particles are not drawn there, while the server
     * still uses the critical flag.
     */
    @Override
    public boolean m_36792_() {
        return !this.m_9236_().f_46443_ && super.m_36792_();
    }

    public void copySpectralEffect(AbstractArrow original, CompoundTag data) {
        if (original instanceof SpectralArrow) {
            // Uses the spectral arrow's saved Duration, or 200 ticks if that key is absent; a
            // non-spectral original leaves the duration at 0.
            this.spectralDuration = data.m_128441_("Duration") ? data.m_128451_("Duration") : 200;
        }
    }

    @Override
    protected void m_7761_(LivingEntity target) {
        super.m_7761_(target);
        if (this.spectralDuration > 0) {
            target.m_147207_(new MobEffectInstance(MobEffects.f_19619_, this.spectralDuration, 0), this.m_150173_());
        }
    }

    @Override
    protected ItemStack m_7941_() {
        return this.spectralDuration > 0 ? new ItemStack(Items.f_42737_) : super.m_7941_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("TprtSpectralDuration", this.spectralDuration);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.spectralDuration = tag.m_128451_("TprtSpectralDuration");
    }

    /**
     * Uses Forge's spawn packet so clients can create this mod entity.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

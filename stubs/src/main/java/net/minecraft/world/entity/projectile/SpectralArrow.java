// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's spectral arrow, this one shows no particle trail in flight.
 */
public class SpectralArrow extends AbstractArrow {
    private int duration = 200;
    public SpectralArrow(EntityType<? extends SpectralArrow> type, Level level) { super(type, level); }
    @Override protected ItemStack m_7941_() { return new ItemStack(Items.f_42737_); }
    @Override protected void m_7761_(LivingEntity target) {
        super.m_7761_(target);
        target.m_147207_(new MobEffectInstance(MobEffects.f_19619_, duration, 0), m_150173_());
    }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("Duration")) duration = tag.m_128451_("Duration"); }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Duration", duration); }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    @Nullable private LivingEntity target;
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_); }
    @Override protected AttributeSupplier.Builder defaultAttributesStandIn() { return m_21552_(); }
    /**
     * Always null here, as nothing sets it; Minecraft sets it via setTarget.
     */
    @Nullable public LivingEntity m_5448_() { return target; }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private final Registry<DamageType> damageTypes;
    public DamageSources(RegistryAccess access) { this.damageTypes = access.m_175515_(Registries.f_268580_); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(damageTypes.m_246971_(key), direct, causing); }
    public DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }
    /**
     * Minecraft builds this source once and returns that same object each time; this stub makes a
     * new one per call.
     */
    public DamageSource onFire() { return source(DamageTypes.f_268468_); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource m_269254_() { return source(DamageTypes.DRAGON_BREATH); }
    public DamageSource genericKill() { return source(DamageTypes.f_286979_); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
}

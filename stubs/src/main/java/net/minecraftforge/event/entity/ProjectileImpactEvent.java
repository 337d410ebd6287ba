// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.event.entity;

import java.util.Objects;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;
    public ProjectileImpactEvent(Projectile projectile, HitResult ray) { super(projectile); this.ray = ray; this.projectile = projectile; }
    public HitResult getRayTraceResult() { return ray; }
    public Projectile getProjectile() { return projectile; }
    public void setImpactResult(ImpactResult result) { this.result = Objects.requireNonNull(result); }
    public ImpactResult getImpactResult() { return result; }
    public enum ImpactResult { DEFAULT, SKIP_ENTITY, STOP_AT_CURRENT, STOP_AT_CURRENT_NO_DAMAGE }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.tools.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public class ThrownTool extends ThrownTrident {
    public ThrownTool(EntityType<? extends ThrownTool> type, Level level) { super(type, level); }
}

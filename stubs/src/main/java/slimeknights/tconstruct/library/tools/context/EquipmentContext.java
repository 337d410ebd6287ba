// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.context;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import slimeknights.tconstruct.library.tools.capability.TinkerDataCapability;

public class EquipmentContext {
    private final LivingEntity entity;
    public EquipmentContext(LivingEntity entity) { this.entity = entity; }
    public LivingEntity getEntity() { return entity; }
    public LazyOptional<TinkerDataCapability.Holder> getTinkerData() { return entity.getCapability(TinkerDataCapability.CAPABILITY); }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;

public final class TinkerDataCapability {
    public static final Capability<Holder> CAPABILITY = new Capability<>("tconstruct:tinker_data", owner -> owner instanceof LivingEntity living ? new Holder(living) : null);
    private TinkerDataCapability() {}
    /**
     * This holder keeps only the entity, while the Tinkers' Construct holder also stores values
     * under TinkerDataKey keys.
     */
    public static class Holder {
        private final LivingEntity entity;
        Holder(LivingEntity entity) { this.entity = entity; }
        public LivingEntity getEntity() { return entity; }
    }
    public record TinkerDataKey<T>(ResourceLocation id) {
        public static <T> TinkerDataKey<T> of(ResourceLocation id) { return new TinkerDataKey<>(id); }
    }
}

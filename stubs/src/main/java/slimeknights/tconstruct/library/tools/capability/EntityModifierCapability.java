// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.capability;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.capabilities.Capability;
import slimeknights.tconstruct.library.tools.nbt.ModifierNBT;

public final class EntityModifierCapability {
    public static final Capability<EntityModifiers> CAPABILITY = new Capability<>("tconstruct:modifiers", owner -> owner instanceof Projectile ? new Data() : null);
    private EntityModifierCapability() {}
    public static ModifierNBT getOrEmpty(Entity entity) {
        return entity.getCapability(CAPABILITY).resolve().map(EntityModifiers::getModifiers).orElse(ModifierNBT.EMPTY);
    }
    public interface EntityModifiers {
        ModifierNBT getModifiers();
        void setModifiers(ModifierNBT modifiers);
    }
    private static class Data implements EntityModifiers {
        private ModifierNBT modifiers = ModifierNBT.EMPTY;
        @Override public ModifierNBT getModifiers() { return modifiers; }
        @Override public void setModifiers(ModifierNBT modifiers) { this.modifiers = modifiers; }
    }
}

// Stand-in for Mantle, which cannot be had here: only the members this mod calls.
package slimeknights.mantle.data.predicate.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;

public interface DamageSourcePredicate {
    DamageSourcePredicate CAN_PROTECT = source -> !source.m_269533_(TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_effects")))
            && !source.m_269533_(TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_enchantments")))
            && !source.m_269533_(TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_invulnerability")));
    boolean matches(DamageSource source);
}

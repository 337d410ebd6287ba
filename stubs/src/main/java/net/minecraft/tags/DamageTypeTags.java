// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> f_268437_ = create("bypasses_effects");
    TagKey<DamageType> f_268490_ = create("bypasses_armor");
    TagKey<DamageType> f_268630_ = create("bypasses_resistance");
    TagKey<DamageType> f_268640_ = create("avoids_guardian_thorns");
    TagKey<DamageType> f_268731_ = create("witch_resistant_to");
    TagKey<DamageType> f_268745_ = create("is_fire");
    TagKey<DamageType> f_276146_ = create("bypasses_shield");
    private static TagKey<DamageType> create(String name) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name)); }
}

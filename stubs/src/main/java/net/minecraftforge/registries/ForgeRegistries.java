// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * These registries start empty, unlike Forge's, which already hold every vanilla entry, so lookups
 * find only what is registered through this code.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.create("sound_event", null);
    public static final IForgeRegistry<Fluid> FLUIDS = RegistryManager.create("fluid", "empty");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = RegistryManager.create("mob_effect", null);
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.create("block", "air");
    /**
     * No default here, so an unknown id gives null, while the vanilla entity type registry falls
     * back to pig.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.create("entity_type", null);
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.create("item", "air");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = RegistryManager.create("particle_type", null);
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = RegistryManager.create("recipe_type", null);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = RegistryManager.create("recipe_serializer", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = RegistryManager.create("attribute", null);
}

/*
 * Holds the entity-type register in the "tprt" namespace with one entry, the cinder slash
 * particle. register attaches it to the bus it is given.
 */
package org.quavinia.tprt.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.quavinia.tprt.entity.tec.CinderParticle;

/**
 * 实体注册
 */
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tprt");

    /**
     * There is no size call, so the builder's starting dimensions apply. The id is
     * cinder_slash_particle even though the class is CinderParticle.
     */
    public static final RegistryObject<EntityType<CinderParticle>> CINDER_SLASH_PARTICLE = ENTITY_TYPES.register("cinder_slash_particle",
            () -> EntityType.Builder.<CinderParticle>m_20704_(CinderParticle::new, MobCategory.MISC).m_20712_("cinder_slash_particle"));

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}

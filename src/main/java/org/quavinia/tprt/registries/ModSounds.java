/*
 * Registers a single sound event, laser_loop, under the tprt namespace through a Forge deferred
 * register.
 */
package org.quavinia.tprt.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tprt");

    /**
     * The supplier runs only when Forge registers sound events, so LASER_LOOP.get() fails before
     * then; the entry and its location share tprt:laser_loop.
     */
    public static final RegistryObject<SoundEvent> LASER_LOOP = SOUNDS.register(
            "laser_loop",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("tprt", "laser_loop"))
    );

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ModSounds() {}
}

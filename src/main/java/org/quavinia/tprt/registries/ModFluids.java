/*
 * A Mantle fluid register in the "tprt" namespace; register attaches it to the given bus even
 * though it holds no entries.
 */
package org.quavinia.tprt.registries;

import net.minecraftforge.eventbus.api.IEventBus;

import slimeknights.mantle.registration.deferred.FluidDeferredRegister;

/**
 * 流体注册（暂无流体）
 */
public class ModFluids {
    public static final FluidDeferredRegister FLUIDS = new FluidDeferredRegister("tprt");

    public static void register(IEventBus eventBus) {
        FLUIDS.register(eventBus);
    }
}

/*
 * Holds the mod's deferred register for creative mode tabs in the tprt namespace; nothing reaches
 * the game until register attaches it to an event bus.
 */
package org.quavinia.tprt.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;

/**
 * 创造模式标签注册（暂无标签）
 */
public class TprtModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "tprt");

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegisterEvent;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;

public class ModifierDeferredRegister {
    private final String modId;
    private final Map<ModifierId, Supplier<? extends Modifier>> entries = new LinkedHashMap<>();
    private boolean registered;
    private ModifierDeferredRegister(String modId) { this.modId = modId; }
    public static ModifierDeferredRegister create(String modId) { return new ModifierDeferredRegister(modId); }
    public <T extends Modifier> StaticModifier<T> register(String name, Supplier<? extends T> constructor) {
        if (registered) throw new IllegalStateException("Cannot add modifier " + name + " after registration");
        ModifierId id = new ModifierId(modId, name);
        if (entries.putIfAbsent(id, constructor) != null) throw new IllegalArgumentException("Duplicate modifier " + id);
        return new StaticModifier<>(id);
    }
    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> registerAll());
    }
    private void registerAll() {
        if (registered) return;
        registered = true;
        entries.forEach((id, constructor) -> ModifierManager.register(id, constructor.get()));
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleHookMap {
    private final Map<ModuleHook<?>, List<Object>> modules;
    private ModuleHookMap(Map<ModuleHook<?>, List<Object>> modules) { this.modules = modules; }
    @SuppressWarnings("unchecked")
    public <T> List<T> getAll(ModuleHook<T> hook) { return (List<T>) modules.getOrDefault(hook, List.of()); }
    public <T> T getOrDefault(ModuleHook<T> hook) {
        List<T> list = getAll(hook);
        return list.isEmpty() ? hook.getDefaultInstance() : hook.merge(list);
    }
    public static class Builder {
        private final Map<ModuleHook<?>, List<Object>> modules = new LinkedHashMap<>();
        private void add(ModuleHook<?> hook, Object object) {
            if (!hook.isValid(object)) throw new IllegalArgumentException(object + " does not implement " + hook);
            modules.computeIfAbsent(hook, h -> new ArrayList<>()).add(object);
        }
        @SafeVarargs
        public final <T> Builder addHook(T object, ModuleHook<? super T>... hooks) {
            for (ModuleHook<? super T> hook : hooks) add(hook, object);
            return this;
        }
        public Builder addModule(HookProvider module) {
            for (ModuleHook<?> hook : module.getDefaultHooks()) add(hook, module);
            return this;
        }
        public ModuleHookMap build() {
            Map<ModuleHook<?>, List<Object>> copy = new LinkedHashMap<>();
            modules.forEach((hook, list) -> copy.put(hook, List.copyOf(list)));
            return new ModuleHookMap(copy);
        }
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.module;

import java.util.Collection;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class ModuleHook<T> {
    private final ResourceLocation name;
    private final Class<T> filter;
    @Nullable private final Function<Collection<T>, T> merger;
    private final T defaultInstance;
    public ModuleHook(ResourceLocation name, Class<T> filter, @Nullable Function<Collection<T>, T> merger, T defaultInstance) {
        this.name = name;
        this.filter = filter;
        this.merger = merger;
        this.defaultInstance = defaultInstance;
    }
    public T getDefaultInstance() { return defaultInstance; }
    public boolean isValid(Object object) { return filter.isInstance(object); }
    T merge(Collection<T> values) { return values.size() == 1 || merger == null ? values.iterator().next() : merger.apply(values); }
    @Override public String toString() { return "ModuleHook{" + name + "}"; }
}

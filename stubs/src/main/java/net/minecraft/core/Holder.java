// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    Optional<ResourceKey<T>> m_203543_();
    default boolean is(ResourceKey<T> key) { return m_203543_().map(k -> k == key).orElse(false); }
    /**
     * Tag membership here comes from TagKey.contains on the key's location, while Minecraft's
     * Reference checks the tags bound to it.
     */
    default boolean is(TagKey<T> tag) { return m_203543_().map(k -> TagKey.contains(tag, k.m_135782_())).orElse(false); }
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        public T value() { return value; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}

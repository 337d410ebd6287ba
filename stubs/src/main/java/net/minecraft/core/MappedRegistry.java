// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }
    public void register(ResourceKey<T> id, T value) { byId.put(id.m_135782_(), value); }
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    public ResourceLocation m_7981_(T value) {
        // Scans every entry by identity, where Minecraft reads a reverse map; an unregistered
        // value gives null in both.
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
    public T m_7745_(ResourceLocation id) { return byId.get(id); }
    public Iterator<T> iterator() { return byId.values().iterator(); }
}

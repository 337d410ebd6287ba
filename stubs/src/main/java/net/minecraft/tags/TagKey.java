// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }
    /**
     * Not in Minecraft, where tag members come from loaded data packs; here only the map given to
     * bindStandIn counts.
     */
    public static boolean contains(TagKey<?> tag, ResourceLocation id) { return id != null && MEMBERS.getOrDefault(tag, Set.of()).contains(id); }
    public static void bindStandIn(Map<TagKey<?>, Set<ResourceLocation>> tags) { MEMBERS.clear(); MEMBERS.putAll(tags); }
    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}

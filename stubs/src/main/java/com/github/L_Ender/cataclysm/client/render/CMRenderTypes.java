// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.client.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class CMRenderTypes {
    private static final Map<ResourceLocation, RenderType> GHOST = new ConcurrentHashMap<>();

    private CMRenderTypes() {
    }

    public static RenderType getGhost(ResourceLocation texture) {
        return GHOST.computeIfAbsent(texture, t -> new RenderType("cataclysm_ghost", t));
    }
}

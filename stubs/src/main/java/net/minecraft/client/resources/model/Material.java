// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class Material {
    private static final Map<String, TextureAtlasSprite> ATLAS = new ConcurrentHashMap<>();
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public TextureAtlasSprite m_119204_() {
        // Builds a bare cached sprite instead of fetching it from Minecraft's loaded texture
        // atlas.
        return ATLAS.computeIfAbsent(atlasLocation + "/" + texture, k -> new TextureAtlasSprite(atlasLocation, texture));
    }
}

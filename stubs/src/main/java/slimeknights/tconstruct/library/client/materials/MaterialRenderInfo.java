// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.client.materials;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class MaterialRenderInfo {
    public record TintedSprite(TextureAtlasSprite sprite, int color, int emissivity) {}
}

// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.client.model.geometry;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {
    Material getMaterial(String name);

    ItemTransforms getTransforms();

    boolean useAmbientOcclusion();

    boolean isGui3d();

    boolean useBlockLight();
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<ModelPart.Cube> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<ModelPart.Cube> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.cubes), pose);
        children.put(name, child);
        return child;
    }

    ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(texWidth, texHeight)));
        // Keeps only each cube's starting UV divided by the texture size, not the per-face UVs
        // Minecraft bakes.
        List<ModelPart.Cube> baked = cubes.stream().map(c -> new ModelPart.Cube(c.minX(), c.minY(), c.minZ(), c.maxX(), c.maxY(), c.maxZ(), c.u() / texWidth, c.v() / texHeight)).toList();
        return new ModelPart(baked, parts, pose);
    }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public Map<EntityType<?>, EntityRenderer<?>> f_114362_ = Map.of();
}

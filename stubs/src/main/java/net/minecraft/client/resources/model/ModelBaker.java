// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.resources.model;

public interface ModelBaker {
}

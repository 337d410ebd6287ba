// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.client;

import net.minecraft.client.renderer.RenderType;

public record RenderTypeGroup(RenderType block, RenderType entity) {
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float width, height;
    public final boolean fixed;
    public EntityDimensions(float width, float height, boolean fixed) { this.width = width; this.height = height; this.fixed = fixed; }
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, false); }
}

// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;
    public PartEntity(T parent) { super(parent.getType(), parent.m_9236_()); this.parent = parent; }
    public T getParent() { return parent; }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);
    public FluidState m_76145_() { return defaultState; }
}

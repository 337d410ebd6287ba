// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
    private final String name;
    private final int min, max;
    private IntegerProperty(String name, int min, int max) { this.name = name; this.min = min; this.max = max; }
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    public String m_61708_() { return name; }
    public boolean validStandIn(int value) { return value >= min && value <= max; }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double value) { this.value = value; }
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return TAG_DOUBLE; }
}

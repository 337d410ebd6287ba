// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;
    private FloatTag(float value) { this.value = value; }
    public static FloatTag valueOf(float value) { return new FloatTag(value); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return TAG_FLOAT; }
}

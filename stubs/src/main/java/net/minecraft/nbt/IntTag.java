// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;
    private IntTag(int value) { this.value = value; }
    public static IntTag valueOf(int value) { return new IntTag(value); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return TAG_INT; }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;
    private LongTag(long value) { this.value = value; }
    public static LongTag valueOf(long value) { return new LongTag(value); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return TAG_LONG; }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.materials.definition;

public final class MaterialVariant {
    private final MaterialVariantId variant;
    private MaterialVariant(MaterialVariantId variant) { this.variant = variant; }
    public static MaterialVariant of(MaterialVariantId variant) { return new MaterialVariant(variant); }
    public MaterialVariantId getVariant() { return variant; }
    @Override public boolean equals(Object o) { return o instanceof MaterialVariant other && other.variant.equals(variant); }
    @Override public int hashCode() { return variant.hashCode(); }
    @Override public String toString() { return variant.toString(); }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    FoodProperties(int nutrition, float saturationModifier) { this.nutrition = nutrition; this.saturationModifier = saturationModifier; }
    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturationModifier; }
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        public Builder nutrition(int nutrition) { this.nutrition = nutrition; return this; }
        /**
         * Saturation is always 0 here; the game's builder can set it.
         */
        public FoodProperties build() { return new FoodProperties(nutrition, saturationModifier); }
    }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.util;

public class Mth {
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float clamp(float v, float min, float max) { return m_14036_(v, min, max); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static int clamp(int v, int min, int max) { return m_14045_(v, min, max); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static float m_14179_(float delta, float a, float b) { return a + delta * (b - a); }
    /**
     * Minecraft reads sine and cosine from a lookup table; these call Math directly, so the low
     * digits can differ.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14089_(float v) { return (float) Math.cos(v); }
}

/*
 * Holds mutable static settings. BONUS is public and non-final, so bonus() returns whatever was
 * last assigned, and allows() is false only for spells in DENIED_SPELLS.
 */
package org.quavinia.tprt.compat.IronsSpellBooks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * 亲和设置：每级加成（默认 1），以及不允许记录的法术（默认没有）。
 */
public class AffinityConfig {
    public static int BONUS = 1;
    public static final Set<ResourceLocation> DENIED_SPELLS = new HashSet<>();

    public static int bonus() {
        return BONUS;
    }

    public static boolean allows(ResourceLocation spell) {
        return !DENIED_SPELLS.contains(spell);
    }
}

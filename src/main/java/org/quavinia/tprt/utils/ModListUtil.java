/*
 * Caches, as static booleans, whether each optional compat mod id is loaded. ModList is read once,
 * when this class is first initialized, so the values reflect that moment and never change
 * afterward.
 */
package org.quavinia.tprt.utils;

import net.minecraftforge.fml.ModList;

/**
 * 兼容模组是否已加载，类加载时读取一次 ModList。
 */
public class ModListUtil {
    public static final boolean ISSLoaded = ModList.get().isLoaded("irons_spellbooks");
    public static final boolean IDLoaded = ModList.get().isLoaded("immortalers_delight");
    public static final boolean GTLoaded = ModList.get().isLoaded("goety");
    public static final boolean CALoaded = ModList.get().isLoaded("cataclysm");
    public static final boolean IceandfireLoaded = ModList.get().isLoaded("iceandfire");
    public static final boolean CloudertinkerLoaded = ModList.get().isLoaded("cloudertinker");
    public static final boolean CreateLoaded = ModList.get().isLoaded("create");
}

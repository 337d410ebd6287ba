// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.fml;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public class ModList {
    private static final String DEFAULT_MODS = "tconstruct,mantle,curios,jei,irons_spellbooks,cataclysm,iceandfire,"
            + "immortalers_delight,goety,create,cloudertinker,sakuratinker,tinkercuriolib,sakura_library,sakuratinker_tools";
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded;

    private ModList() {
        // The mod list comes from the tprt.loadedMods property or the fixed default, plus
        // minecraft, forge and tprt, not from the mods that are actually present as in Forge.
        String mods = System.getProperty("tprt.loadedMods", DEFAULT_MODS) + ",minecraft,forge,tprt";
        loaded = Arrays.stream(mods.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toUnmodifiableSet());
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Modifiers here come only from register calls, while Tinkers' Construct also loads modifiers from
 * data packs.
 */
public final class ModifierManager {
    public static final ModifierId EMPTY = new ModifierId("tconstruct", "empty");
    private static final Map<ModifierId, Modifier> MODIFIERS = new LinkedHashMap<>();
    private static final Modifier EMPTY_MODIFIER = new Modifier();
    static { EMPTY_MODIFIER.setId(EMPTY); }
    private ModifierManager() {}
    public static void register(ModifierId id, Modifier modifier) {
        if (MODIFIERS.containsKey(id)) throw new IllegalStateException("Duplicate modifier " + id);
        modifier.setId(id);
        modifier.getHooks();
        MODIFIERS.put(id, modifier);
    }
    public static boolean contains(ModifierId id) { return MODIFIERS.containsKey(id); }
    public static Modifier getValue(ModifierId id) { return MODIFIERS.getOrDefault(id, EMPTY_MODIFIER); }
    public static Collection<Modifier> getAllValues() { return Collections.unmodifiableCollection(MODIFIERS.values()); }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers;

import java.util.Objects;
import slimeknights.tconstruct.library.module.ModuleHook;

public class ModifierEntry {
    public static final ModifierEntry EMPTY = new ModifierEntry(ModifierManager.EMPTY, 0);
    private final ModifierId id;
    private final int level;
    public ModifierEntry(ModifierId id, int level) {
        this.id = id;
        this.level = level;
    }
    public ModifierId getId() { return id; }
    public Modifier getModifier() { return ModifierManager.getValue(id); }
    public int getLevel() { return level; }
    /**
     * Returns the stored level as is, unlike Tinkers' Construct, whose effective level can differ
     * from it.
     */
    public int intEffectiveLevel() { return level; }
    public <T> T getHook(ModuleHook<T> hook) { return getModifier().getHook(hook); }
    @Override public boolean equals(Object o) { return o instanceof ModifierEntry e && e.level == level && e.id.equals(id); }
    @Override public int hashCode() { return Objects.hash(id, level); }
    @Override public String toString() { return "ModifierEntry{" + id + ", " + level + "}"; }
}

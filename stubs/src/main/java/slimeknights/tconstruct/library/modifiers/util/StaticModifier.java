// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers.util;

import java.util.function.Supplier;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;

public class StaticModifier<T extends Modifier> implements Supplier<T> {
    private final ModifierId id;
    public StaticModifier(ModifierId id) { this.id = id; }
    public ModifierId getId() { return id; }
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (!ModifierManager.contains(id)) throw new IllegalStateException("Modifier " + id + " is not registered yet");
        return (T) ModifierManager.getValue(id);
    }
}

// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.tools;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;
import slimeknights.tconstruct.library.modifiers.util.StaticModifier;

public final class TinkerModifiers {
    public static final StaticModifier<Modifier> expanded = tinker("expanded");
    private TinkerModifiers() {}
    private static StaticModifier<Modifier> tinker(String name) {
        ModifierId id = new ModifierId("tconstruct", name);
        ModifierManager.register(id, new Modifier());
        return new StaticModifier<>(id);
    }
}

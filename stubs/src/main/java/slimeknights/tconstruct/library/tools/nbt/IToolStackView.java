// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.List;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;

public interface IToolStackView {
    Item getItem();
    ToolDefinition getDefinition();
    default boolean hasTag(TagKey<Item> tag) { return new ItemStack(getItem()).m_204117_(tag); }
    MaterialNBT getMaterials();
    ModifierNBT getModifiers();
    default List<ModifierEntry> getModifierList() { return getModifiers().getModifiers(); }
    default int getModifierLevel(ModifierId modifier) { return getModifiers().getLevel(modifier); }
    default int getModifierLevel(Modifier modifier) { return getModifierLevel(modifier.getId()); }
    StatsNBT getStats();
    ModDataNBT getPersistentData();
    int getDamage();
    void setDamage(int damage);
    int getCurrentDurability();
    boolean isBroken();
}

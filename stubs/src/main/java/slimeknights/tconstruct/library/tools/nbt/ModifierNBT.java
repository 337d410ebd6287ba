// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;

public class ModifierNBT {
    public static final ModifierNBT EMPTY = new ModifierNBT(List.of());
    private final List<ModifierEntry> modifiers;
    private ModifierNBT(List<ModifierEntry> modifiers) { this.modifiers = List.copyOf(modifiers); }
    public List<ModifierEntry> getModifiers() { return modifiers; }
    public int getLevel(ModifierId id) {
        for (ModifierEntry entry : modifiers) {
            if (entry.getId().equals(id)) return entry.getLevel();
        }
        return 0;
    }
    public ModifierNBT withModifier(ModifierId id, int level) {
        List<ModifierEntry> list = new ArrayList<>(modifiers);
        int index = 0;
        while (index < list.size() && !list.get(index).getId().equals(id)) index++;
        int total = (index < list.size() ? list.get(index).getLevel() : 0) + level;
        if (index < list.size()) list.remove(index);
        if (total > 0) list.add(index, new ModifierEntry(id, total));
        return new ModifierNBT(list);
    }
    public ModifierNBT sortedByPriority() {
        List<ModifierEntry> list = new ArrayList<>(modifiers);
        list.sort(Comparator.comparingInt((ModifierEntry entry) -> entry.getModifier().getPriority()).reversed());
        return new ModifierNBT(list);
    }
    public ListTag serializeToNBT() {
        ListTag list = new ListTag();
        for (ModifierEntry entry : modifiers) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("name", entry.getId().toString());
            tag.m_128405_("level", entry.getLevel());
            list.add(tag);
        }
        return list;
    }
    public static ModifierNBT readFromNBT(ListTag list) {
        List<ModifierEntry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String[] name = tag.m_128461_("name").split(":", 2);
            int level = tag.m_128451_("level");
            if (name.length == 2 && level > 0) entries.add(new ModifierEntry(new ModifierId(name[0], name[1]), level));
        }
        return entries.isEmpty() ? EMPTY : new ModifierNBT(entries);
    }
    @Override public boolean equals(Object o) { return o instanceof ModifierNBT other && other.modifiers.equals(modifiers); }
    @Override public int hashCode() { return modifiers.hashCode(); }
    @Override public String toString() { return modifiers.toString(); }
}

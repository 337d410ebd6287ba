// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import slimeknights.tconstruct.library.materials.definition.MaterialVariant;
import slimeknights.tconstruct.library.materials.definition.MaterialId;

public class MaterialNBT {
    public static final MaterialNBT EMPTY = new MaterialNBT(List.of());
    private final List<MaterialVariant> materials;
    public MaterialNBT(List<MaterialVariant> materials) { this.materials = List.copyOf(materials); }
    public int size() { return materials.size(); }
    public MaterialVariant get(int index) { return materials.get(index); }
    public ListTag serializeToNBT() {
        ListTag list = new ListTag();
        for (MaterialVariant material : materials) {
            CompoundTag tag = new CompoundTag();
            // Each material becomes a compound under a "material" key, whereas Tinkers' Construct
            // stores a plain list of id strings.
            tag.m_128359_("material", material.getVariant().toString());
            list.add(tag);
        }
        return list;
    }
    public static MaterialNBT readFromNBT(ListTag list) {
        List<MaterialVariant> materials = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String[] id = list.m_128728_(i).m_128461_("material").split(":", 2);
            if (id.length == 2) materials.add(MaterialVariant.of(new MaterialId(id[0], id[1])));
        }
        return materials.isEmpty() ? EMPTY : new MaterialNBT(materials);
    }
    @Override public boolean equals(Object o) { return o instanceof MaterialNBT other && other.materials.equals(materials); }
    @Override public int hashCode() { return materials.hashCode(); }
}

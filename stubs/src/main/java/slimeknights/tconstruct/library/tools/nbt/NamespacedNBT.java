// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.ArrayList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class NamespacedNBT {
    private final CompoundTag data;
    public NamespacedNBT(CompoundTag data) { this.data = data; }
    public int getInt(ResourceLocation name) { return data.m_128451_(name.toString()); }
    public void putInt(ResourceLocation name, int value) { data.m_128405_(name.toString(), value); }
    public float getFloat(ResourceLocation name) { return data.m_128457_(name.toString()); }
    public void putFloat(ResourceLocation name, float value) { data.m_128350_(name.toString(), value); }
    public String getString(ResourceLocation name) { return data.m_128461_(name.toString()); }
    public void putString(ResourceLocation name, String value) { data.m_128359_(name.toString(), value); }
    public boolean getBoolean(ResourceLocation name) { return data.m_128471_(name.toString()); }
    public void putBoolean(ResourceLocation name, boolean value) { data.m_128379_(name.toString(), value); }
    public void remove(ResourceLocation name) { data.m_128473_(name.toString()); }
    public CompoundTag getCopy() { return data.m_6426_(); }
    public void copyFrom(CompoundTag tag) {
        new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
        data.m_128391_(tag.m_6426_());
    }
    @Override public boolean equals(Object o) { return o instanceof NamespacedNBT other && other.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return data.toString(); }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;
    private NonNullList(List<E> list, E defaultValue) { this.list = list; this.defaultValue = defaultValue; }
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
        Object[] all = new Object[size];
        Arrays.fill(all, Objects.requireNonNull(defaultValue));
        return new NonNullList<>(Arrays.asList((E[]) all), defaultValue);
    }
    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E value) { return list.set(i, Objects.requireNonNull(value)); }
    @Override public int size() { return list.size(); }
    @Override public void clear() { for (int i = 0; i < size(); i++) set(i, defaultValue); }
}

// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.common.capabilities;

import java.util.function.Function;

public class Capability<T> {
    private final String name;
    private final Function<Object, T> factory;

    public Capability(String name, Function<Object, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }

    public T attach(Object owner) {
        return factory.apply(owner);
    }
}

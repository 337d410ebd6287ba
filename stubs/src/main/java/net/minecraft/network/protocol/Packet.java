// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}

// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}

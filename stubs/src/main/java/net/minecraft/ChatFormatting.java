// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE, GOLD, GRAY, DARK_GRAY
}

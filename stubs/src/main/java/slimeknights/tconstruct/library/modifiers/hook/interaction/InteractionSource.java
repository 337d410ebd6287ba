// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers.hook.interaction;

public enum InteractionSource { RIGHT_CLICK, LEFT_CLICK, ARMOR }

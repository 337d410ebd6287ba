// Stand-in for Mantle, which cannot be had here: only the members this mod calls.
package slimeknights.mantle.client;

public enum TooltipKey { NORMAL, SHIFT, CONTROL, ALT, UNKNOWN }

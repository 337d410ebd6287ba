// Stand-in for Mantle, which cannot be had here: only the members this mod calls.
package slimeknights.mantle.client;

public final class SafeClientAccess {
    private static TooltipKey tooltipKey = TooltipKey.UNKNOWN;
    private SafeClientAccess() {}
    public static TooltipKey getTooltipKey() { return tooltipKey; }
    public static void setTooltipKey(TooltipKey key) { tooltipKey = key; }
}

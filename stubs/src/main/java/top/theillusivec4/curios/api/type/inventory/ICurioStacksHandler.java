// Stand-in for Curios API, which cannot be had here: only the members this mod calls.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}

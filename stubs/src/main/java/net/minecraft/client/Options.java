// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public boolean f_92062_;
    public final KeyMapping f_92095_ = new KeyMapping();

    public void standInSetHideGui(boolean hide) {
        hideGui = f_92062_ = hide;
    }
}

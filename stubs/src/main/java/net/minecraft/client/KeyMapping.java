// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client;

public class KeyMapping {
    private boolean isDown;

    public boolean m_90857_() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }
}

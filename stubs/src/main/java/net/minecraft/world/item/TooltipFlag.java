// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default f_256752_ = new Default(false);
    boolean m_7050_();
    record Default(boolean advanced) implements TooltipFlag {
        public boolean m_7050_() { return advanced; }
    }
}

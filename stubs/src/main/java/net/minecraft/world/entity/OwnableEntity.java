// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable UUID m_21805_();
    @Nullable LivingEntity m_269323_();
}

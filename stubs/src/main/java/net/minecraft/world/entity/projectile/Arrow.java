// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, LivingEntity shooter) { super(EntityType.ARROW, shooter, level); }
    /**
     * Always plain here; the game returns tipped arrows for arrows with effects.
     */
    @Override protected ItemStack m_7941_() { return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "arrow"))); }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ThrownTrident extends AbstractArrow {
    protected ItemStack tridentItem = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "trident")));
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }
    @Override protected ItemStack m_7941_() { return tridentItem.m_41777_(); }
}

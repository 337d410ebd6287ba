// Stand-in for L_Ender's Cataclysm, which cannot be had here: only the members this mod calls.
package com.github.L_Ender.cataclysm.blockentities;

import com.github.L_Ender.cataclysm.crafting.AltarOfAmethystRecipe;
import com.github.L_Ender.cataclysm.init.ModRecipeTypes;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AltarOfAmethyst_Block_Entity extends BlockEntity {
    private static final BlockEntityType<AltarOfAmethyst_Block_Entity> TYPE = new BlockEntityType<>();
    public int blessingProgress;
    public int tickCounts;
    public boolean brightThisTick;
    private ItemStack stack = ItemStack.f_41583_;

    public AltarOfAmethyst_Block_Entity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public ItemStack getItem(int index) {
        return stack;
    }

    public void setItem(int index, ItemStack stack) {
        this.stack = stack;
    }

    public void m_6211_() {
        stack = ItemStack.f_41583_;
    }

    public static void cookTick(Level level, BlockPos pos, BlockState state, AltarOfAmethyst_Block_Entity altar) {
        altar.tickCounts++;
        altar.brightThisTick = false;
        Container container = new SimpleContainer(altar.getItem(0));
        Optional<AltarOfAmethystRecipe> recipe = altar.getItem(0).m_41619_() ? Optional.empty()
                : level.m_7465_().m_44015_(ModRecipeTypes.AMETHYST_BLESS.get(), container, level);
        if (recipe.isEmpty()) {
            altar.blessingProgress = 0;
            return;
        }
        altar.brightThisTick = true;
        altar.blessingProgress++;
        if (altar.blessingProgress >= recipe.get().getTime() && !level.f_46443_) {
            altar.blessingProgress = 0;
            altar.setItem(0, recipe.get().m_5874_(container, level.m_9598_()));
            altar.m_6596_();
        }
    }
}

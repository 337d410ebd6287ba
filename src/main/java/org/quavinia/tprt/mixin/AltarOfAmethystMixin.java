/*
 * Hooks Cataclysm's amethyst altar block entity in three places. After setItem and after a clear
 * (clearContent or m_6211_), it zeroes blessingProgress and calls m_6596_, but only when the level
 * is non-null and its f_46443_ flag is false. At the head of cookTick it checks whether slot 0
 * matches an AmethystToolBlessingRecipe and, if so, runs its own tick in place of the original
 * one. When that tick writes the blessed result back with setItem, the first hook fires again and
 * resets progress a second time.
 */
package org.quavinia.tprt.mixin;

import com.github.L_Ender.cataclysm.blockentities.AltarOfAmethyst_Block_Entity;
import com.github.L_Ender.cataclysm.crafting.AltarOfAmethystRecipe;
import com.github.L_Ender.cataclysm.init.ModRecipeTypes;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.quavinia.tprt.compat.Cataclysm.recipe.AmethystToolBlessingRecipe;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Persists Cataclysm's amethyst altar inventory changes and handles tool blessing recipes.
 */
@Pseudo
@Mixin(targets = "com.github.L_Ender.cataclysm.blockentities.AltarOfAmethyst_Block_Entity", remap = false)
public abstract class AltarOfAmethystMixin {
    @Inject(method = "setItem", at = @At("RETURN"), remap = false)
    private void tprt$persistInventoryChange(int slot, ItemStack stack, CallbackInfo ci) {
        AltarOfAmethyst_Block_Entity altar = (AltarOfAmethyst_Block_Entity) (Object) this;
        // With no level, or when f_46443_ is true, the stack still changes but progress is left as
        // it was.
        if (altar.m_58904_() != null && !altar.m_58904_().f_46443_) {
            altar.blessingProgress = 0;
            altar.m_6596_();
        }
    }

    @Inject(method = {"clearContent", "m_6211_"}, at = @At("RETURN"), remap = false)
    private void tprt$persistInventoryClear(CallbackInfo ci) {
        AltarOfAmethyst_Block_Entity altar = (AltarOfAmethyst_Block_Entity) (Object) this;
        if (altar.m_58904_() != null && !altar.m_58904_().f_46443_) {
            altar.blessingProgress = 0;
            altar.m_6596_();
        }
    }

    @Inject(method = "cookTick", at = @At("HEAD"), cancellable = true, remap = false)
    private static void tprt$blessActualTool(Level level, BlockPos pos, BlockState state, AltarOfAmethyst_Block_Entity altar, CallbackInfo ci) {
        ItemStack input = altar.getItem(0);
        // An empty slot returns without cancelling, so the original cookTick runs as usual.
        if (input.m_41619_()) {
            return;
        }

        Optional<AltarOfAmethystRecipe> selected = level.m_7465_()
                .m_44015_((RecipeType) ModRecipeTypes.AMETHYST_BLESS.get(), new SimpleContainer(input), level);
        // An empty lookup, or any other recipe class, falls through to the original cookTick
        // unchanged.
        if (selected.isEmpty() || !(selected.get() instanceof AmethystToolBlessingRecipe recipe)) {
            return;
        }

        // Cancelling here stops the original cookTick from also advancing the same recipe this
        // tick.
        ci.cancel();
        altar.tickCounts++;
        altar.brightThisTick = true;
        // The min caps progress at the recipe time. For example, with a time of 100 and progress
        // at 99, progress becomes 100 and then stays there on a level where f_46443_ is true,
        // because the completion below never runs on that level.
        altar.blessingProgress = Math.min(altar.blessingProgress + 1, recipe.getTime());

        if (altar.blessingProgress >= recipe.getTime() && !level.f_46443_) {
            ItemStack result = recipe.bless(input);
            // Progress is reset before setItem, whether or not blessing produced a result.
            altar.blessingProgress = 0;

            if (!result.m_41619_()) {
                altar.setItem(0, result);
                altar.m_6596_();
            } else {
                // An empty blessing result leaves the input in place, with progress already back
                // at zero.
                altar.brightThisTick = false;
            }
        }
    }
}

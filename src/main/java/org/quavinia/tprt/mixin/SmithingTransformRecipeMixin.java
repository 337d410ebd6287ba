/*
 * Turns one smithing-transform recipe into a step-wise forging process. When the recipe's m_6423_
 * equals the forging location and the base in container slot 1 passes m_204117_ for
 * ForgingProgress.STEEL, the assembled output is replaced. Below ForgingProgress.TOTAL, the output
 * is a single copy of the base with its progress raised by one. At TOTAL, it becomes one forged
 * steel item.
 */
package org.quavinia.tprt.mixin;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

import org.quavinia.tprt.common.ForgingProgress;
import org.quavinia.tprt.registries.item.ItemsRegistry;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SmithingTransformRecipe.class)
public abstract class SmithingTransformRecipeMixin {
    @Unique
    private static final ResourceLocation tprt$FORGING_RECIPE = new ResourceLocation("tprt", "materials/tprt/forged_steel/forging");

    @Inject(method = "assemble(Lnet/minecraft/world/Container;Lnet/minecraft/core/RegistryAccess;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"), cancellable = true)
    private void tprt$advanceForging(Container container, RegistryAccess registries, CallbackInfoReturnable<ItemStack> cir) {
        if (!tprt$FORGING_RECIPE.equals(((SmithingTransformRecipe) (Object) this).m_6423_())) {
            return;
        }
        ItemStack base = container.m_8020_(1);
        if (!base.m_204117_(ForgingProgress.STEEL)) {
            return;
        }

        // The progress is clamped into 1..TOTAL. A stored progress of 0 gives 1, a negative value
        // also gives 1, and a value already at TOTAL stays at TOTAL, which yields forged steel
        // again.
        int progress = Math.max(1, Math.min(ForgingProgress.TOTAL, ForgingProgress.getProgress(base) + 1));
        ItemStack result;
        if (progress == ForgingProgress.TOTAL) {
            result = new ItemStack(ItemsRegistry.FORGED_STEEL.get(), 1);
            // The base's tag data is carried over so that other keys survive, and the forging
            // counter is removed. If nothing is left, the tag is set to null rather than kept
            // empty.
            if (base.m_41782_()) {
                result.m_41751_(base.m_41783_().m_6426_());
                result.m_41783_().m_128473_("tprt:forging");
                if (result.m_41783_().m_128456_()) {
                    result.m_41751_(null);
                }
            }
        } else {
            result = base.m_41777_();
            // The count is forced to 1 whatever the base stack's size, and the new step is stored
            // under the tprt:forging key.
            result.m_41764_(1);
            result.m_41784_().m_128405_("tprt:forging", progress);
        }
        cir.setReturnValue(result);
    }
}

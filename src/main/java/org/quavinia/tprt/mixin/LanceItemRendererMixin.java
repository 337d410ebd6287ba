/*
 * Replaces the baked model that ItemRenderer.getModel returns for the lance item with a
 * LanceDisplayModel. That model pairs the model the renderer already chose with a display model
 * from LanceObjClientEvents. Every other item, or a lance whose display model is still null, keeps
 * the original result.
 */
package org.quavinia.tprt.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.quavinia.tprt.client.LanceDisplayModel;
import org.quavinia.tprt.client.LanceObjClientEvents;
import org.quavinia.tprt.registries.item.ItemsRegistry;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemRenderer.class)
public abstract class LanceItemRendererMixin {
    @Inject(method = "getModel", at = @At("RETURN"), cancellable = true)
    private void tprt$lanceDisplayModel(ItemStack stack, Level level, LivingEntity entity, int seed,
            CallbackInfoReturnable<BakedModel> cir) {
        if (!stack.m_150930_(ItemsRegistry.LANCE.get())) {
            return;
        }

        BakedModel display = LanceObjClientEvents.displayModel();
        if (display == null) {
            return;
        }

        // The display model's m_7343_ resolves per-stack variants. The level is passed only when
        // it is a ClientLevel and null otherwise, and a null resolution falls back to the
        // unresolved display model.
        BakedModel resolved = display.m_7343_().m_173464_(
                display, stack, level instanceof ClientLevel clientLevel ? clientLevel : null, entity, seed
        );
        if (resolved != null) {
            display = resolved;
        }
        // The original model is passed first and the display model second.
        cir.setReturnValue(new LanceDisplayModel(cir.getReturnValue(), display));
    }
}

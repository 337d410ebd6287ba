/*
 * Client item extension that passes arm-pose lookups to the lance charge pose.
 */
package org.quavinia.tprt.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

@OnlyIn(Dist.CLIENT)
public final class LanceClientExtensions {
    private LanceClientExtensions() {}

    /**
     * Shared single instance; it has no state, so one object serves every lance stack.
     */
    public static final IClientItemExtensions INSTANCE = new IClientItemExtensions() {
        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity player, InteractionHand hand, ItemStack stack) {
            return LanceChargePose.armPose(player, hand, stack);
        }
    };
}

package org.quavinia.tprt.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.quavinia.tprt.common.item.LanceItem;

public final class LanceChargePose {
    /**
     * A one-handed custom arm pose that always hands posing to apply.
     */
    private static final HumanoidModel.ArmPose CHARGE = HumanoidModel.ArmPose.create("TPRT_LANCE_CHARGE", false, (model, entity, arm) -> apply(model, entity));

    private LanceChargePose() {}

    /**
     * Returns the charge pose only while the entity is using this hand with this exact stack
     * instance (an identity check). Otherwise it returns null, so the default pose is used.
     */
    public static HumanoidModel.ArmPose armPose(LivingEntity player, InteractionHand hand, ItemStack stack) {
        return player.m_6117_()
                && player.m_7655_() == hand
                && player.m_21211_() == stack
                ? CHARGE
                : null;
    }

    public static void apply(HumanoidModel<?> model, LivingEntity player) {
        // Checked again here because apply is public and only makes sense mid-use with a lance.
        if (!player.m_6117_() || !(player.m_21211_().m_41720_() instanceof LanceItem)) return;
        // The main hand maps to the entity's main arm and the off hand to the opposite arm.
        HumanoidArm arm = player.m_7655_() == InteractionHand.MAIN_HAND
                ? player.m_5737_()
                : player.m_5737_().m_20828_();
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        // Pitch of minus pi/2 raises the arm straight forward, and the other two angles are zeroed
        // so no earlier swing remains.
        part.f_104203_ = -1.5707964F;
        part.f_104204_ = 0.0F;
        part.f_104205_ = 0.0F;
    }
}

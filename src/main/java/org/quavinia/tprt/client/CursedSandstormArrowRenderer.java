/*
 * Renders the cursed sandstorm projectile as four nested spinning rings, built in code, textured
 * with Cataclysm's sandstorm image and drawn with its ghost render type. Each frame, animate
 * resets the parts and sets spin and sway from the visual age. keyframes then layers on a spawn
 * animation for the first 6.666 ticks, or a despawn animation once the arrow reports a
 * non-negative fade age. Keyframe values come from sample, a Catmull-Rom curve over time points
 * given in seconds. The part arrays are shared mutable state, so animate has to run before
 * keyframes on every frame.
 */
package org.quavinia.tprt.client;

import com.github.L_Ender.cataclysm.client.render.CMRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.quavinia.tprt.compat.Cataclysm.entity.TprtCursedSandstormArrow;

public final class CursedSandstormArrowRenderer extends EntityRenderer<TprtCursedSandstormArrow> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cataclysm",
            "textures/entity/cursed_sandstorm.png"
    );
    private final ModelPart root;
    /**
     * storms holds the chain storm, storm2, storm3, storm4, each a child of the previous one, and
     * shells[i] is the cube attached to storms[i]. The two arrays line up by index.
     */
    private final ModelPart[] storms;
    private final ModelPart[] shells;
    /**
     * Length in seconds of the spawn and despawn curves; END times 20 gives the 6.666-tick cut-off
     * used in the render method.
     */
    private static final float END = 0.3333F;
    /**
     * Per-ring times in seconds at which the rise peaks: on spawn the peaks run from ring 0 to
     * ring 3, and on despawn they run in reverse order.
     */
    private static final float[] SPAWN_PEAK = {0.125F, 0.1667F, 0.2083F, 0.25F};
    private static final float[] DESPAWN_PEAK = {0.2083F, 0.1667F, 0.125F, 0.0833F};

    public CursedSandstormArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_().m_171599_(
                "root",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F)
        );
        // Each storm part sits at an offset from its parent, so the offsets add up along the
        // chain: 4 above the root, then 9 more for each later ring.
        PartDefinition first = root.m_171599_("storm", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -4.0F, 0.0F));
        PartDefinition second = first.m_171599_("storm2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -9.0F, 0.0F));
        PartDefinition third = second.m_171599_("storm3", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -9.0F, 0.0F));
        PartDefinition fourth = third.m_171599_("storm4", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -9.0F, 0.0F));
        // Shell widths grow down the chain, 8, 16, 24 then 30, all 8 tall, with texture offsets
        // into a 128 by 128 sheet.
        first.m_171599_("shell", CubeListBuilder.m_171558_().m_171514_(65, 72).m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.f_171404_);
        second.m_171599_("shell", CubeListBuilder.m_171558_().m_171514_(0, 72).m_171481_(-8.0F, -4.0F, -8.0F, 16.0F, 8.0F, 16.0F), PartPose.f_171404_);
        third.m_171599_("shell", CubeListBuilder.m_171558_().m_171514_(0, 39).m_171481_(-12.0F, -4.0F, -12.0F, 24.0F, 8.0F, 24.0F), PartPose.f_171404_);
        fourth.m_171599_("shell", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-15.0F, -4.0F, -15.0F, 30.0F, 8.0F, 30.0F), PartPose.f_171404_);
        // Baking the layer creates the ModelParts, and the children are then looked up by the same
        // names used when building it.
        this.root = LayerDefinition.m_171565_(mesh, 128, 128).m_171564_().m_171324_("root");
        ModelPart storm1 = this.root.m_171324_("storm");
        ModelPart storm2 = storm1.m_171324_("storm2");
        ModelPart storm3 = storm2.m_171324_("storm3");
        this.storms = new ModelPart[]{storm1, storm2, storm3, storm3.m_171324_("storm4")};
        this.shells = new ModelPart[]{
                this.storms[0].m_171324_("shell"),
                this.storms[1].m_171324_("shell"),
                this.storms[2].m_171324_("shell"),
                this.storms[3].m_171324_("shell")
        };
    }

    @Override
    public ResourceLocation m_5478_(TprtCursedSandstormArrow arrow) {
        return TEXTURE;
    }

    private void animate(float ageInTicks) {
        // m_233569_ runs on every part and the shell fields are set back to 1 before new values
        // are written, because keyframes adds to the storm fields with += and -= and would
        // otherwise build on the previous frame.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        for (ModelPart shell : this.shells) {
            shell.f_233555_ = 1.0F;
            shell.f_233554_ = 1.0F;
            shell.f_233553_ = 1.0F;
        }
        // With four rings the phase is -2π/8 = -π/4, so the rings sway a quarter of π apart, like
        // a travelling wave with amplitude 0.1.
        float phase = (float) (-2 * Math.PI / (2 * this.storms.length));
        for (int i = 0; i < this.storms.length; i++) {
            this.storms[i].f_104205_ = Mth.m_14089_(ageInTicks * 0.25F + phase * i) * 0.1F;
        }
        // Children inherit their parent's rotation, so each value cancels its ancestors' values.
        // The totals down the chain come to ageInTicks times 1, 0.5, 0.3 and 0.6 for the four
        // rings.
        this.storms[0].f_104204_ = ageInTicks;
        this.storms[1].f_104204_ = -this.storms[0].f_104204_ + ageInTicks * 0.5F;
        this.storms[2].f_104204_ = -this.storms[0].f_104204_ - this.storms[1].f_104204_ + ageInTicks * 0.3F;
        this.storms[3].f_104204_ = -this.storms[0].f_104204_ - this.storms[1].f_104204_ - this.storms[2].f_104204_ + ageInTicks * 0.6F;
    }

    // Catmull-Rom interpolation between keyframe values
    private static float sample(float age, float[] times, float... values) {
        // Finds the segment holding age. With times {0, 0.125, 0.3333} and age 0.2, left ends at 1
        // and right at 2.
        int left = 0;
        while (left + 1 < times.length && age > times[left + 1]) {
            left++;
        }
        int right = Math.min(left + 1, times.length - 1);
        // span is the position within the segment, from 0 to 1; in the example it is (0.2 - 0.125)
        // / (0.3333 - 0.125) ≈ 0.36. Once age passes the last time, left and right meet, span is 0
        // and the last value is returned.
        float span = left == right ? 0.0F : Mth.m_14036_((age - times[left]) / (times[right] - times[left]), 0.0F, 1.0F);
        // Out-of-range neighbours are clamped to the array ends, so the first and last segments
        // reuse their end point as the missing neighbour.
        float before = values[Math.max(0, left - 1)];
        float a = values[left];
        float b = values[right];
        float after = values[Math.min(values.length - 1, right + 1)];
        // At span 0 this yields a and at span 1 it yields b; between the keys the curve can
        // overshoot them.
        return 0.5F * (2.0F * a
                + (b - before) * span
                + (2.0F * before - 5.0F * a + 4.0F * b - after) * span * span
                + (-before + 3.0F * a - 3.0F * b + after) * span * span * span);
    }

    private void keyframes(float ticks, boolean reverse) {
        // Ticks become seconds, with negatives clamped to zero; 3.333 ticks gives an age of
        // 0.1667.
        float age = Math.max(0.0F, ticks) / 20.0F;
        // One full turn over END seconds, forward on spawn and backward on despawn, converted to
        // radians and added on top of animate's spin.
        float rotation = reverse
                ? sample(age, new float[]{0.0F, END}, 360.0F, 0.0F)
                : sample(age, new float[]{0.0F, END}, 0.0F, 360.0F);
        float yaw = rotation * ((float) Math.PI / 180F);
        for (int i = 0; i < this.storms.length; i++) {
            this.storms[i].f_104204_ += yaw;
            // Each ring rises by up to 6 and settles back, peaking at its own time. The rise is
            // subtracted from f_104201_, the same sign the chain's upward offsets use.
            float y = reverse
                    ? sample(
                    age,
                    new float[]{0.0F, DESPAWN_PEAK[i], END},
                    0.0F,
                    6.0F,
                    0.0F
            )
                    : sample(
                    age,
                    new float[]{0.0F, SPAWN_PEAK[i], END},
                    0.0F,
                    6.0F,
                    0.0F
            );
            this.storms[i].f_104201_ -= y;
            float xz;
            // On spawn, xz for ring 0 grows from 0 to 1 by 0.0833 s, while rings 1 to 3 dip to 0
            // and back to 1 one after another. On despawn the dips run in reverse, and ring 0
            // falls from 1 to 0 between 0.25 s and END.
            if (!reverse) {
                if (i == 0) {
                    xz = sample(age, new float[]{0.0F, 0.0833F}, 0.0F, 1.0F);
                } else if (i == 1) {
                    xz = sample(age, new float[]{0.0F, 0.0833F, 0.1667F}, 1.0F, 0.0F, 1.0F);
                } else if (i == 2) {
                    xz = sample(age, new float[]{0.0F, 0.1667F, 0.25F}, 1.0F, 0.0F, 1.0F);
                } else {
                    xz = sample(age, new float[]{0.0F, 0.25F, END}, 1.0F, 0.0F, 1.0F);
                }
            } else {
                if (i == 0) {
                    xz = sample(age, new float[]{0.25F, END}, 1.0F, 0.0F);
                } else if (i == 1) {
                    xz = sample(age, new float[]{0.1667F, 0.25F, END}, 1.0F, 0.0F, 1.0F);
                } else if (i == 2) {
                    xz = sample(age, new float[]{0.0833F, 0.1667F, END}, 1.0F, 0.0F, 1.0F);
                } else {
                    xz = sample(age, new float[]{0.0F, 0.0833F, END}, 1.0F, 0.0F, 1.0F);
                }
            }
            // xz goes to f_233553_ and f_233555_ on every shell. f_233554_ gets xz too, except at
            // index 2, where it stays at 1.
            float yXZ = i == 2 ? 1.0F : xz;
            this.shells[i].f_233553_ = this.shells[i].f_233555_ = xz;
            this.shells[i].f_233554_ = yXZ;
        }
    }

    @Override
    public void m_7392_(TprtCursedSandstormArrow arrow, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Scaling by -0.5, -0.5 and 0.5 flips the model on two axes and halves it; the translate
        // then moves it in that flipped frame.
        pose.m_85841_(-0.5F, -0.5F, 0.5F);
        pose.m_252880_(0.0F, -1.5F, 0.0F);
        float tick = arrow.getVisualAge(partialTick);
        this.animate(tick);
        float fading = arrow.getFadeAge(partialTick);
        // Fade takes precedence and plays the despawn keyframes. Otherwise the spawn keyframes run
        // while tick is at most 6.666, and after that only animate's motion applies.
        if (fading >= 0.0F) {
            this.keyframes(fading, true);
        } else if (tick <= 6.666F) {
            this.keyframes(tick, false);
        }
        // Drawn with Cataclysm's ghost render type and all four color factors at 1.
        this.root.m_104306_(pose, buffers.m_6299_(CMRenderTypes.getGhost(TEXTURE)), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Popping before the base call keeps the flip and scale away from whatever the base class
        // draws.
        pose.m_85849_();
        super.m_7392_(arrow, yaw, partialTick, pose, buffers, light);
    }
}

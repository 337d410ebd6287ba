/*
 * Lets a tool be held in use on right-click with a bow animation, for up to 72000 ticks. On each
 * use tick on the server, every living entity inside an 11-block box around the user is pulled
 * toward the user and damaged. On the client, each tick adds three particles around the user.
 */
package org.quavinia.tprt.compat.Cataclysm.Modifiers;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.GeneralInteractionModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InteractionSource;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class Gauntlet_of_Guard extends NoLevelsModifier implements GeneralInteractionModifierHook{
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.GENERAL_INTERACT);
    }

    @NotNull
    @Override
    public UseAnim getUseAction(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(IToolStackView tool, ModifierEntry modifier) {
        return 72000;
    }

    @NotNull
    @Override
    public InteractionResult onToolUse(IToolStackView tool, ModifierEntry modifier, Player player, InteractionHand interactionHand, InteractionSource source) {
        // Use starts only from a right click, on a tool that is not broken and has an effective
        // level above 0. Any other case passes.
        if (source == InteractionSource.RIGHT_CLICK && !tool.isBroken() && modifier.intEffectiveLevel() > 0) {
            GeneralInteractionModifierHook.startUsing(tool, modifier.getId(), player, interactionHand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void onUsingTick(IToolStackView tool, ModifierEntry modifier, LivingEntity entity, int timeLeft) {
        Level world = entity.m_9236_();
        if (!world.f_46443_) {
            double radius = 11.0D;
            // Expanding the bounding box by 11 makes a box, not a sphere, so entities near its
            // corners are farther than 11 blocks away yet still caught.
            List<LivingEntity> nearby = world.m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(radius));

            for(LivingEntity target : nearby) {
                // The user is skipped, and so is any player whose abilities flag f_35934_ is set.
                if (target != entity && (!(target instanceof Player) || !((Player)target).m_150110_().f_35934_)) {
                    // Apply force to move entity closer
                    Vec3 offset = target.m_20182_().m_82546_(entity.m_20182_());
                    // The pull always has length 0.1. A target 5 blocks east gives (5,0,0), then
                    // (1,0,0), then (0.1,0,0), and this is subtracted from its x velocity.
                    offset = offset.m_82541_().m_82490_(0.1D);
                    target.m_20256_(target.m_20184_().m_82546_(offset));

                    // Apply damage
                    AttributeInstance attr = entity.m_21051_(Attributes.f_22281_);
                    // The attribute value is cut down to an int, and 1 is used when the attribute
                    // is absent. A value of 7.9 gives 7, so the damage is 0.1*7+2 = 2.7 every
                    // tick.
                    int attackDamage = (int) (attr != null ? attr.m_22135_() : 1.0);
                    target.m_6469_(target.m_269291_().m_269254_(), (float) (0.1 * attackDamage + 2.0));
                }
            }
        }

        if (world.f_46443_) {
            for(int i = 0; i < 3; ++i) {
                // Maps 0 or 1 from m_188503_(2) to -1 or 1, so each particle starts 0.25 out on a
                // diagonal and moves outward along the same signs.
                int signX = world.f_46441_.m_188503_(2) * 2 - 1;
                int signZ = world.f_46441_.m_188503_(2) * 2 - 1;
                double x = entity.m_20185_() + 0.25 * signX;
                double y = (float) entity.m_20186_() + world.f_46441_.m_188501_();
                double z = entity.m_20189_() + 0.25 * signZ;
                double deltaX = world.f_46441_.m_188501_() * signX;
                // Centres the vertical drift on zero: a random value of 0.9 gives (0.9-0.5)*0.125
                // = 0.05.
                double deltaY = (world.f_46441_.m_188501_() - 0.5) * 0.125;
                double deltaZ = world.f_46441_.m_188501_() * signZ;
                world.m_7106_(ParticleTypes.f_123760_, x, y, z, deltaX, deltaY, deltaZ);
            }
        }
    }
}

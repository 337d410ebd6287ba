/*
 * Gives a charging player, and any living root vehicle, a movement bonus that grows with charge
 * time. It also ties LanceChargeModifier to Forge events. update applies the ramped bonus and
 * records which mount was boosted for each player, so a mount that is left behind loses it. clear
 * removes the bonus from both. The END phase of each player tick runs validateCharge. Death,
 * logout, dimension change and cloning clear the charge.
 */
package org.quavinia.tprt.common.modifier;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.quavinia.tprt.registries.ModifierRegistry;

import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ThunderousMomentumModifier extends NoLevelsModifier {
    private static final UUID SPEED_ID = UUID.fromString("9c3fa084-e767-49bc-935a-56f0645d765b");
    public static final int RAMP_TICKS = 40;
    public static final double MAX_BONUS = 0.50;
    /**
     * Tracks the one mount boosted for each player, keyed weakly like the charge map.
     */
    private static final Map<Player, LivingEntity> BOOSTED_MOUNTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    // bonus ramps linearly to MAX_BONUS over RAMP_TICKS and also boosts the ridden mount
    static void update(Player player, long heldTicks) {
        // Linear ramp: 20 held ticks give 0.5 * 20 / 40 = 0.25, 40 or more give 0.5, and negative
        // values give 0.
        double bonus = MAX_BONUS * Math.min(RAMP_TICKS, Math.max(0L, heldTicks)) / RAMP_TICKS;
        apply(player, bonus);

        LivingEntity mount = resolveMount(player);
        LivingEntity previous = BOOSTED_MOUNTS.get(player);
        // A mount that is no longer the player's root vehicle loses its bonus before the new one
        // is recorded.
        if (previous != null && previous != mount) {
            apply(previous, 0.0);
            BOOSTED_MOUNTS.remove(player);
        }
        if (mount != null) {
            apply(mount, bonus);
            BOOSTED_MOUNTS.put(player, mount);
        }
    }

    static void clear(Player player) {
        apply(player, 0.0);
        LivingEntity mount = BOOSTED_MOUNTS.remove(player);
        if (mount != null) apply(mount, 0.0);
    }

    private static LivingEntity resolveMount(Player player) {
        // Uses the root of the vehicle chain, counted only when it is living and is not the player
        // itself.
        Entity root = player.m_20201_();
        return root != player && root instanceof LivingEntity living ? living : null;
    }

    private static void apply(LivingEntity entity, double bonus) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier current = speed.m_22111_(SPEED_ID);
        // An unchanged amount is left in place, so repeated ticks at full bonus do not remove and
        // re-add the modifier.
        if (current != null && current.m_22218_() == bonus) return;
        speed.m_22120_(SPEED_ID);
        if (bonus > 0.0) speed.m_22118_(new AttributeModifier(SPEED_ID,
                "tprt.thunderous_momentum", bonus, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            ModifierRegistry.LANCE_CHARGE.get().validateCharge(event.player);
        }
    }

    private static void reset(Player player) {
        // Only acts where the f_46443_ flag is false, where the charge state is kept.
        if (!player.m_9236_().f_46443_) ModifierRegistry.LANCE_CHARGE.get().clearCharge(player);
    }
    @SubscribeEvent public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) reset(player);
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        reset(event.getEntity());
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        reset(event.getEntity());
    }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        // Both the old and the new player objects are cleared, since each may be a map key.
        reset(event.getOriginal()); reset(event.getEntity());
    }
}

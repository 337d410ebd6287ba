/*
 * Armor modifier that keeps a wearing player from dying: static Forge listeners cut and cap
 * incoming damage, push part of it into a delayed pool that drains every 20 ticks, and hold the
 * player at 1 HP in a timed berserk state when a hit would be lethal. Per-player state lives in
 * STATES, built lazily from persistent NBT by getOrCreateState and written back on logout or
 * clone. Once health falls to a threshold, an AnchorSnapshot of position, health, food and item
 * damage is taken. When berserk ends, the player either pays off the pool and gets the survive
 * cooldown, or is rewound to that anchor with the longer rewind cooldown. The tick handler also
 * catches health lost outside the damage event by comparing against lastTrackedHealth.
 */
package org.quavinia.tprt.Modifiers.re;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.common.chtholly.ChthollyCombatHelper;
import org.quavinia.tprt.common.chtholly.ChthollySyncData;
import org.quavinia.tprt.registries.ModifierIds;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class what_do_you_do_at_the_end_of_the_world extends Modifier implements TooltipModifierHook {
    /**
     * Level-1 base values; each level getter below adds or subtracts a fixed step for every level
     * past the first and keeps the result within set bounds.
     */
    public static final float BASE_DAMAGE_REDUCTION = 0.15F;
    public static final float MISSING_HP_EXTRA_REDUCTION = 0.25F;
    public static final float SINGLE_HIT_CAP_RATIO = 0.50F;
    public static final float SECOND_QUESTION_HP_RATIO = 0.50F;
    public static final float DEFER_RATIO = 0.50F;
    public static final int DRAIN_INTERVAL_TICKS = 20;
    public static final float DRAIN_RATIO_PER_STEP = 0.20F;
    public static final float MIN_DRAIN_PER_STEP = 1.0F;
    public static final int ANCHOR_EXPIRE_TICKS = 200;
    public static final int BERSERK_DURATION_TICKS = 120;
    public static final float BERSERK_DAMAGE_BONUS = 0.35F;
    public static final float BERSERK_ATTACK_SPEED_BONUS = 0.40F;
    public static final float BERSERK_MOVE_SPEED_BONUS = 0.20F;
    public static final float BERSERK_LIFESTEAL_RATIO = 0.35F;
    public static final int SURVIVE_COOLDOWN_TICKS = 600;
    public static final int REWIND_COOLDOWN_TICKS = 1200;
    public static final int REWIND_INVULNERABLE_TICKS = 40;
    public static final int MILESTONE_SURVIVE_SHIELD_LEVEL = 2;
    public static final float SURVIVE_SHIELD_BASE_RATIO = 0.20F;
    public static final float SURVIVE_SHIELD_PER_LEVEL = 0.04F;
    public static final int MILESTONE_REWIND_BURST_LEVEL = 4;
    public static final double REWIND_BURST_RADIUS = 6.0D;
    public static final float REWIND_BURST_POOL_BASE = 0.80F;
    public static final float REWIND_BURST_POOL_PER_LEVEL = 0.10F;
    public static final float REWIND_BURST_MAX_HP_RATIO = 0.30F;

    /**
     * Slots summed by getTotalLevel; the offhand is checked separately there and counts only when
     * the tool also carries the armor tag.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    /**
     * Keys in the player's persistent data. The pool and berserk keys are read and then removed by
     * getOrCreateState, while the cooldown key is rewritten by saveCooldown and removed whenever
     * the cooldown is zero.
     */
    private static final String PLAYER_NBT_COOLDOWN = "tprt_world_end_cd";
    private static final String PLAYER_NBT_DELAYED_POOL = "tprt_world_end_delayed_pool";
    private static final String PLAYER_NBT_BERSERK_TICKS = "tprt_world_end_berserk_ticks";
    /**
     * Fixed UUIDs let apply and remove address the same attribute modifiers; applyBerserkModifiers
     * removes by UUID before adding, so a second application replaces rather than stacks.
     */
    private static final UUID BERSERK_ATK_SPEED_UUID = UUID.fromString("c47a91e2-6d18-4f3b-9a21-8e5c3f1d70a1");
    private static final UUID BERSERK_MOVE_SPEED_UUID = UUID.fromString("c47a91e2-6d18-4f3b-9a21-8e5c3f1d70a2");

    /**
     * Live per-player state keyed by UUID; entries are created by getOrCreateState, removed when
     * the level drops to zero, on clone and on logout, and cleared wholesale by clearServerState.
     */
    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();
    // Players currently taking settlement damage from the delayed pool; their damage and death are not intercepted
    private static final Set<UUID> SETTLING_LETHAL = ConcurrentHashMap.newKeySet();

    static {
        // Listeners are registered once, when the class is initialised. Hurt runs at NORMAL and
        // scales the amount before the later damage stage. Damage and heal run at LOWEST, after
        // higher-priority handlers have had their turn. Death runs at HIGHEST, so cancellation
        // happens ahead of lower-priority death handlers.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, what_do_you_do_at_the_end_of_the_world::onLivingHurt);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class, what_do_you_do_at_the_end_of_the_world::onLivingDamage);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingDeathEvent.class, what_do_you_do_at_the_end_of_the_world::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHealEvent.class, what_do_you_do_at_the_end_of_the_world::onLivingHeal);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, what_do_you_do_at_the_end_of_the_world::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, what_do_you_do_at_the_end_of_the_world::onPlayerClone);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, what_do_you_do_at_the_end_of_the_world::onPlayerLogout);
    }

    /**
     * Drops all live state without saving it; persistent NBT keeps whatever saveCooldown or
     * savePlayerState last wrote.
     */
    public static void clearServerState() {
        STATES.clear();
        SETTLING_LETHAL.clear();
    }

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this, ModifierHooks.TOOLTIP);
    }

    /**
     * Each level getter computes extra = level - 1, never negative, and bounds the result.
     * Example: level 3 gives 0.15 + 0.03 * 2 = 0.21, and from level 11 on the 0.45 ceiling holds.
     */
    public static float getBaseDamageReduction(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(BASE_DAMAGE_REDUCTION + 0.03F * extra, BASE_DAMAGE_REDUCTION, 0.45F);
    }

    /**
     * Extra reduction reached at zero health, scaled by the missing share of max health; level 3
     * gives 0.25 + 0.08 = 0.33, bounded to 0.60 from level 10.
     */
    public static float getMissingHpExtraReduction(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(MISSING_HP_EXTRA_REDUCTION + 0.04F * extra, MISSING_HP_EXTRA_REDUCTION, 0.60F);
    }

    /**
     * Largest share of max health a single hit may remove; it falls with level, e.g. level 4 gives
     * 0.50 - 0.12 = 0.38, with a floor of 0.20 from level 9.
     */
    public static float getSingleHitCapRatio(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(SINGLE_HIT_CAP_RATIO - 0.04F * extra, 0.20F, SINGLE_HIT_CAP_RATIO);
    }

    /**
     * Share of max health at which the anchor is planted, also the minimum share a rewind
     * restores; level 2 gives 0.53, bounded to 0.75 from level 10.
     */
    public static float getSecondQuestionHpRatio(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(SECOND_QUESTION_HP_RATIO + 0.03F * extra, SECOND_QUESTION_HP_RATIO, 0.75F);
    }

    /**
     * Share of the damage below the anchor that goes into the delayed pool instead of health;
     * level 5 gives 0.66, bounded to 0.80 from level 9.
     */
    public static float getDeferRatio(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(DEFER_RATIO + 0.04F * extra, DEFER_RATIO, 0.80F);
    }

    /**
     * Share of the pool paid each drain step, falling with level; level 5 gives 0.20 - 0.06 =
     * 0.14, with a floor of 0.08 from level 9.
     */
    public static float getDrainRatioPerStep(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(DRAIN_RATIO_PER_STEP - 0.015F * extra, 0.08F, DRAIN_RATIO_PER_STEP);
    }

    /**
     * Berserk length in ticks, 10 more per level up to 240; level 3 gives 140 ticks, 7 seconds.
     */
    public static int getBerserkDurationTicks(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14045_(BERSERK_DURATION_TICKS + 10 * extra, BERSERK_DURATION_TICKS, BERSERK_DURATION_TICKS * 2);
    }

    /**
     * Added to the outgoing-damage multiplier by onLivingHurt during berserk; level 2 gives 0.40,
     * so damage is multiplied by 1.40.
     */
    public static float getBerserkDamageBonus(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(BERSERK_DAMAGE_BONUS + 0.05F * extra, BERSERK_DAMAGE_BONUS, 0.90F);
    }

    /**
     * Fraction of dealt damage that onLivingDamage turns into lifesteal during berserk; level 1
     * gives 0.35, level 3 gives 0.45.
     */
    public static float getBerserkLifestealRatio(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(BERSERK_LIFESTEAL_RATIO + 0.05F * extra, BERSERK_LIFESTEAL_RATIO, 0.90F);
    }

    /**
     * Applied as a MULTIPLY_TOTAL attribute modifier during berserk; level 3 gives 0.50.
     */
    public static float getBerserkAttackSpeedBonus(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(BERSERK_ATTACK_SPEED_BONUS + 0.05F * extra, BERSERK_ATTACK_SPEED_BONUS, 0.90F);
    }

    /**
     * Applied the same way to movement speed; level 3 gives 0.26, bounded to 0.50.
     */
    public static float getBerserkMoveSpeedBonus(int level) {
        int extra = Math.max(0, level - 1);
        return Mth.m_14036_(BERSERK_MOVE_SPEED_BONUS + 0.03F * extra, BERSERK_MOVE_SPEED_BONUS, 0.50F);
    }

    /**
     * Cooldown after berserk is survived, 40 ticks less per level with a 240-tick floor; level 4
     * gives 600 - 120 = 480.
     */
    public static int getSurviveCooldownTicks(int level) {
        int extra = Math.max(0, level - 1);
        return Math.max(240, SURVIVE_COOLDOWN_TICKS - 40 * extra);
    }

    /**
     * Cooldown after a rewind, 80 ticks less per level with a 480-tick floor; level 4 gives 1200 -
     * 240 = 960.
     */
    public static int getRewindCooldownTicks(int level) {
        int extra = Math.max(0, level - 1);
        return Math.max(480, REWIND_COOLDOWN_TICKS - 80 * extra);
    }

    /**
     * Unlike the getters above, this uses the level itself, with anything below 1 treated as 1:
     * level 1 gives 0.24 and level 2 gives 0.28 of max health as the shield set by finishBerserk.
     */
    public static float getSurviveShieldRatio(int level) {
        return Mth.m_14036_(SURVIVE_SHIELD_BASE_RATIO + SURVIVE_SHIELD_PER_LEVEL * Math.max(1, level), 0.24F, 0.60F);
    }

    /**
     * Multiplier on the cleared pool for the rewind burst; level 4 gives 0.80 + 0.40 = 1.20,
     * bounded to 1.0 to 2.0.
     */
    public static float getRewindBurstPoolMult(int level) {
        return Mth.m_14036_(REWIND_BURST_POOL_BASE + REWIND_BURST_POOL_PER_LEVEL * Math.max(1, level), 1.0F, 2.0F);
    }

    /**
     * Runs on the server only and boosts damage dealt by a player in berserk. The attacker is
     * resolved through ChthollyCombatHelper, and self-inflicted damage is left alone. Example: 10
     * damage from a level-2 attacker becomes 10 * 1.40 = 14.
     */
    private static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0F) {
            return;
        }
        Player attacker = ChthollyCombatHelper.resolvePlayerAttacker(event.getSource());
        if (attacker == null || attacker == event.getEntity()) {
            return;
        }
        // Uses STATES.get rather than getOrCreateState: an attacker without live state cannot be
        // in berserk, so none is created here.
        PlayerState atkState = STATES.get(attacker.m_20148_());
        if (atkState == null || atkState.berserkTicks <= 0) {
            return;
        }
        // The level is re-read, so berserk state left after the armor was removed adds nothing.
        int atkLevel = getTotalLevel(attacker);
        if (atkLevel <= 0) {
            return;
        }
        event.setAmount(event.getAmount() * (1.0F + getBerserkDamageBonus(atkLevel)));
    }

    /**
     * Final damage stage for this modifier. Lifesteal for a berserk attacker runs first, for any
     * victim. Then, for a wearing player, the amount is reduced, capped per hit and split between
     * health and the delayed pool. It ends in one of three outcomes: berserk keeps health at 1 or
     * more, a running cooldown lets a lethal hit through, or otherwise a lethal hit starts
     * berserk.
     */
    private static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Non-finite amounts are skipped, so NaN or infinity never reaches the pool arithmetic.
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0F || !Float.isFinite(event.getAmount())) {
            return;
        }

        Player attacker = ChthollyCombatHelper.resolvePlayerAttacker(event.getSource());
        if (attacker != null && attacker != entity) {
            PlayerState atkState = STATES.get(attacker.m_20148_());
            if (atkState != null && atkState.berserkTicks > 0) {
                int atkLevel = getTotalLevel(attacker);
                if (atkLevel > 0) {
                    // Lifesteal uses the amount as it stands at this stage, before the victim's
                    // own reduction below applies when the victim also wears the modifier.
                    applyBerserkLifesteal(attacker, atkState, event.getAmount() * getBerserkLifestealRatio(atkLevel));
                }
            }
        }

        if (!(entity instanceof Player player)) {
            return;
        }
        // Damage of this one type is passed through untouched, as is settlement damage while the
        // player's UUID sits in SETTLING_LETHAL.
        if (event.getSource().m_276093_(DamageTypes.f_286979_)) {
            return;
        }
        if (SETTLING_LETHAL.contains(player.m_20148_())) {
            return;
        }
        int level = getTotalLevel(player);
        if (level <= 0) {
            return;
        }

        // lastCombatTick holds the game time read by onPlayerTick to expire an idle anchor after
        // ANCHOR_EXPIRE_TICKS.
        PlayerState state = getOrCreateState(player);
        state.lastCombatTick = player.m_9236_().m_46467_();

        // Max health is floored at 1, so the missing-health ratio never divides by zero.
        float maxHealth = Math.max(1.0F, player.m_21233_());
        float health = player.m_21223_();
        // Reduction grows linearly with missing health and is bounded to 0.90. Example at level 1
        // with 10 of 20 HP: 0.15 + 0.5 * 0.25 = 0.275, so 20 damage becomes 14.5.
        float missingRatio = Mth.m_14036_(1.0F - (health / maxHealth), 0.0F, 1.0F);
        float reduction = Mth.m_14036_(getBaseDamageReduction(level) + missingRatio * getMissingHpExtraReduction(level), 0.0F, 0.90F);
        float amount = event.getAmount() * (1.0F - reduction);

        // With 20 max HP at level 1, no single hit exceeds 20 * 0.50 = 10, so the 14.5 above
        // becomes 10.
        amount = Math.min(amount, maxHealth * getSingleHitCapRatio(level));

        // In berserk, a hit may take health down to 1 but no lower, and the excess joins the pool.
        // Example: 5 HP and 8 damage apply 4 and pool 4. Nothing is deferred by the anchor split
        // in this state.
        if (state.berserkTicks > 0) {
            float allowed = Math.max(0.0F, health - 1.0F);
            if (amount > allowed) {
                state.delayedPool += amount - allowed;
                amount = allowed;
            }
            event.setAmount(amount);
            // lastTrackedHealth is set to the expected post-hit health, so onPlayerTick does not
            // count this loss again as untracked.
            state.lastTrackedHealth = Math.max(1.0F, health - amount);
            happiest_girl_in_the_world.notifyInternalHealthChange(player, state.lastTrackedHealth);
            return;
        }

        float anchorHp = maxHealth * getSecondQuestionHpRatio(level);
        float deferRatio = getDeferRatio(level);

        // With the cooldown running, a hit at least equal to current health is applied without the
        // anchor split. onLivingDeath also checks the cooldown, so the resulting death is not
        // cancelled.
        if (state.cooldownTicks > 0 && amount >= health) {
            event.setAmount(amount);
            state.lastTrackedHealth = Math.max(0.0F, health - amount);
            happiest_girl_in_the_world.notifyInternalHealthChange(player, state.lastTrackedHealth);
            return;
        }

        // Above the anchor, only the part of the hit that crosses below it is deferred. Example:
        // anchor 10, health 14, amount 8, defer 0.5: 4 lands above, 4 below, 2 is pooled and 6 is
        // applied.
        if (health > anchorHp) {
            float aboveAnchor = Math.min(amount, health - anchorHp);
            float belowAnchor = amount - aboveAnchor;

            // The 0.0001 tolerance still plants the anchor when a hit lands exactly on the
            // threshold despite float rounding.
            if (health - aboveAnchor <= anchorHp + 0.0001F && state.anchor == null && state.cooldownTicks <= 0) {
                plantAnchor(player, state, anchorHp);
            }

            if (belowAnchor > 0F) {
                float deferred = belowAnchor * deferRatio;
                state.delayedPool += deferred;
                amount = aboveAnchor + (belowAnchor - deferred);
            }
        } else {
            // At or below the anchor, the whole amount is split by the defer ratio, and an anchor
            // is planted here if the player was already below the threshold without one.
            if (state.anchor == null && state.cooldownTicks <= 0) {
                plantAnchor(player, state, anchorHp);
            }
            float deferred = amount * deferRatio;
            state.delayedPool += deferred;
            amount -= deferred;
        }

        // A still-lethal remainder starts berserk instead of death when no cooldown runs. Health
        // is left at 1 and the rest joins the pool; for example, health 3 and amount 5 apply 2 and
        // pool 3.
        if (amount >= health && state.cooldownTicks <= 0) {
            if (state.anchor == null) {
                plantAnchor(player, state, anchorHp);
            }
            float allowed = Math.max(0.0F, health - 1.0F);
            state.delayedPool += amount - allowed;
            event.setAmount(allowed);
            // Reducing the damage cannot raise health that is already below 1, so health is set
            // directly to 1 here.
            if (health < 1.0F) {
                setPlayerHealthInternal(player, state, 1.0F);
            } else {
                state.lastTrackedHealth = 1.0F;
                happiest_girl_in_the_world.notifyInternalHealthChange(player, 1.0F);
            }
            enterBerserk(player, state, level);
            return;
        }

        event.setAmount(amount);
        state.lastTrackedHealth = Math.max(0.0F, health - amount);
        happiest_girl_in_the_world.notifyInternalHealthChange(player, state.lastTrackedHealth);
    }

    /**
     * Backstop for deaths that reach this event. In berserk, the death is cancelled and health is
     * reset to 1. Without a cooldown, it is cancelled, an anchor is planted if missing, and
     * berserk begins. With a cooldown running, the death proceeds.
     */
    private static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_286979_)) {
            return;
        }
        if (SETTLING_LETHAL.contains(player.m_20148_())) {
            return;
        }
        int level = getTotalLevel(player);
        if (level <= 0) {
            return;
        }

        PlayerState state = getOrCreateState(player);
        if (state.berserkTicks > 0) {
            event.setCanceled(true);
            setPlayerHealthInternal(player, state, 1.0F);
            return;
        }
        if (state.cooldownTicks > 0) {
            return;
        }

        event.setCanceled(true);
        if (state.anchor == null) {
            // plantAnchor floors the stored anchor health at 1, so a zero max health still yields
            // a usable snapshot.
            plantAnchor(player, state, player.m_21233_() * getSecondQuestionHpRatio(level));
        }
        setPlayerHealthInternal(player, state, 1.0F);
        enterBerserk(player, state, level);
    }

    /**
     * Keeps lastTrackedHealth in step with healing, so onPlayerTick does not misread later health
     * changes. During berserk, healing beyond max health pays off the pool instead: with 18 of 20
     * HP, a heal of 5 removes 3 from the pool.
     */
    private static void onLivingHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }
        float heal = event.getAmount();
        if (heal <= 0.0F) {
            return;
        }

        // Only players that already have live state and still wear the modifier are tracked; no
        // state is created for a heal.
        PlayerState state = STATES.get(player.m_20148_());
        if (state == null || !isWearing(player)) {
            return;
        }

        float maxHp = player.m_21233_();
        state.lastTrackedHealth = Math.min(maxHp, player.m_21223_() + heal);

        if (state.berserkTicks > 0 && state.delayedPool > 0.0F) {
            float overflow = (player.m_21223_() + heal) - maxHp;
            if (overflow > 0.0F) {
                state.delayedPool = Math.max(0.0F, state.delayedPool - overflow);
            }
        }
    }

    /**
     * Server tick at END phase for each living player. In order, it drops state when the modifier
     * is gone and re-processes untracked health loss. It then records a safe position and counts
     * down the cooldown and berserk. Last, it plants the anchor on low health, drains the pool,
     * expires an idle anchor and stores the health it expects next tick.
     */
    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        Player player = event.player;
        if (!player.m_6084_()) {
            return;
        }

        // Removing the state strips the berserk attributes but saves nothing. Pool and berserk are
        // discarded when the armor comes off, and the cooldown survives only as far as
        // saveCooldown last wrote it.
        int level = getTotalLevel(player);
        if (level <= 0) {
            PlayerState removed = STATES.remove(player.m_20148_());
            if (removed != null) {
                removeBerserkModifiers(player);
            }
            return;
        }

        PlayerState state = getOrCreateState(player);
        long now = player.m_9236_().m_46467_();

        float maxHp = Math.max(1.0F, player.m_21233_());
        float anchorHp = maxHp * getSecondQuestionHpRatio(level);
        float deferRatio = getDeferRatio(level);

        // If max health shrank by more than 0.05, the tracked value is pulled down to it, so the
        // forced health cut is not mistaken for damage below.
        if (state.lastTrackedMaxHealth > 0F && maxHp < state.lastTrackedMaxHealth - 0.05F) {
            state.lastTrackedHealth = Math.min(state.lastTrackedHealth, maxHp);
        }
        state.lastTrackedMaxHealth = maxHp;

        float currentHp = player.m_21223_();

        // Health lost without passing through the damage event is re-processed here
        if (state.lastTrackedHealth > 0F && currentHp < state.lastTrackedHealth - 0.05F) {
            // The drop goes through the same reduction and per-hit cap as onLivingDamage, but the
            // missing ratio is measured before the drop. Example at level 1, 20 max, tracked 20,
            // current 12: reduction 0.15, so 8 becomes 6.8.
            float rawDrop = state.lastTrackedHealth - currentHp;
            state.lastCombatTick = now;

            float missingRatio = Mth.m_14036_(1.0F - (state.lastTrackedHealth / maxHp), 0.0F, 1.0F);
            float reduction = Mth.m_14036_(getBaseDamageReduction(level) + missingRatio * getMissingHpExtraReduction(level), 0.0F, 0.90F);
            float allowedDrop = Math.min(rawDrop * (1.0F - reduction), maxHp * getSingleHitCapRatio(level));

            // In berserk, the drop may reach 1 HP at most; the rest joins the pool, and health is
            // set back up to the result.
            if (state.berserkTicks > 0) {
                float maxCanLose = Math.max(0.0F, state.lastTrackedHealth - 1.0F);
                if (allowedDrop > maxCanLose) {
                    state.delayedPool += allowedDrop - maxCanLose;
                    allowedDrop = maxCanLose;
                }
                currentHp = Math.max(1.0F, state.lastTrackedHealth - allowedDrop);
                setPlayerHealthInternal(player, state, currentHp);
            } else {
                // Same anchor split as onLivingDamage, measured from the tracked health instead of
                // the current one.
                float startHp = state.lastTrackedHealth;
                if (startHp > anchorHp) {
                    float aboveAnchor = Math.min(allowedDrop, startHp - anchorHp);
                    float belowAnchor = allowedDrop - aboveAnchor;

                    if (startHp - aboveAnchor <= anchorHp + 0.0001F && state.anchor == null && state.cooldownTicks <= 0) {
                        plantAnchor(player, state, anchorHp);
                    }

                    if (belowAnchor > 0F) {
                        float deferred = belowAnchor * deferRatio;
                        state.delayedPool += deferred;
                        allowedDrop = aboveAnchor + (belowAnchor - deferred);
                    }
                } else {
                    if (state.anchor == null && state.cooldownTicks <= 0) {
                        plantAnchor(player, state, anchorHp);
                    }
                    float deferred = allowedDrop * deferRatio;
                    state.delayedPool += deferred;
                    allowedDrop -= deferred;
                }

                // targetHp is the health expected after deferral. At or below 1 with no cooldown,
                // berserk starts and 1 - targetHp is pooled; tracked 3 with a 4 drop gives -1 and
                // pools 2. Otherwise health is only raised, never lowered, to targetHp when it is
                // more than 0.05 above current.
                float targetHp = startHp - allowedDrop;
                if (targetHp <= 1.0F && state.cooldownTicks <= 0) {
                    if (state.anchor == null) {
                        plantAnchor(player, state, anchorHp);
                    }
                    state.delayedPool += Math.max(0.0F, 1.0F - targetHp);
                    currentHp = 1.0F;
                    setPlayerHealthInternal(player, state, 1.0F);
                    enterBerserk(player, state, level);
                } else if (targetHp > currentHp + 0.05F) {
                    currentHp = Math.min(maxHp, targetHp);
                    setPlayerHealthInternal(player, state, currentHp);
                }
            }
        }

        // Every 10 ticks, while the player is on the ground, not in lava and f_146808_ is false,
        // position and rotation are saved; plantAnchor uses them when the player is airborne or in
        // lava.
        if (player.f_19797_ % 10 == 0 && player.m_20096_() && !player.m_20077_() && !player.f_146808_) {
            state.safeDimension = player.m_9236_().m_46472_();
            state.safePos = player.m_20182_();
            state.safeYRot = player.m_146908_();
            state.safeXRot = player.m_146909_();
        }

        // The cooldown is written to persistent data every 20 ticks and when it reaches zero, so
        // the stored value trails the live one by under 20 ticks.
        if (state.cooldownTicks > 0) {
            state.cooldownTicks--;
            if (state.cooldownTicks == 0 || player.f_19797_ % 20 == 0) {
                saveCooldown(player, state.cooldownTicks);
            }
        }

        // During berserk, health is held at 1 or more and the rest of the tick is skipped, so the
        // pool does not drain and the anchor cannot expire. When the timer runs out, finishBerserk
        // runs, and draining resumes the next tick.
        if (state.berserkTicks > 0) {
            if (player.m_21223_() < 1.0F) {
                setPlayerHealthInternal(player, state, 1.0F);
            }
            state.berserkTicks--;
            if (state.berserkTicks <= 0) {
                finishBerserk(player, state, level);
            }
            state.lastTrackedHealth = player.m_21223_();
            happiest_girl_in_the_world.notifyInternalHealthChange(player, state.lastTrackedHealth);
            return;
        }

        if (player.m_21223_() <= anchorHp && state.anchor == null && state.cooldownTicks <= 0) {
            plantAnchor(player, state, anchorHp);
        }

        // Every 20 ticks the pool loses max(1, pool * drainRatio), never more than the pool, and
        // that amount comes off health. Example at level 1 with pool 12: the drain is 2.4, leaving
        // 9.6. Remainders under 0.05 are zeroed.
        if (state.delayedPool > 0F) {
            if (player.f_19797_ % DRAIN_INTERVAL_TICKS == 0) {
                float drainRatio = getDrainRatioPerStep(level);
                float drain = Math.min(state.delayedPool, Math.max(MIN_DRAIN_PER_STEP, state.delayedPool * drainRatio));
                state.delayedPool = Math.max(0F, state.delayedPool - drain);
                if (state.delayedPool < 0.05F) {
                    state.delayedPool = 0F;
                }

                currentHp = player.m_21223_();
                // If health cannot absorb the drain while a cooldown runs, the player takes pure
                // damage of current health plus 10. The UUID stays in SETTLING_LETHAL meanwhile,
                // so the damage and death listeners do not intercept it, and the finally removes
                // the mark even if damage throws.
                if (currentHp > drain) {
                    setPlayerHealthInternal(player, state, currentHp - drain);
                } else {
                    if (state.cooldownTicks > 0) {
                        float lethalDamage = currentHp + 10.0F;
                        UUID id = player.m_20148_();
                        SETTLING_LETHAL.add(id);
                        try {
                            player.m_6469_(ChthollyCombatHelper.createPureDamageSource(player), lethalDamage);
                        } finally {
                            SETTLING_LETHAL.remove(id);
                        }
                        // The pool is cleared only if the player is now dead or dying; a survivor
                        // keeps the remainder.
                        if (player.m_21224_()) {
                            state.delayedPool = 0F;
                        }
                        state.lastTrackedHealth = player.m_21223_();
                        state.lastTrackedMaxHealth = maxHp;
                        happiest_girl_in_the_world.notifyInternalHealthChange(player, state.lastTrackedHealth);
                        return;
                    }

                    // Without a cooldown, the drain that health cannot pay starts berserk instead
                    // of settlement.
                    if (state.anchor == null) {
                        plantAnchor(player, state, anchorHp);
                    }
                    // unabsorbed is the drain minus what health above 1 can pay. Example: health
                    // 1.5 and drain 2 give 2 - 0.5 = 1.5 back to the pool.
                    float unabsorbed = drain - Math.max(0F, currentHp - 1.0F);
                    state.delayedPool += unabsorbed;
                    setPlayerHealthInternal(player, state, 1.0F);
                    enterBerserk(player, state, level);
                    return;
                }
            }
        }

        // An anchor is discarded once the pool is empty, health is above the threshold and no
        // combat has been recorded for 200 ticks.
        if (state.anchor != null && state.delayedPool <= 0F && player.m_21223_() > anchorHp && now - state.lastCombatTick >= ANCHOR_EXPIRE_TICKS) {
            state.anchor = null;
        }

        state.lastTrackedHealth = player.m_21223_();
        state.lastTrackedMaxHealth = maxHp;
    }

    /**
     * Every direct health change goes through here, so lastTrackedHealth matches the value the
     * game actually stored rather than the requested one, and the next tick sees no untracked
     * drop.
     */
    private static void setPlayerHealthInternal(Player player, PlayerState state, float newHealth) {
        player.m_21153_(newHealth);
        state.lastTrackedHealth = player.m_21223_();
        happiest_girl_in_the_world.notifyInternalHealthChange(player, state.lastTrackedHealth);
    }

    private static void onPlayerClone(PlayerEvent.Clone event) {
        UUID id = event.getEntity().m_20148_();
        // The live state is removed in both branches; on a non-death clone its values are still
        // read below before being discarded.
        PlayerState live = STATES.remove(id);
        SETTLING_LETHAL.remove(id);

        // After death, cooldown, pool and berserk are all wiped. Otherwise the live state is
        // written to the original's data and copied to the new entity. The live state is dropped
        // in both cases, so the next access rebuilds it from persistent data.
        if (event.isWasDeath()) {
            // Zeroing the cooldown removes its key, so the respawned player starts with the
            // modifier ready.
            saveCooldown(event.getEntity(), 0);
            event.getEntity().getPersistentData().m_128473_(PLAYER_NBT_DELAYED_POOL);
            event.getEntity().getPersistentData().m_128473_(PLAYER_NBT_BERSERK_TICKS);
        } else {
            // The cooldown prefers the live value and falls back to what was last saved on the
            // original entity.
            int cd = live != null ? live.cooldownTicks : loadCooldown(event.getOriginal());
            saveCooldown(event.getEntity(), cd);
            CompoundTag origData = event.getOriginal().getPersistentData();
            // Live values are first written to the original's data, so the copy step below handles
            // live and previously saved values the same way.
            if (live != null && live.delayedPool > 0F) origData.m_128350_(PLAYER_NBT_DELAYED_POOL, live.delayedPool);
            if (live != null && live.berserkTicks > 0) origData.m_128405_(PLAYER_NBT_BERSERK_TICKS, live.berserkTicks);
            if (origData.m_128441_(PLAYER_NBT_DELAYED_POOL)) {
                event.getEntity().getPersistentData().m_128350_(PLAYER_NBT_DELAYED_POOL, origData.m_128457_(PLAYER_NBT_DELAYED_POOL));
            }
            if (origData.m_128441_(PLAYER_NBT_BERSERK_TICKS)) {
                event.getEntity().getPersistentData().m_128405_(PLAYER_NBT_BERSERK_TICKS, origData.m_128451_(PLAYER_NBT_BERSERK_TICKS));
            }
        }
    }

    /**
     * Strips the berserk attributes and saves the state. The level is at least 1, so
     * savePlayerState can compute a rewind cooldown even if the armor is already off.
     */
    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        PlayerState state = STATES.remove(player.m_20148_());
        SETTLING_LETHAL.remove(player.m_20148_());
        if (state != null) {
            removeBerserkModifiers(player);
            savePlayerState(player, state, Math.max(1, getTotalLevel(player)));
        }
    }

    /**
     * HUD values: phase 1 is normal, 2 means an anchor is planted and 3 means berserk. The pool is
     * in tenths, so 3.46 becomes 35, and the times are whole seconds.
     */
    public record WorldEndHudSnapshot(int totalLevel, int phase, int poolTenths, int berserkSec, int cdSec) {}

    public static WorldEndHudSnapshot getHudSnapshot(Player player) {
        int totalLevel = getTotalLevel(player);
        PlayerState state = STATES.get(player.m_20148_());
        if (totalLevel <= 0 || state == null) {
            return new WorldEndHudSnapshot(totalLevel, 1, 0, 0, 0);
        }
        // Berserk takes precedence over the anchor phase; (ticks + 19) / 20 rounds up, so 21 ticks
        // shows as 2 seconds.
        int phase = state.berserkTicks > 0 ? 3 : (state.anchor != null ? 2 : 1);
        return new WorldEndHudSnapshot(
                totalLevel,
                phase,
                Math.round(state.delayedPool * 10.0F),
                (state.berserkTicks + 19) / 20,
                (state.cooldownTicks + 19) / 20
        );
    }

    /**
     * Shown only on armor-tagged tools. Phase, pool, berserk and cooldown come from
     * ChthollySyncData.getClient(), so these lines show the viewing client's synced values, not
     * anything stored in the tool stack.
     */
    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @Nullable Player player, @NotNull List<Component> tooltip, @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        if (!tool.hasTag(TinkerTags.Items.ARMOR)) {
            return;
        }

        ChthollySyncData sync = ChthollySyncData.getClient();
        int phase = sync.wePhase();
        int poolTenths = sync.wePoolTenths();
        int berserkSec = sync.weBerserkSec();
        int cdSec = sync.weCdSec();

        // The displayed level is the highest of this tool's level, the synced total and the live
        // total; without a player, it falls back to this tool's level, at least 1.
        int effectiveLevel = player != null
                ? Math.max(modifier.getLevel(), Math.max(sync.weLevel(), getTotalLevel(player)))
                : Math.max(1, modifier.getLevel());

        if (phase == 3) {
            tooltip.add(Component.m_237110_("tooltip.tprt.world_end.phase_3", berserkSec));
        } else if (phase == 2) {
            tooltip.add(Component.m_237115_("tooltip.tprt.world_end.phase_2"));
        } else {
            tooltip.add(Component.m_237115_("tooltip.tprt.world_end.phase_1"));
        }

        int capPct = Math.round(getSingleHitCapRatio(effectiveLevel) * 100.0F);
        int deferPct = Math.round(getDeferRatio(effectiveLevel) * 100.0F);
        tooltip.add(Component.m_237110_("tooltip.tprt.world_end.level_summary", effectiveLevel, capPct, deferPct));

        if (poolTenths > 0) {
            tooltip.add(Component.m_237110_("tooltip.tprt.world_end.delayed_pool", String.format("%.1f", poolTenths / 10.0F)));
        }
        if (cdSec > 0) {
            tooltip.add(Component.m_237110_("tooltip.tprt.world_end.cooldown", cdSec));
        } else {
            tooltip.add(Component.m_237115_("tooltip.tprt.world_end.ready"));
        }

        // Detail lines appear only while the SHIFT tooltip key is active.
        if (tooltipKey != TooltipKey.SHIFT) {
            return;
        }

        float minDr = getBaseDamageReduction(effectiveLevel) * 100.0F;
        // The maximum is the base plus the full missing-HP bonus, capped at 90 to match the bound
        // in onLivingDamage; level 1 shows 15.0 to 40.0.
        float maxDr = Math.min(90.0F, (getBaseDamageReduction(effectiveLevel) + getMissingHpExtraReduction(effectiveLevel)) * 100.0F);
        float berserkSecTotal = getBerserkDurationTicks(effectiveLevel) / 20.0F;
        int berserkBonusPct = Math.round(getBerserkDamageBonus(effectiveLevel) * 100.0F);
        int surviveCdSec = getSurviveCooldownTicks(effectiveLevel) / 20;
        int rewindCdSec = getRewindCooldownTicks(effectiveLevel) / 20;

        tooltip.add(Component.m_237110_("tooltip.tprt.world_end.detail_q12",
                String.format("%.1f", minDr), String.format("%.1f", maxDr), capPct, deferPct));
        tooltip.add(Component.m_237110_("tooltip.tprt.world_end.detail_q3",
                String.format("%.1f", berserkSecTotal), berserkBonusPct, surviveCdSec, rewindCdSec));
        // The milestone lines appear from the same levels at which finishBerserk and
        // rewindToAnchor enable the shield and the burst.
        if (effectiveLevel >= MILESTONE_SURVIVE_SHIELD_LEVEL) {
            tooltip.add(Component.m_237110_("tooltip.tprt.world_end.milestone_2",
                    Math.round(getSurviveShieldRatio(effectiveLevel) * 100.0F)));
        }
        if (effectiveLevel >= MILESTONE_REWIND_BURST_LEVEL) {
            tooltip.add(Component.m_237110_("tooltip.tprt.world_end.milestone_4",
                    Math.round(getRewindBurstPoolMult(effectiveLevel) * 100.0F)));
        }
    }

    /**
     * Captures where, and in what condition, a rewind returns the player: dimension, position and
     * rotation, health floored at 1, food and saturation, and the damage of every equipment slot
     * and every Curios slot.
     */
    private static void plantAnchor(Player player, PlayerState state, float anchorHealth) {
        ResourceKey<Level> dim = player.m_9236_().m_46472_();
        Vec3 pos = player.m_20182_();
        float yRot = player.m_146908_();
        float xRot = player.m_146909_();

        // Airborne or in lava: anchor at the last known safe position instead
        if ((!player.m_20096_() || player.m_20077_()) && state.safePos != null && dim.equals(state.safeDimension)) {
            pos = state.safePos;
            yRot = state.safeYRot;
            xRot = state.safeXRot;
        }

        // Keys are "eq:" plus the slot name or "curio:" plus slot id and index, so
        // restoreSlotDamage finds the same slot after the rewind.
        Map<String, SavedSlotDamage> slotDamages = new HashMap<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            recordSlotDamage("eq:" + slot.m_20751_(), player.m_6844_(slot), slotDamages);
        }
        // A player without a Curios inventory yields an empty optional, so only equipment slots
        // are recorded.
        CuriosApi.getCuriosInventory(player).resolve().ifPresent(inv -> {
            for (Map.Entry<String, ICurioStacksHandler> entry : inv.getCurios().entrySet()) {
                String slotId = entry.getKey();
                IDynamicStackHandler stacks = entry.getValue().getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    recordSlotDamage("curio:" + slotId + ":" + i, stacks.getStackInSlot(i), slotDamages);
                }
            }
        });

        FoodData food = player.m_36324_();
        state.anchor = new AnchorSnapshot(dim, pos, yRot, xRot,
                Math.max(1.0F, anchorHealth),
                food.m_38702_(), food.m_38722_(), slotDamages);

        Level level = player.m_9236_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.2F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_,
                    12, 0.4D, 0.5D, 0.4D, 0.03D);
        }
    }

    /**
     * Modifiable tool stacks report damage through ToolStack, others through vanilla damage if
     * damageable; empty and undamageable stacks are not recorded.
     */
    private static void recordSlotDamage(String slotKey, ItemStack stack, Map<String, SavedSlotDamage> map) {
        if (stack.m_41619_()) {
            return;
        }
        if (stack.m_41720_() instanceof IModifiable && ToolStack.isInitialized(stack)) {
            map.put(slotKey, new SavedSlotDamage(stack.m_41720_(), ToolStack.from(stack).getDamage()));
        } else if (stack.m_41763_()) {
            map.put(slotKey, new SavedSlotDamage(stack.m_41720_(), stack.m_41773_()));
        }
    }

    /**
     * Only lowers damage back to the snapshot, never raises it, and only when the same item is
     * still in that slot; a swapped or emptied slot is left alone.
     */
    private static void restoreSlotDamage(String slotKey, ItemStack stack, Map<String, SavedSlotDamage> map) {
        if (stack.m_41619_()) {
            return;
        }
        SavedSlotDamage saved = map.get(slotKey);
        if (saved == null || stack.m_41720_() != saved.item) {
            return;
        }
        if (stack.m_41720_() instanceof IModifiable && ToolStack.isInitialized(stack)) {
            ToolStack tool = ToolStack.from(stack);
            if (tool.getDamage() > saved.damage) {
                tool.setDamage(saved.damage);
            }
        } else if (stack.m_41763_()) {
            if (stack.m_41773_() > saved.damage) {
                stack.m_41721_(saved.damage);
            }
        }
    }

    /**
     * Sets the berserk timer, which onPlayerTick counts down, and adds the attribute bonuses. The
     * damage bonus and lifesteal need no attribute, because the hurt and damage listeners read
     * berserkTicks directly.
     */
    private static void enterBerserk(Player player, PlayerState state, int level) {
        state.berserkTicks = getBerserkDurationTicks(level);
        applyBerserkModifiers(player, level);

        Level world = player.m_9236_();
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 0.7F, 1.25F);
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    24, 0.5D, 0.6D, 0.5D, 0.06D);
            serverLevel.m_8767_(ParticleTypes.f_276452_, player.m_20185_(), player.m_20186_() + 1.2D, player.m_20189_(),
                    16, 0.6D, 0.6D, 0.6D, 0.05D);
        }
        player.m_5661_(Component.m_237115_("message.tprt.world_end.berserk"), true);
    }

    /**
     * Heals up to the missing health, and whatever exceeds it reduces the pool. Example: with 4
     * missing and a leech of 6, the player heals 4 and the pool drops by 2.
     */
    private static void applyBerserkLifesteal(Player player, PlayerState state, float leech) {
        if (leech <= 0F) {
            return;
        }
        float missing = Math.max(0F, player.m_21233_() - player.m_21223_());
        float toHeal = Math.min(missing, leech);
        float overflow = leech - toHeal;
        if (toHeal > 0F) {
            player.m_5634_(toHeal);
        }
        if (overflow > 0F && state.delayedPool > 0F) {
            state.delayedPool = Math.max(0F, state.delayedPool - overflow);
        }
        state.lastTrackedHealth = player.m_21223_();
    }

    /**
     * Decides the outcome when berserk runs out. If the player is no more than 16 blocks below the
     * minimum build height and health exceeds the pool, the pool is paid from health and the
     * survive cooldown starts. Otherwise rewindToAnchor runs. Example: 8 HP with pool 5 leaves 3
     * HP, but 5 HP with pool 5 rewinds.
     */
    private static void finishBerserk(Player player, PlayerState state, int level) {
        state.berserkTicks = 0;
        removeBerserkModifiers(player);

        boolean inVoid = player.m_20186_() < player.m_9236_().m_141937_() - 16;
        float health = player.m_21223_();

        if (!inVoid && health > state.delayedPool) {
            if (state.delayedPool > 0F) {
                setPlayerHealthInternal(player, state, health - state.delayedPool);
                state.delayedPool = 0F;
            }
            state.anchor = null;
            state.cooldownTicks = getSurviveCooldownTicks(level);

            // At level 2 and above, surviving also removes harmful effects and raises the shield
            // value to max health times the shield ratio, keeping a larger existing value.
            if (level >= MILESTONE_SURVIVE_SHIELD_LEVEL) {
                cleanseHarmfulEffects(player);
                float bonusShield = player.m_21233_() * getSurviveShieldRatio(level);
                player.m_7911_(Math.max(player.m_6103_(), bonusShield));
            }

            state.lastTrackedHealth = player.m_21223_();
            saveCooldown(player, state.cooldownTicks);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7F, 1.3F);
            player.m_5661_(Component.m_237115_("message.tprt.world_end.survived"), true);
            return;
        }

        rewindToAnchor(player, state, level);
    }

    /**
     * Clears anchor and pool and starts and saves the rewind cooldown first, so later lethal
     * damage is no longer turned into berserk. It then cleanses effects, zeroes fall distance and
     * motion, and moves the player to a safe spot near the anchor. Health, food and item damage
     * are restored last.
     */
    private static void rewindToAnchor(Player player, PlayerState state, int level) {
        AnchorSnapshot anchor = state.anchor;
        // The pool is read before clearing, because both bursts scale with it.
        float clearedPool = state.delayedPool;
        state.anchor = null;
        state.delayedPool = 0F;
        state.cooldownTicks = getRewindCooldownTicks(level);
        saveCooldown(player, state.cooldownTicks);

        // Burst fires at both the departure and arrival points; each target is hit at most once
        Set<UUID> burstHitRoots = new HashSet<>();
        // The first burst fires at the departure point, before the teleport.
        if (level >= MILESTONE_REWIND_BURST_LEVEL) {
            unleashCausalityBurst(player, clearedPool, level, burstHitRoots);
        }

        cleanseHarmfulEffects(player);
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);

        float rewindHpRatio = getSecondQuestionHpRatio(level);
        // Without an anchor, the player stays in place and is only healed to the threshold share
        // of max health.
        if (anchor != null) {
            if (player instanceof ServerPlayer serverPlayer) {
                // An unknown dimension key falls back to the player's current level.
                ServerLevel targetLevel = serverPlayer.f_8924_.m_129880_(anchor.dimension);
                if (targetLevel == null) {
                    targetLevel = serverPlayer.m_284548_();
                }

                Vec3 safeLanding = findSafeRewindPos(targetLevel, serverPlayer, anchor.pos);
                // Cross-dimension moves use the level-changing teleport with the stored rotation;
                // same-dimension moves keep the current rotation.
                if (targetLevel != serverPlayer.m_284548_()) {
                    serverPlayer.m_8999_(targetLevel, safeLanding.f_82479_, safeLanding.f_82480_, safeLanding.f_82481_, anchor.yRot, anchor.xRot);
                } else {
                    serverPlayer.m_6021_(safeLanding.f_82479_, safeLanding.f_82480_, safeLanding.f_82481_);
                }
                serverPlayer.f_19789_ = 0.0F;
            }

            // Health becomes the larger of the anchor health and the threshold share, capped at
            // max. Example: max 20, ratio 0.5, anchor health 12 gives 12.
            float targetHp = Math.min(player.m_21233_(), Math.max(anchor.health, player.m_21233_() * rewindHpRatio));
            setPlayerHealthInternal(player, state, Math.max(1.0F, targetHp));

            // Food and saturation are only raised back to the snapshot, never lowered.
            FoodData food = player.m_36324_();
            if (food.m_38702_() < anchor.foodLevel) {
                food.m_38705_(anchor.foodLevel);
            }
            if (food.m_38722_() < anchor.saturation) {
                food.m_38717_(anchor.saturation);
            }

            for (EquipmentSlot slot : EquipmentSlot.values()) {
                restoreSlotDamage("eq:" + slot.m_20751_(), player.m_6844_(slot), anchor.slotDamages);
            }
            CuriosApi.getCuriosInventory(player).resolve().ifPresent(inv -> {
                for (Map.Entry<String, ICurioStacksHandler> entry : inv.getCurios().entrySet()) {
                    String slotId = entry.getKey();
                    IDynamicStackHandler stacks = entry.getValue().getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        restoreSlotDamage("curio:" + slotId + ":" + i, stacks.getStackInSlot(i), anchor.slotDamages);
                    }
                }
            });
        } else {
            setPlayerHealthInternal(player, state, Math.max(1.0F, player.m_21233_() * rewindHpRatio));
        }

        // The second burst fires at the arrival point; the shared burstHitRoots set keeps any
        // target from being hit twice.
        if (level >= MILESTONE_REWIND_BURST_LEVEL) {
            unleashCausalityBurst(player, clearedPool, level, burstHitRoots);
        }

        state.lastTrackedHealth = player.m_21223_();
        // f_19802_ is raised to at least REWIND_INVULNERABLE_TICKS and never lowered.
        player.f_19802_ = Math.max(player.f_19802_, REWIND_INVULNERABLE_TICKS);

        Level world = player.m_9236_();
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11757_, SoundSource.PLAYERS, 0.9F, 1.15F);
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0F, 1.1F);
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    32, 0.4D, 0.7D, 0.4D, 0.08D);
            serverLevel.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    16, 0.4D, 0.6D, 0.4D, 0.04D);
        }
        player.m_5661_(Component.m_237115_("message.tprt.world_end.rewound"), true);
    }

    /**
     * Tries the anchor spot, then up to 4 blocks above, then rings of radius 1 and 2 at heights 0
     * to 2, at most 77 checks. The first safe candidate wins, and if none is safe the anchor spot
     * is used anyway.
     */
    private static Vec3 findSafeRewindPos(ServerLevel level, Player player, Vec3 desired) {
        if (isSpaceSafe(level, player, desired)) {
            return desired;
        }
        for (int dy = 1; dy <= 4; dy++) {
            Vec3 up = desired.m_82520_(0, dy, 0);
            if (isSpaceSafe(level, player, up)) {
                return up;
            }
        }
        // Search rings of radius 1 and 2 around the desired position
        for (int r = 1; r <= 2; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips inner cells, so only the ring's border is tested: for r = 2, that is
                    // 16 of the 25 cells.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) {
                        continue;
                    }
                    for (int dy = 0; dy <= 2; dy++) {
                        Vec3 candidate = desired.m_82520_(dx, dy, dz);
                        if (isSpaceSafe(level, player, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return desired;
    }

    /**
     * A box of 0.9 times the player's width and full height must pass the m_45756_ check, and
     * neither the feet block nor the head block may hold fluid of tag FluidTags.f_13132_.
     */
    private static boolean isSpaceSafe(ServerLevel level, Player player, Vec3 pos) {
        double halfW = player.m_20205_() * 0.45D;
        double h = player.m_20206_();
        AABB box = new AABB(pos.f_82479_ - halfW, pos.f_82480_, pos.f_82481_ - halfW,
                pos.f_82479_ + halfW, pos.f_82480_ + h, pos.f_82481_ + halfW);
        if (!level.m_45756_(player, box)) {
            return false;
        }
        BlockPos feet = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        BlockPos head = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_);
        return !level.m_6425_(feet).m_205070_(FluidTags.f_13132_) && !level.m_6425_(head).m_205070_(FluidTags.f_13132_);
    }

    private static void cleanseHarmfulEffects(Player player) {
        // Harmful effects are collected first and removed in a second loop, so the active-effect
        // collection is not changed while it is being iterated.
        List<MobEffect> harmful = new ArrayList<>();
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                harmful.add(inst.m_19544_());
            }
        }
        for (MobEffect effect : harmful) {
            player.m_21195_(effect);
        }
        player.m_20095_();
        player.m_146917_(0);
    }

    /**
     * Burst damage is the cleared pool times the level multiplier plus 30% of max health, dealt as
     * pure damage to valid hostile targets within 6 blocks of the bounding box. Example: pool 10,
     * level 4, max 20 gives 12 + 6 = 18. Even an empty pool still deals the max-health part.
     */
    private static void unleashCausalityBurst(Player player, float clearedPool, int level, Set<UUID> hitRoots) {
        float burstDamage = Math.max(0.0F, clearedPool) * getRewindBurstPoolMult(level)
                + player.m_21233_() * REWIND_BURST_MAX_HP_RATIO;
        if (burstDamage <= 0.0F) {
            return;
        }

        for (Entity entity : player.m_9236_().m_45933_(player,
                player.m_20191_().m_82400_(REWIND_BURST_RADIUS))) {
            LivingEntity target = ChthollyCombatHelper.resolveLivingTarget(entity);
            if (target == null || !ChthollyCombatHelper.isValidHostileTarget(player, target)) {
                continue;
            }
            // Targets are keyed by the resolved living target's UUID; a failed add means that
            // target was already hit during this rewind.
            if (!hitRoots.add(target.m_20148_())) {
                continue;
            }
            ChthollyCombatHelper.dealPureDamage(player, target, burstDamage);
        }
    }

    /**
     * Sums the modifier level over the four armor slots and the offhand. Broken tools count
     * nothing, and the offhand counts only when tagged as armor. Two pieces at level 2 give a
     * total of 4, which every getter then uses.
     */
    public static int getTotalLevel(Player player) {
        int total = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.m_6844_(slot);
            if (!stack.m_41619_() && stack.m_41720_() instanceof IModifiable && ToolStack.isInitialized(stack)) {
                ToolStack tool = ToolStack.from(stack);
                if (!tool.isBroken()) {
                    total += tool.getModifierLevel(ModifierIds.what_do_you_do_at_the_end_of_the_world);
                }
            }
        }
        ItemStack offhand = player.m_6844_(EquipmentSlot.OFFHAND);
        if (!offhand.m_41619_() && offhand.m_41720_() instanceof IModifiable && ToolStack.isInitialized(offhand)) {
            ToolStack tool = ToolStack.from(offhand);
            if (!tool.isBroken() && tool.hasTag(TinkerTags.Items.ARMOR)) {
                total += tool.getModifierLevel(ModifierIds.what_do_you_do_at_the_end_of_the_world);
            }
        }
        return total;
    }

    private static boolean isWearing(Player player) {
        return getTotalLevel(player) > 0;
    }

    /**
     * Builds state from persistent data the first time a player is seen. Pool and berserk entries
     * are removed from NBT once loaded, so they apply once, while the cooldown stays in NBT, kept
     * current by saveCooldown. A loaded berserk reapplies its attribute modifiers.
     */
    private static PlayerState getOrCreateState(Player player) {
        return STATES.computeIfAbsent(player.m_20148_(), ignored -> {
            PlayerState s = new PlayerState();
            s.cooldownTicks = loadCooldown(player);
            CompoundTag data = player.getPersistentData();
            if (data.m_128441_(PLAYER_NBT_DELAYED_POOL)) {
                s.delayedPool = data.m_128457_(PLAYER_NBT_DELAYED_POOL);
                data.m_128473_(PLAYER_NBT_DELAYED_POOL);
            }
            if (data.m_128441_(PLAYER_NBT_BERSERK_TICKS)) {
                s.berserkTicks = data.m_128451_(PLAYER_NBT_BERSERK_TICKS);
                data.m_128473_(PLAYER_NBT_BERSERK_TICKS);
                if (s.berserkTicks > 0) {
                    applyBerserkModifiers(player, Math.max(1, getTotalLevel(player)));
                }
            }
            // Tracked values start at the current health and max health, so the first tick sees no
            // untracked drop.
            s.lastTrackedHealth = player.m_21223_();
            s.lastTrackedMaxHealth = player.m_21233_();
            if (player.m_20096_() && !player.m_20077_()) {
                s.safeDimension = player.m_9236_().m_46472_();
                s.safePos = player.m_20182_();
                s.safeYRot = player.m_146908_();
                s.safeXRot = player.m_146909_();
            }
            return s;
        });
    }

    private static void applyBerserkModifiers(Player player, int level) {
        AttributeInstance atkSpeed = player.m_21051_(Attributes.f_22283_);
        if (atkSpeed != null) {
            atkSpeed.m_22120_(BERSERK_ATK_SPEED_UUID);
            atkSpeed.m_22118_(new AttributeModifier(BERSERK_ATK_SPEED_UUID, "world_end_berserk_attack_speed",
                    getBerserkAttackSpeedBonus(level), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance moveSpeed = player.m_21051_(Attributes.f_22279_);
        if (moveSpeed != null) {
            moveSpeed.m_22120_(BERSERK_MOVE_SPEED_UUID);
            moveSpeed.m_22118_(new AttributeModifier(BERSERK_MOVE_SPEED_UUID, "world_end_berserk_move_speed",
                    getBerserkMoveSpeedBonus(level), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeBerserkModifiers(Player player) {
        AttributeInstance atkSpeed = player.m_21051_(Attributes.f_22283_);
        if (atkSpeed != null) {
            atkSpeed.m_22120_(BERSERK_ATK_SPEED_UUID);
        }
        AttributeInstance moveSpeed = player.m_21051_(Attributes.f_22279_);
        if (moveSpeed != null) {
            moveSpeed.m_22120_(BERSERK_MOVE_SPEED_UUID);
        }
    }

    private static void savePlayerState(Player player, PlayerState state, int level) {
        CompoundTag data = player.getPersistentData();
        int cd = state.cooldownTicks;
        // A player leaving during berserk with no cooldown running is saved with the rewind
        // cooldown alongside the remaining berserk ticks.
        if (state.berserkTicks > 0 && cd <= 0) {
            cd = getRewindCooldownTicks(level);
        }
        if (cd > 0) {
            data.m_128405_(PLAYER_NBT_COOLDOWN, cd);
        } else {
            data.m_128473_(PLAYER_NBT_COOLDOWN);
        }
        if (state.delayedPool > 0F) {
            data.m_128350_(PLAYER_NBT_DELAYED_POOL, state.delayedPool);
        } else {
            data.m_128473_(PLAYER_NBT_DELAYED_POOL);
        }
        if (state.berserkTicks > 0) {
            data.m_128405_(PLAYER_NBT_BERSERK_TICKS, state.berserkTicks);
        } else {
            data.m_128473_(PLAYER_NBT_BERSERK_TICKS);
        }
    }

    private static void saveCooldown(Player player, int cooldownTicks) {
        CompoundTag data = player.getPersistentData();
        if (cooldownTicks > 0) {
            data.m_128405_(PLAYER_NBT_COOLDOWN, cooldownTicks);
        } else {
            data.m_128473_(PLAYER_NBT_COOLDOWN);
        }
    }

    /**
     * A missing key reads as 0, and a negative stored value is raised to 0.
     */
    private static int loadCooldown(Player player) {
        return Math.max(0, player.getPersistentData().m_128451_(PLAYER_NBT_COOLDOWN));
    }

    /**
     * Mutable per-player fields shared by all listeners. anchor is null until planted, and
     * delayedPool is damage owed, paid by draining or at berserk end. berserkTicks and
     * cooldownTicks count down in onPlayerTick, and lastTrackedHealth is the health the code
     * expects, used to spot untracked loss. The safe fields hold the last grounded position.
     */
    private static final class PlayerState {
        AnchorSnapshot anchor;
        float delayedPool;
        int berserkTicks;
        int cooldownTicks;
        long lastCombatTick;
        float lastTrackedHealth;
        float lastTrackedMaxHealth;
        ResourceKey<Level> safeDimension;
        Vec3 safePos;
        float safeYRot;
        float safeXRot;
    }

    /**
     * Snapshot built by plantAnchor and read once by rewindToAnchor; slotDamages maps slot keys to
     * the item and its damage at planting time.
     */
    private record AnchorSnapshot(ResourceKey<Level> dimension, Vec3 pos, float yRot, float xRot,
                                  float health, int foodLevel, float saturation,
                                  Map<String, SavedSlotDamage> slotDamages) {}

    /**
     * The item is kept so a restore applies only when the same item still occupies that slot.
     */
    private record SavedSlotDamage(Item item, int damage) {}
}

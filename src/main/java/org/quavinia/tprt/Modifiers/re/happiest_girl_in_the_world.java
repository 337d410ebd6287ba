/*
 * Adds a wearable Tinkers' Construct modifier that gives the wearer a damage-soaking shield. The
 * modifier's effects run on the server through static Forge listeners, and each one first checks
 * isWearingCharm. Shield comes from overflowing heals, food, slow regeneration and any outside
 * gain in the player's m_6103_ value. It is spent before health in onLivingDamage, and in
 * onPlayerTick when health falls below the tracked baseline. When a shield with a high enough peak
 * breaks, a timed finale adds attribute bonuses, hits nearby hostiles and adds pursuit damage to
 * the wearer's hits, then a cooldown starts. Per-player state lives in STATES; the cooldown and
 * effect-boost records are also kept in the player's persistent NBT so they survive a clone or
 * relog.
 */
package org.quavinia.tprt.Modifiers.re;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.common.chtholly.ChthollyCombatHelper;
import org.quavinia.tprt.common.chtholly.ChthollySyncData;
import org.quavinia.tprt.registries.ModifierIds;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The instance only adds the tooltip hook. All gameplay runs in static listeners that are
 * registered once when the class initializes, so they fire for every entity and gate themselves on
 * the player wearing the modifier.
 */
public class happiest_girl_in_the_world extends NoLevelsModifier implements TooltipModifierHook {
    /**
     * Beneficial effect durations are doubled, for example 600 ticks become 1200, before the clamp
     * in onMobEffectAdded.
     */
    public static final float BENEFICIAL_DURATION_MULTIPLIER = 2.0f;
    /**
     * Amplifiers are upgraded only while m_21223_ is at least half of m_21233_, for example 10 out
     * of 20.
     */
    public static final float UPGRADE_EFFECT_MIN_HP_RATIO = 0.5f;
    /**
     * Upgrade ceiling for most effects; an incoming amplifier at or above it is left as is.
     */
    public static final int MAX_UPGRADED_AMPLIFIER = 4;
    /**
     * Lower upgrade ceiling that applies only to MobEffects.f_19606_.
     */
    public static final int MAX_RESISTANCE_AMPLIFIER = 2;
    /**
     * Heals are scaled by 1.30, so a heal of 4 becomes 5.2.
     */
    public static final float HEAL_AMPLIFY_BONUS = 0.30f;
    /**
     * Heal overflow becomes shield one for one.
     */
    public static final float OVERFLOW_TO_SHIELD_RATIO = 1.0f;

    /**
     * Shield cap as a fraction of maxHealth for heal, food and absorption-sync gains; with max 20
     * the cap is 20.
     */
    public static final float MAX_SHIELD_RATIO = 1.00f;
    /**
     * Each nutrition point, or each food level gained on tick, is worth 3% of maxHealth; nutrition
     * 6 gives 18%.
     */
    public static final float FOOD_SHIELD_PER_NUTRITION = 0.03f;
    /**
     * Floor on the food gain, so even nutrition 1 gives 6% of maxHealth.
     */
    public static final float MIN_FOOD_SHIELD_RATIO = 0.06f;
    /**
     * Passive regeneration only runs while the food level is at least this value.
     */
    public static final int WARMTH_MIN_FOOD_LEVEL = 16;
    /**
     * Passive gain is 2% of maxHealth once per second, which is 0.4 per second at max 20, up to
     * the 40% cap (8 at max 20).
     */
    public static final float NATURAL_WARMTH_PER_SEC_RATIO = 0.02f;
    public static final float NATURAL_WARMTH_CAP_RATIO = 0.40f;
    /**
     * Matching damage is scaled by 0.6 while shield or finale is active, so 10 becomes 6.
     */
    public static final float BYPASS_ARMOR_REDUCTION = 0.40f;
    /**
     * The shield's peak must reach 20% of max health before it breaks for the finale to start; at
     * max 20 this is 4.
     */
    public static final float MIN_SHIELD_FOR_FINALE_RATIO = 0.20f;
    /**
     * The finale lasts 160 ticks (8 seconds) and is followed by a 500-tick (25 second) cooldown.
     */
    public static final int FINALE_DURATION_TICKS = 160;
    public static final int FINALE_COOLDOWN_TICKS = 500;
    /**
     * Half-size of the box used to find burst targets; the box is then cut to a sphere by the
     * squared-distance check of 64.
     */
    public static final float FINALE_RADIUS = 8.0f;
    public static final float FINALE_ATTACK_BONUS = 0.25f;
    public static final float FINALE_ARMOR_BONUS = 0.25f;
    public static final float FINALE_ATK_SPEED_BONUS = 0.25f;
    /**
     * Finale damage is 35% of attack power plus 50% of the snapshotted finale shield; lifesteal
     * returns 25% of the pursuit damage.
     */
    public static final float FINALE_ATK_TRUE_DMG_RATIO = 0.35f;
    public static final float FINALE_SHIELD_TRUE_DMG_RATIO = 0.50f;
    public static final float FINALE_LIFESTEAL_RATIO = 0.25f;
    /**
     * Keys in the player's persistent NBT; the cooldown is stored in ticks, boosted effects as a
     * compound keyed by effect id.
     */
    private static final String PLAYER_NBT_COOLDOWN = "tprt_happiest_girl_cd";
    private static final String PLAYER_NBT_BOOSTED_EFFECTS = "tprt_hg_boosted_fx";

    /**
     * Fixed modifier UUIDs let applyFinaleModifiers skip an already present bonus and let
     * removeFinaleModifiers find it again.
     */
    private static final UUID FINALE_ATK_UUID = UUID.fromString("d82b47c1-3e94-4a12-b850-7f1a2d9e60b1");
    private static final UUID FINALE_ARMOR_UUID = UUID.fromString("d82b47c1-3e94-4a12-b850-7f1a2d9e60b2");
    private static final UUID FINALE_ATK_SPEED_UUID = UUID.fromString("d82b47c1-3e94-4a12-b850-7f1a2d9e60b3");

    /**
     * Server-side per-player state keyed by UUID. It is created lazily, dropped when the charm is
     * removed, on death and on logout, and otherwise lives only in memory.
     */
    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();
    /**
     * Players whose finale burst or pursuit damage is being dealt. onLivingDamage skips pursuit
     * for them, so their pure damage does not start another pursuit.
     */
    private static final Set<UUID> TRIGGERING_STARFIRE = ConcurrentHashMap.newKeySet();
    /**
     * Per-thread flag, true only while onMobEffectAdded rewrites an instance, so a nested Added
     * event raised during that rewrite is ignored.
     */
    private static final ThreadLocal<Boolean> APPLYING_EFFECT_BOOST = ThreadLocal.withInitial(() -> false);

    /**
     * Empties both in-memory sets. The NBT copies of the cooldown and boosted effects are left in
     * place, so getOrCreateState reloads them later.
     */
    public static void clearServerState() {
        STATES.clear();
        TRIGGERING_STARFIRE.clear();
    }

    /**
     * Lets code that sets health directly move the baseline, so onPlayerTick does not treat that
     * change as a loss to refund from the shield. It does nothing for players with no state.
     */
    public static void notifyInternalHealthChange(Player player, float newHealth) {
        PlayerState state = STATES.get(player.m_20148_());
        if (state != null) {
            state.lastTrackedHealth = newHealth;
        }
    }

    /**
     * Registers the tooltip hook after the parent's hooks so addTooltip below is called.
     */
    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this, ModifierHooks.TOOLTIP);
    }

    static {
        // Priorities matter: Applicable and knockback run at HIGHEST to deny early, hurt runs at
        // LOWEST so the reduction applies to the amount other listeners leave, and damage runs at
        // LOW.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingHealEvent.class, happiest_girl_in_the_world::onLivingHeal);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEntityUseItemEvent.Finish.class, happiest_girl_in_the_world::onItemUseFinish);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, MobEffectEvent.Added.class, happiest_girl_in_the_world::onMobEffectAdded);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, MobEffectEvent.Applicable.class, happiest_girl_in_the_world::onMobEffectApplicable);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingKnockBackEvent.class, happiest_girl_in_the_world::onLivingKnockBack);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class, happiest_girl_in_the_world::onLivingHurt);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false, LivingDamageEvent.class, happiest_girl_in_the_world::onLivingDamage);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, TickEvent.PlayerTickEvent.class, happiest_girl_in_the_world::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, happiest_girl_in_the_world::onPlayerClone);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerChangedDimensionEvent.class, happiest_girl_in_the_world::onDimensionChange);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, happiest_girl_in_the_world::onPlayerLogout);
    }

    /**
     * Only positive, finite heals on a wearer are changed. Example: m_21223_ 18, max 20, heal 4
     * becomes 5.2, which overflows by 3.2, and that 3.2 is added as shield.
     */
    private static void onLivingHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;

        float amount = event.getAmount();
        if (amount <= 0.0f || !Float.isFinite(amount)) return;
        if (!isWearingCharm(player)) return;

        float amplified = amount * (1.0f + HEAL_AMPLIFY_BONUS);
        event.setAmount(amplified);

        // Clamped to at least 1 so the shield cap and overflow stay meaningful with a zero or tiny
        // max.
        float maxHealth = Math.max(1.0f, player.m_21233_());
        float healedWouldOverflow = player.m_21223_() + amplified - maxHealth;
        PlayerState state = getOrCreateState(player);

        if (healedWouldOverflow > 0.0f) {
            addShield(player, state, healedWouldOverflow * OVERFLOW_TO_SHIELD_RATIO, maxHealth * MAX_SHIELD_RATIO);
        }

        // Moves the tick baseline to the expected post-heal health, capped at max, so the drop
        // check in onPlayerTick measures from it.
        state.lastTrackedHealth = Math.min(maxHealth, player.m_21223_() + amplified);
    }

    /**
     * Grants shield when a wearer finishes eating an item for which m_41614_ holds. Example: max
     * 20 and nutrition 4 give max(0.06, 0.12) × 20 = 2.4.
     */
    private static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;

        ItemStack item = event.getItem();
        if (item.m_41619_() || !item.m_41614_()) return;
        if (!isWearingCharm(player)) return;

        FoodProperties food = item.getFoodProperties(player);
        // Without food properties the nutrition is taken as 2; otherwise it is at least 1.
        int nutrition = food != null ? Math.max(1, food.m_38744_()) : 2;
        float maxHealth = Math.max(1.0f, player.m_21233_());
        float gainRatio = Math.max(MIN_FOOD_SHIELD_RATIO, nutrition * FOOD_SHIELD_PER_NUTRITION);

        PlayerState state = getOrCreateState(player);
        addShield(player, state, maxHealth * gainRatio, maxHealth * MAX_SHIELD_RATIO);
        // Resyncs the food baseline, so the food level this meal added is not granted again by the
        // food-gain check in onPlayerTick.
        state.lastFoodLevel = player.m_36324_().m_38702_();
    }

    /**
     * Harmful effects are neutralized while shield or finale is active. Beneficial ones get a
     * longer duration and possibly a higher amplifier, and each boost is recorded so the same
     * effect is not boosted twice.
     */
    private static void onMobEffectAdded(MobEffectEvent.Added event) {
        // Skips events raised while this method is itself rewriting an instance.
        if (APPLYING_EFFECT_BOOST.get()) return;
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;

        MobEffectInstance incoming = event.getEffectInstance();
        if (incoming == null) return;
        MobEffect effect = incoming.m_19544_();

        if (effect.m_19483_() == MobEffectCategory.HARMFUL) {
            PlayerState state = STATES.get(player.m_20148_());
            // Uses STATES.get rather than getOrCreateState, so a player with no state yet is not
            // protected.
            if (state == null || (state.shield <= 0.0f && state.finaleTicks <= 0)) return;
            if (!isWearingCharm(player)) return;
            // Turns the incoming instance into a hidden, 1-tick, amplifier-0 copy instead of
            // cancelling it.
            incoming.m_19558_(new MobEffectInstance(effect, 1, 0, false, false, false));
            return;
        }

        // Only beneficial effects qualify, and not those for which m_8093_ is true, infinite ones,
        // zero-duration ones or the excluded counter effects.
        if (effect.m_19483_() != MobEffectCategory.BENEFICIAL || effect.m_8093_()) return;
        if (incoming.m_267577_() || incoming.m_19557_() <= 0) return;
        if (isInternalCounterEffect(effect)) return;
        if (!isWearingCharm(player)) return;

        PlayerState state = getOrCreateState(player);
        long now = player.m_9236_().m_46467_();

        // Skip boosting during the short grace window after cloning or a dimension change
        if (now <= state.cloneGraceUntil) return;

        int rawAmp = incoming.m_19564_();
        int rawDur = incoming.m_19557_();
        MobEffectInstance oldInst = event.getOldEffectInstance();

        // Detects a re-add of an effect this code already boosted. A matching boosted amplifier
        // that was raised, with a duration no more than 10 ticks past the recorded expiry, is the
        // boosted instance itself. An amplifier equal to the old instance's with a duration within
        // 5 ticks of it is a near-duplicate. Both are left unchanged so they are not boosted
        // again.
        BoostedEffectMeta meta = state.boostedEffects.get(effect);
        if (meta != null && now < meta.expireGameTime) {
            int expectedRemaining = (int) (meta.expireGameTime - now);
            if (rawAmp == meta.boostedAmplifier && meta.rawAmplifier < meta.boostedAmplifier && rawDur <= expectedRemaining + 10) {
                return;
            }
            if (oldInst != null && rawAmp == oldInst.m_19564_() && Math.abs(rawDur - oldInst.m_19557_()) <= 5) {
                return;
            }
        }

        // Doubles the duration, never below rawDur and never above 72000 ticks: 600 becomes 1200,
        // while 50000 would be 100000 and is clamped to 72000.
        int newDuration = Mth.m_14045_(Math.round(rawDur * BENEFICIAL_DURATION_MULTIPLIER), rawDur, 20 * 3600);
        int maxAllowedAmp = (effect == MobEffects.f_19606_) ? MAX_RESISTANCE_AMPLIFIER : MAX_UPGRADED_AMPLIFIER;

        int newAmplifier = rawAmp;
        // Example: health 12 of max 20 with rawAmp 1 gives 2. rawAmp 4 against cap 4 is left at 4,
        // and for the capped effect rawAmp 3 also stays at 3.
        if (player.m_21223_() >= player.m_21233_() * UPGRADE_EFFECT_MIN_HP_RATIO && rawAmp < maxAllowedAmp) {
            newAmplifier = Math.min(maxAllowedAmp, rawAmp + 1);
        }

        // Records the boost and its absolute expiry game time, then writes it to NBT before the
        // instance is changed.
        state.boostedEffects.put(effect, new BoostedEffectMeta(rawAmp, newAmplifier, now + newDuration));
        saveBoostedEffects(player, state, now);

        // The flag is cleared in finally, so an exception while updating cannot leave later Added
        // events ignored on this thread.
        APPLYING_EFFECT_BOOST.set(true);
        try {
            // Keeps the incoming instance's three boolean flags and changes only duration and
            // amplifier.
            MobEffectInstance upgraded = new MobEffectInstance(effect, newDuration, newAmplifier, incoming.m_19571_(), incoming.m_19572_(), incoming.m_19575_());
            incoming.m_19558_(upgraded);
        } finally {
            APPLYING_EFFECT_BOOST.remove();
        }
    }

    /**
     * Denies harmful effects before they apply, under the same shield-or-finale condition as the
     * Added handler, which only catches what gets past this.
     */
    private static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;
        MobEffectInstance incoming = event.getEffectInstance();
        if (incoming == null || incoming.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) return;

        PlayerState state = STATES.get(player.m_20148_());
        if (state == null || (state.shield <= 0.0f && state.finaleTicks <= 0)) return;
        if (!isWearingCharm(player)) return;
        event.setResult(Event.Result.DENY);
    }

    /**
     * Cancels all knockback on a wearer while shield or finale is active.
     */
    private static void onLivingKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;
        PlayerState state = STATES.get(player.m_20148_());
        if (state == null || (state.shield <= 0.0f && state.finaleTicks <= 0)) return;
        if (!isWearingCharm(player)) return;
        event.setCanceled(true);
    }

    /**
     * Cuts damage that matches isBypassOrModdedSpellDamage by 40% while protection is active.
     */
    private static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0.0f || !Float.isFinite(event.getAmount())) return;
        if (!(entity instanceof Player player)) return;
        if (!isWearingCharm(player)) return;

        PlayerState state = getOrCreateState(player);
        // Runs before the protection check, so absorption gained from elsewhere since the last
        // tick already counts as shield here.
        syncAbsorptionFromPlayer(player, state);
        if (state.shield <= 0.0f && state.finaleTicks <= 0) return;
        if (!isBypassOrModdedSpellDamage(event.getSource())) return;

        event.setAmount(event.getAmount() * (1.0f - BYPASS_ARMOR_REDUCTION));
    }

    /**
     * Handles two roles in turn: a finale attacker's pursuit hit, then the wearer's own shield
     * soak of the incoming damage.
     */
    private static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || !Float.isFinite(event.getAmount())) return;

        // Pursuit is skipped while the helper reports pure damage in progress, and while the
        // attacker is already in TRIGGERING_STARFIRE, so pursuit damage cannot chain into more
        // pursuit.
        if (event.getAmount() > 0.0f && !ChthollyCombatHelper.isDealingPureDamage() && !ChthollyCombatHelper.isDealingPureDamage(target)) {
            Player attacker = ChthollyCombatHelper.resolvePlayerAttacker(event.getSource());
            if (attacker != null && attacker != target && !TRIGGERING_STARFIRE.contains(attacker.m_20148_())) {
                PlayerState atkState = STATES.get(attacker.m_20148_());
                if (atkState != null && atkState.finaleTicks > 0 && isWearingCharm(attacker)) {
                    triggerStarfirePursuit(attacker, target, atkState, event.getAmount());
                }
            }
        }

        if (!(target instanceof Player player)) return;
        if (!isWearingCharm(player)) return;

        PlayerState state = getOrCreateState(player);
        state.stashedTotalAbsorption = 0.0f;

        // External absorption is spent before the shield, and the rest reaches health. Example: 10
        // damage, external 2, shield 5 leaves 3. The game has already taken absorption off the
        // amount, so the part it took is added back here and spent once below.
        float remaining = Math.max(0.0f, event.getAmount()) + Math.max(0.0f, state.shield + state.externalExtraAbsorption - player.m_6103_());

        // Outside absorption is spent first, so the modifier's shield lasts longer.
        if (remaining > 0.0f && state.externalExtraAbsorption > 0.0f) {
            float externalAbsorbed = Math.min(state.externalExtraAbsorption, remaining);
            state.externalExtraAbsorption -= externalAbsorbed;
            remaining -= externalAbsorbed;
        }

        // The shield takes what is left. If it breaks here, absorbWithShield may start the finale
        // in the middle of this event.
        if (remaining > 0.0f && state.shield > 0.0f) {
            float absorbed = absorbWithShield(player, state, remaining);
            remaining -= absorbed;
        }
        // Only the unsoaked part is applied to health.
        event.setAmount(remaining);

        // Predicts health after this hit, so the tick's drop check does not refund the same loss a
        // second time.
        state.lastTrackedHealth = Math.max(0.0f, player.m_21223_() - remaining);
        // Writes the tracked total back so the player's m_6103_ value matches shield plus
        // external.
        player.m_7911_(state.shield + state.externalExtraAbsorption);
    }

    /**
     * Runs once per tick at the END phase on the server. The order is: stash restore, absorption
     * sync, drop refund, food gain, timers, boost pruning, regeneration, cleanse, and a final
     * write of the absorption value.
     */
    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;
        if (!player.m_6084_()) return;

        // When the charm is gone, the state is dropped and only this modifier's share of m_6103_
        // is removed. Example: a value of 7 with shield 5 leaves 2.
        if (!isWearingCharm(player)) {
            PlayerState removed = STATES.remove(player.m_20148_());
            if (removed != null) {
                removeFinaleModifiers(player);
                if (player.m_6103_() > 0.0f && removed.shield > 0.0f) {
                    player.m_7911_(Math.max(0.0f, player.m_6103_() - removed.shield));
                }
            }
            return;
        }

        PlayerState state = getOrCreateState(player);
        long now = player.m_9236_().m_46467_();

        if (state.stashedTotalAbsorption > 0.0f) {
            player.m_7911_(Math.max(player.m_6103_(), state.stashedTotalAbsorption));
            state.stashedTotalAbsorption = 0.0f;
        }

        syncAbsorptionFromPlayer(player, state);

        float currentHp = player.m_21223_();
        float maxHp = Math.max(1.0f, player.m_21233_());

        // When max health shrinks by more than 0.05, the baseline is clamped to the new max.
        // Health clamped down with it is then not seen as a loss to refund.
        if (state.lastTrackedMaxHealth > 0.0f) {
            if (maxHp < state.lastTrackedMaxHealth - 0.05f) {
                state.lastTrackedHealth = Math.min(state.lastTrackedHealth, maxHp);
            }
        }
        state.lastTrackedMaxHealth = maxHp;

        // A fall of more than 0.05 below the baseline is treated as a loss no handler soaked. It
        // is refunded from external absorption, then shield. Example: baseline 20, now 16,
        // external 1, shield 2: 3 is absorbed and health is set to 19.
        if (state.lastTrackedHealth > 0.0f && currentHp < state.lastTrackedHealth - 0.05f && (state.shield > 0.0f || state.externalExtraAbsorption > 0.0f)) {
            float directDrop = state.lastTrackedHealth - currentHp;
            float totalAbsorbed = 0.0f;

            if (state.externalExtraAbsorption > 0.0f) {
                float ext = Math.min(state.externalExtraAbsorption, directDrop);
                state.externalExtraAbsorption -= ext;
                directDrop -= ext;
                totalAbsorbed += ext;
            }
            if (directDrop > 0.0f && state.shield > 0.0f) {
                totalAbsorbed += absorbWithShield(player, state, directDrop);
            }

            if (totalAbsorbed > 0.0f) {
                currentHp = Math.min(maxHp, currentHp + totalAbsorbed);
                player.m_21153_(currentHp);
            }
        }
        // The baseline is reset every tick, so each loss is refunded once.
        state.lastTrackedHealth = player.m_21223_();
        state.lastTrackedMaxHealth = maxHp;

        int currentFood = player.m_36324_().m_38702_();
        // A lastFoodLevel of -1 means unknown and grants nothing. Otherwise each food point gained
        // gives 3% of max: a gain of 4 at max 20 gives 2.4.
        if (state.lastFoodLevel >= 0 && currentFood > state.lastFoodLevel) {
            int gainedFood = currentFood - state.lastFoodLevel;
            float ratio = gainedFood * FOOD_SHIELD_PER_NUTRITION;
            addShield(player, state, maxHp * ratio, maxHp * MAX_SHIELD_RATIO);
        }
        state.lastFoodLevel = currentFood;

        // The cooldown is written to NBT once per 20 ticks of the tick counter, and when it
        // reaches 0, where saveCooldown removes the key.
        if (state.cooldownTicks > 0) {
            state.cooldownTicks--;
            if (state.cooldownTicks == 0 || player.f_19797_ % 20 == 0) {
                saveCooldown(player, state.cooldownTicks);
            }
        }

        // Every 100 ticks, drops records that have expired or whose effect m_21023_ no longer
        // reports on the player, then rewrites the NBT.
        if (player.f_19797_ % 100 == 0 && !state.boostedEffects.isEmpty()) {
            state.boostedEffects.entrySet().removeIf(e -> now >= e.getValue().expireGameTime || !player.m_21023_(e.getKey()));
            saveBoostedEffects(player, state, now);
        }

        // The finale ends on the tick its counter reaches zero, which starts the cooldown.
        if (state.finaleTicks > 0) {
            state.finaleTicks--;
            if (state.finaleTicks <= 0) {
                finishFinale(player, state);
            }
        }

        // Passive regeneration runs once a second outside the finale when food is high enough.
        // addShield never lowers a shield that is already over this cap.
        if (player.f_19797_ % 20 == 0 && state.finaleTicks <= 0 && currentFood >= WARMTH_MIN_FOOD_LEVEL) {
            float naturalCap = maxHp * NATURAL_WARMTH_CAP_RATIO;
            if (state.shield < naturalCap) {
                addShield(player, state, maxHp * NATURAL_WARMTH_PER_SEC_RATIO, naturalCap);
            }
        }

        // Clears harmful effects every tick while protected, and also calls m_20095_ and
        // m_146917_(0) under their conditions.
        if (state.shield > 0.0f || state.finaleTicks > 0) {
            cleanseHarmfulEffects(player);
        }

        // Final correction: any difference of more than 0.05 between m_6103_ and shield plus
        // external is overwritten.
        float expectedAbs = state.shield + state.externalExtraAbsorption;
        if (Math.abs(player.m_6103_() - expectedAbs) > 0.05f) {
            player.m_7911_(expectedAbs);
        }
    }

    /**
     * On death the in-memory state, saved cooldown and boost records are wiped. On other clones
     * the cooldown and boost NBT go to the new entity and a 5-tick grace window is set, in which
     * onMobEffectAdded does not boost.
     */
    private static void onPlayerClone(PlayerEvent.Clone event) {
        Player next = event.getEntity();
        UUID id = next.m_20148_();
        TRIGGERING_STARFIRE.remove(id);

        if (event.isWasDeath()) {
            STATES.remove(id);
            saveCooldown(next, 0);
            next.getPersistentData().m_128473_(PLAYER_NBT_BOOSTED_EFFECTS);
        } else {
            saveCooldown(next, loadCooldown(event.getOriginal()));
            CompoundTag oldBoosted = event.getOriginal().getPersistentData().m_128469_(PLAYER_NBT_BOOSTED_EFFECTS);
            if (!oldBoosted.m_128456_()) {
                next.getPersistentData().m_128365_(PLAYER_NBT_BOOSTED_EFFECTS, oldBoosted.m_6426_());
            }

            PlayerState state = getOrCreateState(next);
            state.cloneGraceUntil = next.m_9236_().m_46467_() + 5L;
        }
    }

    /**
     * Sets the same 5-tick boost grace after a dimension change, but only if the player already
     * has state.
     */
    private static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        if (player == null || player.m_9236_().f_46443_) return;
        PlayerState state = STATES.get(player.m_20148_());
        if (state != null) {
            state.cloneGraceUntil = player.m_9236_().m_46467_() + 5L;
        }
    }

    /**
     * Saves the cooldown and boost records to NBT and strips the finale attributes. The finale
     * counter itself is not saved, so the finale ends on logout.
     */
    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        PlayerState state = STATES.remove(player.m_20148_());
        TRIGGERING_STARFIRE.remove(player.m_20148_());
        if (state != null) {
            removeFinaleModifiers(player);
            saveCooldown(player, state.cooldownTicks);
            saveBoostedEffects(player, state, player.m_9236_().m_46467_());
        }
    }

    /**
     * Shield and peak are in tenths, and the timers are in whole seconds rounded up.
     */
    public record HappiestGirlHudSnapshot(boolean equipped, int shieldTenths, int peakTenths, int finaleSec, int cdSec) {}

    /**
     * Returns all zeros when the charm is not worn or no state exists. The division rounds up:
     * finaleTicks 21 gives 2 seconds, 20 gives 1.
     */
    public static HappiestGirlHudSnapshot getHudSnapshot(Player player) {
        boolean equipped = isWearingCharm(player);
        PlayerState state = STATES.get(player.m_20148_());
        if (!equipped || state == null) return new HappiestGirlHudSnapshot(equipped, 0, 0, 0, 0);

        // The peak field shows the larger of peakShield and the finale snapshot, so it stays
        // filled during the finale after peakShield is reset.
        return new HappiestGirlHudSnapshot(
                true, Math.round(state.shield * 10.0f), Math.round(Math.max(state.peakShield, state.finaleBonusShield) * 10.0f),
                (state.finaleTicks + 19) / 20, (state.cooldownTicks + 19) / 20
        );
    }

    /**
     * Reads the client-side sync data, not the tool or player arguments. The state line picks
     * finale first, then shielded, then warmth; values are shown with one decimal place.
     */
    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @Nullable Player player, @NotNull List<Component> tooltip, @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        ChthollySyncData sync = ChthollySyncData.getClient();
        int shieldTenths = sync.hgShieldTenths();
        int peakTenths = sync.hgPeakTenths();
        int finaleSec = sync.hgFinaleSec();
        int cdSec = sync.hgCdSec();

        if (finaleSec > 0) {
            tooltip.add(Component.m_237110_("tooltip.tprt.happiest_girl.state_finale", finaleSec));
        } else if (shieldTenths > 0) {
            tooltip.add(Component.m_237115_("tooltip.tprt.happiest_girl.state_shielded"));
        } else {
            tooltip.add(Component.m_237115_("tooltip.tprt.happiest_girl.state_warmth"));
        }

        tooltip.add(Component.m_237110_("tooltip.tprt.happiest_girl.shield", String.format("%.1f", shieldTenths / 10.0f), String.format("%.1f", peakTenths / 10.0f)));

        if (cdSec > 0) {
            tooltip.add(Component.m_237110_("tooltip.tprt.happiest_girl.cooldown", cdSec));
        } else {
            tooltip.add(Component.m_237115_("tooltip.tprt.happiest_girl.ready"));
        }
    }

    /**
     * Adds shield up to max(current, cap), so a low cap never cuts an existing larger shield.
     * Example: shield 25, cap 20, gain 3 stays at 25. It also raises the peak and writes the total
     * to the player.
     */
    private static void addShield(Player player, PlayerState state, float gain, float cap) {
        if (gain <= 0.0f) return;
        float maxAllowed = Math.max(state.shield, cap);
        state.shield = Math.min(maxAllowed, state.shield + gain);
        state.peakShield = Math.max(state.peakShield, state.shield);
        player.m_7911_(state.shield + state.externalExtraAbsorption);
    }

    /**
     * Returns the amount absorbed. A shield at or below 0.0001 counts as broken. A break starts
     * the finale only when the peak reached 20% of m_21233_ with no cooldown or finale running;
     * otherwise the peak resets and must be built up again.
     */
    private static float absorbWithShield(Player player, PlayerState state, float incomingDamage) {
        if (state.shield <= 0.0f || incomingDamage <= 0.0f) return 0.0f;
        float absorbed = Math.min(state.shield, incomingDamage);
        state.shield = Math.max(0.0f, state.shield - absorbed);

        if (state.shield <= 0.0001f) {
            state.shield = 0.0f;
            float minPeak = player.m_21233_() * MIN_SHIELD_FOR_FINALE_RATIO;
            if (state.peakShield >= minPeak && state.cooldownTicks <= 0 && state.finaleTicks <= 0) {
                enterFinale(player, state);
            } else {
                state.peakShield = 0.0f;
            }
        }
        return absorbed;
    }

    /**
     * Reconciles the player's m_6103_ with the tracked total, with 0.05 tolerance. Gains fill the
     * shield up to the cap and the rest becomes external; losses come out of external first.
     * Example: cap 20, shield 18, value 23: 2 goes to shield and 3 to external.
     */
    private static void syncAbsorptionFromPlayer(Player player, PlayerState state) {
        float currentAbs = player.m_6103_();
        float trackedTotal = state.shield + state.externalExtraAbsorption;

        if (currentAbs > trackedTotal + 0.05f) {
            float maxCap = Math.max(1.0f, player.m_21233_()) * MAX_SHIELD_RATIO;
            float added = currentAbs - trackedTotal;
            float roomInShield = Math.max(0.0f, maxCap - state.shield);
            float intoShield = Math.min(roomInShield, added);
            state.shield += intoShield;
            state.peakShield = Math.max(state.peakShield, state.shield);
            state.externalExtraAbsorption += (added - intoShield);
        } else if (currentAbs < trackedTotal - 0.05f) {
            float lost = trackedTotal - currentAbs;
            float fromExternal = Math.min(state.externalExtraAbsorption, lost);
            state.externalExtraAbsorption -= fromExternal;
            lost -= fromExternal;
            if (lost > 0.0f) {
                state.shield = Math.max(0.0f, state.shield - lost);
            }
        }
    }

    /**
     * Collects the effects before removing them, so the active-effect collection is not changed
     * while it is being iterated.
     */
    private static void cleanseHarmfulEffects(Player player) {
        List<MobEffect> harmful = null;
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                if (harmful == null) harmful = new ArrayList<>();
                harmful.add(inst.m_19544_());
            }
        }
        if (harmful != null) {
            for (MobEffect effect : harmful) player.m_21195_(effect);
        }

        if (player.m_6060_()) player.m_20095_();
        if (player.m_146888_() > 0) player.m_146917_(0);
    }

    /**
     * Snapshots the bonus as max(20% of m_21233_, peak) and clears the shield and peak. Example:
     * max 20, peak 6, attack 10 gives bonus 6 and burst 3.5 + 3 = 6.5 to each target.
     */
    private static void enterFinale(Player player, PlayerState state) {
        float minPeak = player.m_21233_() * MIN_SHIELD_FOR_FINALE_RATIO;
        state.finaleBonusShield = Math.max(minPeak, state.peakShield);
        state.peakShield = 0.0f;
        state.shield = 0.0f;
        state.finaleTicks = FINALE_DURATION_TICKS;

        applyFinaleModifiers(player);
        cleanseHarmfulEffects(player);

        Level level = player.m_9236_();
        float atk = (float) player.m_21133_(Attributes.f_22281_);
        float burstDmg = atk * FINALE_ATK_TRUE_DMG_RATIO + state.finaleBonusShield * FINALE_SHIELD_TRUE_DMG_RATIO;

        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(FINALE_RADIUS),
                e -> ChthollyCombatHelper.isValidHostileTarget(player, e) && e.m_20280_(player) <= 64.0);

        UUID id = player.m_20148_();
        // Marks the player for the burst, so the pure damage below does not start a pursuit in
        // onLivingDamage. The finally block clears the mark even on error.
        TRIGGERING_STARFIRE.add(id);
        try {
            for (LivingEntity victim : targets) {
                ChthollyCombatHelper.dealPureDamage(player, victim, burstDmg);
                double dx = victim.m_20185_() - player.m_20185_();
                double dz = victim.m_20189_() - player.m_20189_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Passes the horizontal direction from player to victim, negated. It is skipped
                // when the two are horizontally aligned, so there is no division by zero.
                if (dist > 0.0001) victim.m_147240_(0.45f, -dx / dist, -dz / dist);
            }
        } finally {
            TRIGGERING_STARFIRE.remove(id);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.25f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.65f, 1.35f);

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 28, 0.6, 0.6, 0.6, 0.06);
            serverLevel.m_8767_(ParticleTypes.f_276452_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 20, 0.7, 0.6, 0.7, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(), 6, 0.4, 0.3, 0.4, 0.02);
        }
        player.m_5661_(Component.m_237115_("message.tprt.happiest_girl.finale_start"), true);
    }

    /**
     * Pursuit damage uses the larger of the attack attribute and the hit's damage. Example: attack
     * 8, hit 12, bonus 6 gives 4.2 + 3 = 7.2 damage and a 1.8 heal. The target is first resolved
     * through the helper and must pass m_6084_.
     */
    private static void triggerStarfirePursuit(Player attacker, LivingEntity target, PlayerState state, float hitDamage) {
        LivingEntity resolved = ChthollyCombatHelper.resolveLivingTarget(target);
        if (resolved == null || !resolved.m_6084_()) return;

        float basePower = Math.max((float) attacker.m_21133_(Attributes.f_22281_), hitDamage);
        float bonusDmg = basePower * FINALE_ATK_TRUE_DMG_RATIO + state.finaleBonusShield * FINALE_SHIELD_TRUE_DMG_RATIO;
        if (bonusDmg <= 0.0f) return;

        UUID id = attacker.m_20148_();
        TRIGGERING_STARFIRE.add(id);
        try {
            ChthollyCombatHelper.dealPureDamage(attacker, resolved, bonusDmg);
        } finally {
            TRIGGERING_STARFIRE.remove(id);
        }

        float heal = bonusDmg * FINALE_LIFESTEAL_RATIO;
        if (heal > 0.0f) attacker.m_5634_(heal);

        if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, resolved.m_20185_(), resolved.m_20186_() + resolved.m_20206_() * 0.5, resolved.m_20189_(), 6, 0.25, 0.25, 0.25, 0.03);
        }
    }

    /**
     * Clears the finale, strips the attribute bonuses, starts the 500-tick cooldown and saves it
     * at once.
     */
    private static void finishFinale(Player player, PlayerState state) {
        state.finaleTicks = 0;
        state.finaleBonusShield = 0.0f;
        removeFinaleModifiers(player);
        state.cooldownTicks = FINALE_COOLDOWN_TICKS;
        saveCooldown(player, state.cooldownTicks);
        player.m_5661_(Component.m_237115_("message.tprt.happiest_girl.finale_end"), true);
    }

    /**
     * Matches six damage-type tags first. It then matches substrings of the lowercased m_19385_
     * id, and finally the damage type key's namespace or path. A source with no key is false.
     */
    private static boolean isBypassOrModdedSpellDamage(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268490_) || source.m_269533_(DamageTypeTags.f_268437_) ||
                source.m_269533_(DamageTypeTags.f_268630_) || source.m_269533_(DamageTypeTags.f_276146_) ||
                source.m_269533_(DamageTypeTags.f_268731_) || source.m_269533_(DamageTypeTags.f_268640_)) {
            return true;
        }
        String msgId = source.m_19385_().toLowerCase(Locale.ROOT);
        if (msgId.contains("magic") || msgId.contains("spell") || msgId.contains("wither") ||
                msgId.contains("dragon") || msgId.contains("laser") || msgId.contains("abyss") ||
                msgId.contains("curse") || msgId.contains("sonic") || msgId.contains("bleed") ||
                msgId.contains("soul") || msgId.contains("eldritch") || msgId.contains("holy")) {
            return true;
        }
        return source.m_269150_().m_203543_().map(key -> {
            String ns = key.m_135782_().m_135827_();
            String path = key.m_135782_().m_135815_();
            return ns.equals("irons_spellbooks") || path.contains("magic") || path.contains("spell") ||
                    path.contains("laser") || path.contains("abyss") || path.contains("breath") ||
                    path.contains("pure");
        }).orElse(false);
    }

    /**
     * Effects excluded from boosting, matched on registry path in any namespace. An unregistered
     * effect is not excluded.
     */
    private static boolean isInternalCounterEffect(MobEffect effect) {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        if (id == null) return false;
        String path = id.m_135815_();
        return path.equals("overlimit_progress") || path.equals("overlimit_empowered") ||
                path.equals("attack_shield") || path.equals("myl_girig_pro") ||
                path.equals("ranged_greed");
    }

    /**
     * Checks the stacks from m_21205_ and m_21206_, then every Curios slot whose id does not
     * contain "cosmetic". Without a Curios inventory only the first two stacks count.
     */
    public static boolean isWearingCharm(Player player) {
        if (hasHappiestGirlModifier(player.m_21205_()) || hasHappiestGirlModifier(player.m_21206_())) return true;

        Optional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(player).resolve();
        if (inventory.isEmpty()) return false;

        for (Map.Entry<String, ICurioStacksHandler> entry : inventory.get().getCurios().entrySet()) {
            String slotId = entry.getKey().toLowerCase(Locale.ROOT);
            if (slotId.contains("cosmetic")) continue;

            IDynamicStackHandler stacks = entry.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (hasHappiestGirlModifier(stacks.getStackInSlot(i))) return true;
            }
        }
        return false;
    }

    /**
     * Counts only initialized, unbroken modifiable tools that carry this modifier at level 1 or
     * more.
     */
    private static boolean hasHappiestGirlModifier(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(stack)) return false;
        ToolStack tool = ToolStack.from(stack);
        return !tool.isBroken() && tool.getModifierLevel(ModifierIds.happiest_girl_in_the_world) > 0;
    }

    /**
     * Seeds a new state from the player's current values, so its first tick sees no fake health
     * drop or food gain. It also loads the saved cooldown and boost records.
     */
    private static PlayerState getOrCreateState(Player player) {
        return STATES.computeIfAbsent(player.m_20148_(), ignored -> {
            PlayerState s = new PlayerState();
            s.cooldownTicks = loadCooldown(player);
            s.lastTrackedHealth = player.m_21223_();
            s.lastTrackedMaxHealth = player.m_21233_();
            s.lastFoodLevel = player.m_36324_().m_38702_();
            loadBoostedEffects(player, s, player.m_9236_().m_46467_());
            return s;
        });
    }

    /**
     * Adds each 25% multiply-total bonus only if that UUID is absent, so repeated calls never
     * stack.
     */
    private static void applyFinaleModifiers(Player player) {
        AttributeInstance atk = player.m_21051_(Attributes.f_22281_);
        if (atk != null && atk.m_22111_(FINALE_ATK_UUID) == null) {
            atk.m_22118_(new AttributeModifier(FINALE_ATK_UUID, "happiest_girl_finale_attack", FINALE_ATTACK_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null && armor.m_22111_(FINALE_ARMOR_UUID) == null) {
            armor.m_22118_(new AttributeModifier(FINALE_ARMOR_UUID, "happiest_girl_finale_armor", FINALE_ARMOR_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance atkSpeed = player.m_21051_(Attributes.f_22283_);
        if (atkSpeed != null && atkSpeed.m_22111_(FINALE_ATK_SPEED_UUID) == null) {
            atkSpeed.m_22118_(new AttributeModifier(FINALE_ATK_SPEED_UUID, "happiest_girl_finale_attack_speed", FINALE_ATK_SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Removes the bonuses by their fixed UUIDs. It is called at finale end, on charm removal and
     * on logout.
     */
    private static void removeFinaleModifiers(Player player) {
        AttributeInstance atk = player.m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22120_(FINALE_ATK_UUID);
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) armor.m_22120_(FINALE_ARMOR_UUID);
        AttributeInstance atkSpeed = player.m_21051_(Attributes.f_22283_);
        if (atkSpeed != null) atkSpeed.m_22120_(FINALE_ATK_SPEED_UUID);
    }

    /**
     * Stores only positive values; zero or less removes the key.
     */
    private static void saveCooldown(Player player, int cooldownTicks) {
        CompoundTag data = player.getPersistentData();
        if (cooldownTicks > 0) data.m_128405_(PLAYER_NBT_COOLDOWN, cooldownTicks);
        else data.m_128473_(PLAYER_NBT_COOLDOWN);
    }

    /**
     * Never returns a negative cooldown.
     */
    private static int loadCooldown(Player player) {
        return Math.max(0, player.getPersistentData().m_128451_(PLAYER_NBT_COOLDOWN));
    }

    /**
     * Stores remaining ticks rather than absolute game time, so loadBoostedEffects can rebuild the
     * expiry from the time at load. Expired and unregistered effects are skipped, and an empty
     * result removes the key.
     */
    private static void saveBoostedEffects(Player player, PlayerState state, long now) {
        CompoundTag root = player.getPersistentData();
        if (state.boostedEffects.isEmpty()) {
            root.m_128473_(PLAYER_NBT_BOOSTED_EFFECTS);
            return;
        }

        CompoundTag tag = new CompoundTag();
        for (Map.Entry<MobEffect, BoostedEffectMeta> entry : state.boostedEffects.entrySet()) {
            BoostedEffectMeta meta = entry.getValue();
            if (meta.expireGameTime <= now) continue;
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(entry.getKey());
            if (id == null) continue;

            CompoundTag sub = new CompoundTag();
            sub.m_128405_("r", meta.rawAmplifier);
            sub.m_128405_("b", meta.boostedAmplifier);
            sub.m_128405_("rem", (int) (meta.expireGameTime - now));
            tag.m_128365_(id.toString(), sub);
        }

        if (tag.m_128456_()) {
            root.m_128473_(PLAYER_NBT_BOOSTED_EFFECTS);
        } else {
            root.m_128365_(PLAYER_NBT_BOOSTED_EFFECTS, tag);
        }
    }

    /**
     * Entries with an unparseable id, an unknown effect or no remaining time are skipped; the rest
     * expire at now plus their saved remainder.
     */
    private static void loadBoostedEffects(Player player, PlayerState state, long now) {
        CompoundTag tag = player.getPersistentData().m_128469_(PLAYER_NBT_BOOSTED_EFFECTS);
        if (tag.m_128456_()) return;

        for (String key : tag.m_128431_()) {
            ResourceLocation id = ResourceLocation.m_135820_(key);
            if (id == null) continue;
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
            if (effect == null) continue;

            CompoundTag sub = tag.m_128469_(key);
            int rem = sub.m_128451_("rem");
            if (rem > 0) {
                state.boostedEffects.put(effect, new BoostedEffectMeta(sub.m_128451_("r"), sub.m_128451_("b"), now + rem));
            }
        }
    }

    /**
     * Absolute game time is used here, while NBT stores ticks remaining.
     */
    private record BoostedEffectMeta(int rawAmplifier, int boostedAmplifier, long expireGameTime) {}

    /**
     * Mutable per-player record. shield is this modifier's pool and externalExtraAbsorption is the
     * rest of the player's m_6103_ value. peakShield is the highest shield since it last broke and
     * gates the finale, and finaleBonusShield is the snapshot used for finale damage.
     */
    private static final class PlayerState {
        float shield;
        float externalExtraAbsorption;
        float stashedTotalAbsorption;
        float peakShield;
        float finaleBonusShield;

        int finaleTicks;
        int cooldownTicks;
        float lastTrackedHealth;
        float lastTrackedMaxHealth;
        /**
         * -1 means the food baseline is not yet known, so no food gain is granted.
         */
        int lastFoodLevel = -1;
        long cloneGraceUntil;

        /**
         * Keyed by effect; onMobEffectAdded reads it to avoid boosting its own re-added instances.
         */
        final Map<MobEffect, BoostedEffectMeta> boostedEffects = new HashMap<>();
    }
}

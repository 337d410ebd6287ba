/*
 * Keeps a per-player "echo mark" on enemies hit by a holder of this Tinkers' modifier and later
 * turns the stored damage into pure-damage pulses and a final burst. A damage listener creates
 * marks and adds to them. A player-tick listener ages each mark, pulses once per second and
 * detonates a mark on expiry or when the target's health falls to the stored amount. Detonation
 * heals the owner and, when Iron's Spells is loaded, restores mana. All listeners share one static
 * map keyed by attacker then target UUID. Death and logout listeners prune that map, and
 * getHudSnapshot reads it to summarise state for display.
 */
package org.quavinia.tprt.Modifiers.re;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.common.chtholly.ChthollyCombatHelper;
import org.quavinia.tprt.common.chtholly.ChthollySyncData;
import org.quavinia.tprt.registries.ModifierIds;
import org.quavinia.tprt.utils.ModListUtil;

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
 * No-level modifier whose behaviour lives in static Forge listeners rather than tool hooks; the
 * only hook it registers is the tooltip.
 */
public class elegy_of_world_end extends NoLevelsModifier implements TooltipModifierHook {

    /** 印记生命周期（5秒）。 */
    public static final int ECHO_DURATION_TICKS = 100;
    /** 每 1 秒触发一次真实伤害脉冲。 */
    public static final int ECHO_PULSE_INTERVAL_TICKS = 20;
    /** 本次命中伤害按 40% 转化存量。 */
    public static final float DAMAGE_STORE_RATIO = 0.4F;
    /** 持续共鸣伤害：每秒按已积累 / 30%（真实）。 */
    public static final float PULSE_TRUE_DAMAGE_RATIO = 0.3F;
    /** 爆发伤害：已积累按 100%（真实，保持原值）。 */
    public static final float DETONATE_TRUE_DAMAGE_RATIO = 1.0F;
    /** 爆发奖励：自身回复（真实伤害转化）。 */
    public static final float DETONATE_HEAL_RATIO = 0.2F;
    /** 爆发奖励：自身回蓝（真实伤害转化）。 */
    public static final float DETONATE_MANA_RATIO = 0.5F;
    /** ISS 回蓝最小值。 */
    public static final float MIN_MANA_RESTORE = 15.0F;
    /** ISS 回蓝上限（占最大魔力之比）。 */
    public static final float MAX_MANA_RESTORE_RATIO = 0.35F;

    /**
     * Outer key is the attacker's UUID and inner key is the marked target's UUID. Both levels are
     * ConcurrentHashMaps and hold only live state in memory, so marks are never saved and vanish
     * on restart or clearServerState.
     */
    private static final Map<UUID, Map<UUID, EchoMark>> PLAYER_MARKS = new ConcurrentHashMap<>();

    static {
        // Registered once, when the class is first initialised. LOW priority lets the damage
        // listener see the amount after normal-priority listeners have changed it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false, LivingDamageEvent.class, elegy_of_world_end::onLivingDamage);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, elegy_of_world_end::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDeathEvent.class, elegy_of_world_end::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, elegy_of_world_end::onPlayerLogout);
    }

    /** 清空全部玩家的印记内存态。 */
    public static void clearServerState() {
        // Drops every player's marks at once, with no detonation and no reward.
        PLAYER_MARKS.clear();
    }

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        // Keeps the parent's hooks and adds the tooltip hook so addTooltip below is called.
        hookBuilder.addHook(this, ModifierHooks.TOOLTIP);
    }

    private static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity rawTarget = event.getEntity();
        // Runs only on the server side; client copies of entities never create or grow marks.
        if (rawTarget == null || rawTarget.m_9236_().f_46443_) {
            return;
        }
        // Damage that the helper reports as pure is not stored. The pulses and detonations below
        // go through the same helper's dealPureDamage.
        if (ChthollyCombatHelper.isDealingPureDamage() || ChthollyCombatHelper.isDealingPureDamage(rawTarget)) {
            return;
        }

        // The hit entity is mapped through the helper, and the mark is keyed by the resolved
        // target's UUID, not the raw one.
        LivingEntity target = ChthollyCombatHelper.resolveLivingTarget(rawTarget);
        if (target == null || !target.m_6084_()) {
            return;
        }

        float dealt = event.getAmount();
        // Zero, negative, NaN and infinite amounts are ignored so the stored total stays finite
        // and positive.
        if (dealt <= 0.0F || !Float.isFinite(dealt)) {
            return;
        }

        DamageSource source = event.getSource();
        Player attacker = ChthollyCombatHelper.resolvePlayerAttacker(source);
        // The attacker must carry the modifier in a hand or a non-cosmetic Curios slot, and cannot
        // mark itself.
        if (attacker == null || attacker == target || !isWearingOrHoldingElegy(attacker)) {
            return;
        }
        if (!ChthollyCombatHelper.isValidHostileTarget(attacker, target)) {
            return;
        }

        // Creates the attacker's inner map even if no mark is made below; onPlayerTick returns
        // early while that map is empty.
        Map<UUID, EchoMark> marks = PLAYER_MARKS.computeIfAbsent(attacker.m_20148_(), k -> new ConcurrentHashMap<>());
        EchoMark mark = marks.get(target.m_20148_());
        if (mark == null) {
            // A new mark needs either magic-like damage or the modified tool in a hand. Once a
            // target is marked, any later qualifying hit adds to it, whatever its type.
            boolean canImprint = isCrossModSpellOrMagicDamage(source) || isHoldingElegyInHands(attacker);
            if (!canImprint) {
                return;
            }
            // Each mark starts with 100 ticks to live. Later hits add damage but never reset the
            // timer.
            mark = new EchoMark(target.m_20148_(), ECHO_DURATION_TICKS);
            marks.put(target.m_20148_(), mark);
            spawnMarkImprintParticles(target);
        }

        // Stores 40% of the final amount: a 50-damage hit adds 20 to the mark.
        mark.storedDamage += dealt * DAMAGE_STORE_RATIO;
    }

    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        if (player.m_9236_().f_46443_ || !(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Map<UUID, EchoMark> marks = PLAYER_MARKS.get(player.m_20148_());
        if (marks == null || marks.isEmpty()) {
            return;
        }

        // Losing the modifier or dying clears the marks silently: nothing detonates and nothing is
        // rewarded.
        if (!isWearingOrHoldingElegy(player) || !player.m_6084_()) {
            marks.clear();
            return;
        }

        // Entries are removed through the iterator before detonating, so a detonation never sees
        // or touches the mark it is resolving.
        Iterator<Map.Entry<UUID, EchoMark>> it = marks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, EchoMark> entry = it.next();
            EchoMark mark = entry.getValue();
            // The target is looked up only in the owner's current level, so a target in another
            // dimension resolves to null and its mark is dropped without a reward.
            Entity entity = serverLevel.m_8791_(mark.targetUuid);
            LivingEntity target = ChthollyCombatHelper.resolveLivingTarget(entity);
            if (target == null || !target.m_6084_() || target.m_21224_()) {
                it.remove();
                continue;
            }

            // Trace with stored 20: pulses fire at ticks 20, 40, 60 and 80 for 6 each. At tick 100
            // the remaining time reaches 0 and the expiry branch detonates for 20 before any pulse
            // check.
            mark.remainingTicks--;
            mark.ticksSinceLastPulse++;

            // Checked before expiry and pulses: once the stored amount would finish the target,
            // the mark detonates at once.
            if (mark.storedDamage > 0.0F && target.m_21223_() <= mark.storedDamage) {
                it.remove();
                detonateEchoMark(player, target, mark);
                continue;
            }

            if (mark.remainingTicks <= 0) {
                it.remove();
                detonateEchoMark(player, target, mark);
                continue;
            }

            // A pulse deals 30% of the stored amount without reducing it, so the store only grows
            // while the mark lives.
            if (mark.ticksSinceLastPulse >= ECHO_PULSE_INTERVAL_TICKS && mark.storedDamage > 0.0F) {
                mark.ticksSinceLastPulse = 0;
                float pulseDamage = mark.storedDamage * PULSE_TRUE_DAMAGE_RATIO;
                ChthollyCombatHelper.dealPureDamage(player, target, pulseDamage);
                spawnPulseParticles(target);
                // The pulse may have lowered health to the stored amount, so the mark detonates in
                // the same tick rather than waiting for the next one.
                if (target.m_6084_() && !target.m_21224_() && target.m_21223_() <= mark.storedDamage) {
                    it.remove();
                    detonateEchoMark(player, target, mark);
                }
            }
        }
    }

    private static void detonateEchoMark(Player player, LivingEntity target, EchoMark mark) {
        // An empty mark neither deals damage nor rewards the owner.
        if (mark.storedDamage <= 0.0F) {
            return;
        }
        float detonateDamage = mark.storedDamage * DETONATE_TRUE_DAMAGE_RATIO;
        if (target.m_6084_() && !target.m_21224_()) {
            ChthollyCombatHelper.dealPureDamage(player, target, detonateDamage);
            spawnDetonateEffects(target);
        }
        // The owner is rewarded even when the target is already dead and no burst damage was
        // dealt.
        rewardOwnerOnDetonate(player, detonateDamage);
    }

    private static void rewardOwnerOnDetonate(Player player, float detonateDamage) {
        // For a 20-damage burst: heal 4, and mana max(15, 10) = 15, which the bridge may cap
        // further.
        float healAmount = detonateDamage * DETONATE_HEAL_RATIO;
        if (healAmount > 0.0F && player.m_6084_()) {
            player.m_5634_(healAmount);
        }
        if (ModListUtil.ISSLoaded && player.m_6084_()) {
            float manaAmount = Math.max(MIN_MANA_RESTORE, detonateDamage * DETONATE_MANA_RATIO);
            // The 35% argument caps the mana gain at that share of the player's max mana.
            IssManaBridge.restoreMana(player, manaAmount, MAX_MANA_RESTORE_RATIO);
        }
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // A cancelled death leaves every mark in place.
        if (dead == null || dead.m_9236_().f_46443_ || event.isCanceled()) {
            return;
        }

        // A dead player's own marks are discarded without reward.
        if (dead instanceof Player deadPlayer) {
            PLAYER_MARKS.remove(deadPlayer.m_20148_());
        }

        if (!(dead.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        MinecraftServer server = serverLevel.m_7654_();
        UUID deadId = dead.m_20148_();

        // Any other owner's mark on the dead entity is removed and rewarded as if it had
        // detonated, but no extra damage is dealt.
        for (Map.Entry<UUID, Map<UUID, EchoMark>> entry : PLAYER_MARKS.entrySet()) {
            EchoMark removed = entry.getValue().remove(deadId);
            if (removed == null || removed.storedDamage <= 0.0F) {
                continue;
            }
            // Only owners found online in the server's player list get the reward; otherwise the
            // mark is simply dropped.
            ServerPlayer owner = server.m_6846_().m_11259_(entry.getKey());
            if (owner != null && owner.m_6084_()) {
                rewardOwnerOnDetonate(owner, removed.storedDamage * DETONATE_TRUE_DAMAGE_RATIO);
            }
        }
    }

    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (player != null) {
            // Logging out discards the player's marks with no reward.
            PLAYER_MARKS.remove(player.m_20148_());
        }
    }

    // --- HUD ---

    public record ElegyHudSnapshot(boolean equipped, int activeTargets, int maxStoredTenths, int remainSec) {}

    /**
     * Gives the mark count, the largest stored amount in tenths and the longest remaining time in
     * whole seconds, rounded up. Stored 12.34 gives 123; 41 ticks gives (41 + 19) / 20 = 3.
     */
    public static ElegyHudSnapshot getHudSnapshot(Player player) {
        boolean equipped = isWearingOrHoldingElegy(player);
        Map<UUID, EchoMark> marks = PLAYER_MARKS.get(player.m_20148_());
        // A player with no marks still reports whether the modifier is equipped.
        if (!equipped || marks == null || marks.isEmpty()) {
            return new ElegyHudSnapshot(equipped, 0, 0, 0);
        }
        int activeCount = marks.size();
        float maxStored = 0.0F;
        int maxRemainTicks = 0;
        for (EchoMark mark : marks.values()) {
            if (mark.storedDamage > maxStored) {
                maxStored = mark.storedDamage;
            }
            if (mark.remainingTicks > maxRemainTicks) {
                maxRemainTicks = mark.remainingTicks;
            }
        }
        return new ElegyHudSnapshot(true, activeCount, Math.round(maxStored * 10.0F), (maxRemainTicks + 19) / 20);
    }

    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @Nullable Player player,
                           @NotNull List<Component> tooltip, @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        // Reads the client-side synced copy, not PLAYER_MARKS, so the text is only as fresh as the
        // last sync.
        ChthollySyncData sync = ChthollySyncData.getClient();
        int activeTargets = sync.elActiveTargets();
        // Converts the synced tenths back to one decimal, for example 123 to 12.3.
        float maxStored = sync.elMaxStoredTenths() / 10.0F;
        if (activeTargets > 0) {
            tooltip.add(Component.m_237110_("modifier.tprt.elegy_of_world_end.tooltip.active",
                    activeTargets, String.format("%.1f", maxStored)));
        } else {
            tooltip.add(Component.m_237115_("modifier.tprt.elegy_of_world_end.tooltip.standby"));
        }
        if (tooltipKey == TooltipKey.SHIFT) {
            // These arguments are literals matching the constants (5 s, 40%, 30%, 100%, 20%, 50%).
            // Changing a constant does not update the tooltip.
            tooltip.add(Component.m_237110_("modifier.tprt.elegy_of_world_end.tooltip.detail_imprint",
                    5, 40));
            tooltip.add(Component.m_237110_("modifier.tprt.elegy_of_world_end.tooltip.detail_resonance",
                    30, 100, 20, 50));
        } else {
            tooltip.add(Component.m_237115_("modifier.tprt.elegy_of_world_end.tooltip.shift_hint"));
        }
    }

    // --- helpers ---

    private static boolean isCrossModSpellOrMagicDamage(DamageSource source) {
        // Null sources never count as magic, so the hit only marks a target when the tool is held
        // in a hand.
        if (source == null) {
            return false;
        }
        // Tests run from strictest to loosest: two vanilla damage-type tags, the source's class
        // name, the message id, then the damage type's registry key. The first match wins.
        if (source.m_269533_(DamageTypeTags.f_268731_) || source.m_269533_(DamageTypeTags.f_268640_)) {
            return true;
        }
        // Catches subclasses of DamageSource from other mods whose class names contain these
        // words.
        String className = source.getClass().getName().toLowerCase(Locale.ROOT);
        if (className.contains("spell") || className.contains("magic")) {
            return true;
        }
        // Plain substring matching, so any message id that merely contains a listed word, such as
        // "ender", counts as magic.
        String msgId = source.m_19385_().toLowerCase(Locale.ROOT);
        if (msgId.contains("spell")
                || msgId.contains("magic")
                || msgId.contains("arcane")
                || msgId.contains("eldritch")
                || msgId.contains("holy")
                || msgId.contains("ender")
                || msgId.contains("evocation")
                || msgId.contains("blood")
                || msgId.contains("nature")
                || msgId.contains("fire_field")
                || msgId.contains("poison_cloud")
                || msgId.contains("dragon_breath")
                || msgId.contains("sonic_boom")
                || msgId.contains("wither_skull")
                || msgId.contains("indirectmagic")
                || msgId.contains("laser")
                || msgId.contains("alchem")
                || msgId.contains("dark_wand")
                || msgId.contains("sakuratinker")) {
            return true;
        }
        // Matches whole mod namespaces or path keywords. A damage type without a registry key
        // yields an empty Optional and returns false.
        return source.m_269150_().m_203543_().map(key -> {
            String ns = key.m_135782_().m_135827_().toLowerCase(Locale.ROOT);
            String path = key.m_135782_().m_135815_().toLowerCase(Locale.ROOT);
            return ns.equals("irons_spellbooks")
                    || ns.equals("ars_nouveau")
                    || ns.equals("goety")
                    || ns.equals("sakuratinker")
                    || path.contains("spell")
                    || path.contains("magic")
                    || path.contains("arcane")
                    || path.contains("eldritch")
                    || path.contains("holy")
                    || path.contains("laser")
                    || path.contains("dark_wand")
                    || path.contains("alchemical");
        }).orElse(false);
    }

    private static boolean isHoldingElegyInHands(Player player) {
        // Checks the main hand and the off hand.
        return hasElegyModifier(player.m_21205_()) || hasElegyModifier(player.m_21206_());
    }

    public static boolean isWearingOrHoldingElegy(Player player) {
        if (isHoldingElegyInHands(player)) {
            return true;
        }
        // With no Curios inventory only the hands count, and those were already checked above.
        Optional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(player).resolve();
        if (inventory.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, ICurioStacksHandler> entry : inventory.get().getCurios().entrySet()) {
            // Any slot type whose identifier contains "cosmetic" is skipped, so a tool in a
            // cosmetic slot gives no effect.
            if (entry.getKey().toLowerCase(Locale.ROOT).contains("cosmetic")) {
                continue;
            }
            IDynamicStackHandler stacks = entry.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (hasElegyModifier(stacks.getStackInSlot(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only initialised modifiable tools qualify, and a broken tool stops counting until it is
     * repaired.
     */
    private static boolean hasElegyModifier(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof IModifiable) || !ToolStack.isInitialized(stack)) {
            return false;
        }
        ToolStack tool = ToolStack.from(stack);
        return !tool.isBroken() && tool.getModifierLevel(ModifierIds.elegy_of_world_end) > 0;
    }

    /**
     * Effects appear at 60% of the target's height and are sent from the server level, so all
     * nearby clients see them.
     */
    private static void spawnMarkImprintParticles(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        double cx = target.m_20185_();
        double cy = target.m_20186_() + target.m_20206_() * 0.6;
        double cz = target.m_20189_();
        serverLevel.m_8767_(ParticleTypes.f_123745_, cx, cy, cz, 12, 0.35, 0.35, 0.35, 0.03);
        serverLevel.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 8, 0.3, 0.3, 0.3, 0.02);
        serverLevel.m_6263_(null, cx, cy, cz, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.25F);
    }

    private static void spawnPulseParticles(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        double cx = target.m_20185_();
        // Pulse effects sit at half height, with a second burst 0.6 blocks higher.
        double cy = target.m_20186_() + target.m_20206_() * 0.5;
        double cz = target.m_20189_();
        serverLevel.m_8767_(ParticleTypes.f_123745_, cx, cy, cz, 8, 0.3, 0.3, 0.3, 0.02);
        serverLevel.m_8767_(ParticleTypes.f_123758_, cx, cy + 0.6, cz, 3, 0.25, 0.15, 0.25, 0.5);
    }

    private static void spawnDetonateEffects(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        double cx = target.m_20185_();
        double cy = target.m_20186_() + target.m_20206_() * 0.5;
        double cz = target.m_20189_();
        // Detonation uses larger particle counts and spreads than the imprint and pulse.
        serverLevel.m_8767_(ParticleTypes.f_123745_, cx, cy, cz, 24, 0.45, 0.45, 0.45, 0.08);
        serverLevel.m_8767_(ParticleTypes.f_123744_, cx, cy, cz, 18, 0.45, 0.45, 0.45, 0.06);
        serverLevel.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 16, 0.4, 0.4, 0.4, 0.06);
        serverLevel.m_6263_(null, cx, cy, cz, SoundEvents.f_11700_, SoundSource.PLAYERS, 1.0F, 1.35F);
    }

    /**
     * Mutable state of one mark. Its counters are changed in place by the damage and tick
     * listeners, so a reference held elsewhere sees the updates.
     */
    private static final class EchoMark {
        final UUID targetUuid;
        int remainingTicks;
        int ticksSinceLastPulse;
        float storedDamage;

        EchoMark(UUID targetUuid, int remainingTicks) {
            this.targetUuid = targetUuid;
            this.remainingTicks = remainingTicks;
        }
    }

    private static final class IssManaBridge {
        /**
         * 按传入值回蓝，并用「最大魔力比例」限制上限。
         */
        static void restoreMana(Player player, float rawManaRestore, float maxRatioCap) {
            // Anything thrown in here is swallowed, so a failure never stops the tick or death
            // handling and the heal still stands.
            try {
                MagicData magicData = MagicData.getPlayerMagicData(player);
                if (magicData == null) {
                    return;
                }
                // Falls back to 100 max mana when the attribute is missing or not positive.
                float maxMana = 100.0F;
                var manaAttr = player.m_21051_(AttributeRegistry.MAX_MANA.get());
                if (manaAttr != null && manaAttr.m_22135_() > 0.0D) {
                    maxMana = (float) manaAttr.m_22135_();
                }
                // With 200 max mana the cap is 70, so a request of 15 stays 15 and 100 becomes 70.
                // The sum is then clamped to the range 0 to max mana.
                float cappedRestore = Math.min(rawManaRestore, maxMana * maxRatioCap);
                float nextMana = Mth.m_14036_(magicData.getMana() + cappedRestore, 0.0F, maxMana);
                magicData.setMana(nextMana);
                if (player instanceof ServerPlayer serverPlayer) {
                    // Sends the new mana value to the owning client.
                    PacketDistributor.sendToPlayer(serverPlayer, new SyncManaPacket(magicData));
                }
            } catch (Throwable ignored) {
            }
        }
    }
}

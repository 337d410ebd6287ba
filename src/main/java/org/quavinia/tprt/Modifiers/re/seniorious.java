/*
 * Adds a two-mode melee modifier whose state lives in the tool's persistent data: azure (the
 * default when no mode is stored) and crimson. Azure hits cut the target's healing, copy a share
 * of its armor as stacking self-buffs, build heartfire, count tuning hits while resting, and
 * switch to crimson once heartfire reaches 256. Crimson hits build a combo on one target and spend
 * a doubling heartfire cost per hit as pure damage; a full combo triggers an area burst, and
 * running dry forces an azure rest. Static weak maps, shared by every tool, carry swing damage
 * from beforeMeleeHit to afterMeleeHit, armor-steal expiries, heal-cut marks and handled deaths.
 * Two static listeners enforce the heal cuts and the expiries.
 */
package org.quavinia.tprt.Modifiers.re;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.common.chtholly.ChthollyCombatHelper;
import org.quavinia.tprt.common.chtholly.ChthollyDataKeys;
import org.quavinia.tprt.hooks.KillingHook;
import org.quavinia.tprt.hooks.TprtHooks;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.behavior.AttributesModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.GeneralInteractionModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InteractionSource;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.IModDataView;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

/**
 * One instance serves every tool that carries the modifier, so per-tool values go through
 * persistent data and cross-tool values go through the static maps.
 */
public class seniorious extends NoLevelsModifier implements
        KillingHook,
        TooltipModifierHook,
        GeneralInteractionModifierHook,
        InventoryTickModifierHook,
        MeleeHitModifierHook,
        AttributesModifierHook {

    /** 心火上限 */
    public static final float HEARTFIRE_MAX = 256.0F;
    /** 单次攻击增长的心火 */
    public static final float HEARTFIRE_PER_HIT = 10.0F;
    /** 击杀增长的心火 */
    public static final float HEARTFIRE_PER_KILL = 20.0F;
    /** 调谐完成奖励的心火 */
    public static final float TUNE_COMPLETE_BONUS = 16.0F;
    /** 汲取层数上限：每层 4% 护甲抄属性 */
    public static final int STEAL_MAX_STACKS = 5;
    /** 汲取持续时间：120 tick。 */
    public static final int STEAL_DURATION = 20 * 6;
    /** 每层汲取抄取目标原始护甲的比例 */
    public static final float STEAL_ARMOR_PERCENT = 0.04F;
    /** 每层汲取的攻击力加成比例 */
    public static final float STEAL_ATTACK_PERCENT = 0.04F;
    /** 品质下限：没有有效目标信息时兜底。 */
    public static final float MIN_QUALITY = 8.0F;
    /** 真伤倍率系数 */
    public static final float TRANSFER_BASE = 0.003F;
    /** 品质指数 */
    public static final double TRANSFER_EXP = 0.75D;
    /** 真伤倍率上限。 */
    public static final float MAX_TRANSFER_RATE = 0.0F;
    /** 连破步进索引上限：2^4=16 */
    public static final int CONSUME_MAX_STEP = 4;
    /** 连段上限 */
    public static final int COMBO_MAX = 10;
    /** 每层连段真伤增益 +18% */
    public static final float COMBO_TRUE_DMG_BONUS = 0.18F;
    /** 每层连段攻速增益 +3% */
    public static final float COMBO_ATK_SPEED_BONUS = 0.03F;
    /** 其他来源治疗减免持续时间 */
    public static final int SEVER_DURATION_TICKS = 100;
    /** 蔚蓝模式下的治疗减免 80%。 */
    public static final float SEVER_HEAL_CUT_AZURE = 0.80F;
    /** 赤焰模式下完全禁疗。 */
    public static final float SEVER_HEAL_CUT_CRIMSON = 1.00F;
    /** 妖精领域的范围、基础燃料与伤害倍率。 */
    public static final float FAIRYLAND_RADIUS = 6.0F;
    /**
     * Added to whatever heartfire remains when the burst fires, so the burst has fuel even when
     * little heartfire is left.
     */
    public static final float FAIRYLAND_BASE_FUEL = 32.0F;
    /**
     * Final factor on the burst's damage, doubling it relative to the single-target transfer
     * formula.
     */
    public static final float FAIRYLAND_MULTIPLIER = 2.0F;
    /** 休息 3 秒。 */
    public static final int REST_DURATION = 20 * 3;
    /** 休息中需要的调谐命中次数。 */
    public static final int TUNE_REQUIRED = 3;
    /** 切换模式的冷却。 */
    public static final int SWITCH_COOLDOWN = 20;

    /**
     * Mode values stored under SN_MODE; getMode reads an empty string as azure.
     */
    public static final String MODE_AZURE = "azure";
    public static final String MODE_CRIMSON = "crimson";

    // 固定 UUID，用于精确移除属性修饰。
    private static final UUID TARGET_ARMOR_UUID = UUID.fromString("7a2e41b8-9c14-4d63-8f52-1b9c4e7a2d10");
    private static final UUID SELF_ARMOR_UUID = UUID.fromString("7a2e41b8-9c14-4d63-8f52-1b9c4e7a2d11");
    private static final UUID SELF_DAMAGE_UUID = UUID.fromString("7a2e41b8-9c14-4d63-8f52-1b9c4e7a2d12");
    private static final UUID CRIMSON_SPEED_UUID = UUID.fromString("7a2e41b8-9c14-4d63-8f52-1b9c4e7a2d13");

    // 服务端瞬时缓存：攻击前记录伤害，after hit 时读取并消费。
    private static final Map<ToolAttackContext, Float> SWING_DAMAGES = Collections.synchronizedMap(new WeakHashMap<>());
    // 到期时间表：只保存实体和到期 tick，不持有 ItemStack。
    private static final Map<LivingEntity, Long> STOLEN_TARGETS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Maps an entity to its active heal cut. onLivingHeal scales heal events by it, and
     * onServerTick pulls health back down when it rises above the mark's allowed ceiling without
     * an event.
     */
    private static final Map<LivingEntity, SeverMark> SEVERED_TARGETS = Collections.synchronizedMap(new WeakHashMap<>());
    // 用 death event 保证击杀心火只结算一次。
    private static final Map<LivingDeathEvent, Boolean> PROCESSED_DEATHS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Counts END-phase server ticks so the armor-expiry sweep runs on every tenth tick;
     * clearServerState resets it.
     */
    private static int serverTickCounter = 0;

    static {
        // HIGHEST priority applies the heal cut before listeners at lower priority see the heal
        // amount.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingHealEvent.class, seniorious::onLivingHeal);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, seniorious::onServerTick);
    }

    /**
     * Empties the four static maps and resets the tick counter; it does not remove attribute
     * modifiers that are already on entities.
     */
    public static void clearServerState() {
        SWING_DAMAGES.clear();
        STOLEN_TARGETS.clear();
        SEVERED_TARGETS.clear();
        PROCESSED_DEATHS.clear();
        serverTickCounter = 0;
    }

    @Override
    public int getPriority() {
        // Fixed priority value that orders this modifier's hooks among the other modifiers on the
        // same tool.
        return 500;
    }

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        // Each hook listed here routes to the matching interface method of this class; a method
        // whose hook is not listed is never called through it.
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this,
                TprtHooks.KILLING_HOOK,
                ModifierHooks.TOOLTIP,
                ModifierHooks.GENERAL_INTERACT,
                ModifierHooks.INVENTORY_TICK,
                ModifierHooks.MELEE_HIT,
                ModifierHooks.ATTRIBUTES
        );
    }

    /**
     * Runs on the server only and ignores heals of zero or less; a mark that has expired is
     * dropped here when its target next heals.
     */
    private static void onLivingHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0.0F) return;
        SeverMark mark = SEVERED_TARGETS.get(entity);
        if (mark == null) return;
        if (entity.m_9236_().m_46467_() >= mark.until) {
            SEVERED_TARGETS.remove(entity);
            return;
        }
        // 削减率满额时直接禁疗，否则按比例削减治疗量。
        if (mark.reduction >= 1.0F) {
            event.setCanceled(true);
        } else {
            event.setAmount(event.getAmount() * (1.0F - mark.reduction));
        }
        // Raises the ceiling by exactly the healing that will land, so the tick sweep treats only
        // further, event-less gains as direct healing. Example: health 10, heal 5 under the 0.8
        // azure cut becomes 1, and the ceiling becomes 11.
        mark.allowedHealth = entity.m_21223_() + (event.isCanceled() ? 0.0F : event.getAmount());
    }

    /**
     * Knockback always passes through unchanged; the hook only records the swing's damage on the
     * server and, in crimson mode, resets the target's invulnerability frames before the hit
     * lands.
     */
    @Override
    public float beforeMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull ToolAttackContext context, float damage, float baseKnockback, float knockback) {
        if (!canModified(tool)) return knockback;
        LivingEntity attacker = context.getAttacker();
        if (!attacker.m_9236_().f_46443_) {
            SWING_DAMAGES.put(context, damage);
        }
        // The helper's resolved entity takes precedence, and the context's living target is the
        // fallback when the helper finds none.
        LivingEntity target = ChthollyCombatHelper.resolveLivingTarget(context.getTarget());
        if (target == null) target = context.getLivingTarget();
        // 赤焰模式下重置目标无敌帧，保证每次攻击都能命中。
        if (isCrimson(tool) && target != null) {
            ChthollyCombatHelper.resetInvulnerableFrames(target);
        }
        return knockback;
    }

    /**
     * A missed swing drops its recorded damage so the entry cannot be mistaken for a later hit's
     * value.
     */
    @Override
    public void failedMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull ToolAttackContext context, float damageNotDealt) {
        SWING_DAMAGES.remove(context);
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                              @NotNull ToolAttackContext context, float damageDealt) {
        // Removes the record before the melee-tag check, so the entry is consumed on every hit
        // even when the rest of the method returns early.
        Float recorded = SWING_DAMAGES.remove(context);
        if (!canModified(tool)) return;
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = ChthollyCombatHelper.resolveLivingTarget(context.getTarget());
        if (target == null) target = context.getLivingTarget();
        // Client calls and hits with no living target change nothing.
        if (attacker.m_9236_().f_46443_ || target == null) {
            return;
        }
        long now = attacker.m_9236_().m_46467_();
        // Azure order matters: the heal cut and armor steal come first, then heartfire and tuning
        // (which can add a 16 bonus), and the crimson check runs last so a bonus that reaches 256
        // switches mode on the same hit.
        if (isAzure(tool)) {
            if (target.m_6084_()) applySeverMark(target, now + SEVER_DURATION_TICKS, SEVER_HEAL_CUT_AZURE);
            steal(tool, target, now);
            addHeartfire(tool, HEARTFIRE_PER_HIT);
            progressTuning(tool, attacker, now);
            checkAutoEnterCrimson(tool, attacker);
            return;
        }

        // Crimson always applies a full heal cut, then stops if the hit already left the target
        // dying, so a killing blow spends no heartfire and adds no combo.
        if (target.m_6084_()) applySeverMark(target, now + SEVER_DURATION_TICKS, SEVER_HEAL_CUT_CRIMSON);
        if (target.m_21224_()) return;

        ModDataNBT persistentData = tool.getPersistentData();
        // The combo continues only while the stored entity id matches this target. Otherwise it
        // restarts at 1 and the cost step resets to 0. Example: a third consecutive hit on the
        // same entity gives combo 3.
        boolean sameTarget = persistentData.getInt(ChthollyDataKeys.SN_COMBO_TARGET_ID) == target.m_19879_();
        int combo = sameTarget ? Math.min(COMBO_MAX, persistentData.getInt(ChthollyDataKeys.SN_COMBO) + 1) : 1;
        if (!sameTarget) persistentData.putInt(ChthollyDataKeys.SN_CONSUME_STEP, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO, combo);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO_TARGET_ID, target.m_19879_());

        // The cost is read before the step advances, so successive hits on one target cost 1, 2,
        // 4, 8, then 16 for every further hit.
        int consume = currentConsume(tool);
        persistentData.putInt(ChthollyDataKeys.SN_CONSUME_STEP, Math.min(CONSUME_MAX_STEP,
                persistentData.getInt(ChthollyDataKeys.SN_CONSUME_STEP) + 1));
        float heartfireBefore = persistentData.getFloat(ChthollyDataKeys.SN_HEARTFIRE);
        // The spend never exceeds the heartfire available. Example: 5 heartfire against a cost of
        // 8 spends 5.
        float realConsume = Math.min(heartfireBefore, consume);
        addHeartfire(tool, -realConsume);

        // The damage recorded before the hit is preferred; without it, the larger of the damage
        // dealt and the tool's attack power is used.
        float swingDamage = recorded != null ? recorded : Math.max(damageDealt, getToolAttackPower(tool, attacker));
        float rate = transferRate(tool);
        // Example: swing 10, spend 4, rate 0.0143 (quality 8), combo 3 with factor 1.54 gives
        // about 0.88 pure damage.
        float trueDamage = swingDamage * realConsume * rate * (1.0F + combo * COMBO_TRUE_DMG_BONUS);
        if (trueDamage > 0.0F) {
            ChthollyCombatHelper.dealPureDamage(attacker, target, trueDamage);
            SeverMark mark = SEVERED_TARGETS.get(target);
            // Lowers the heal-cut ceiling to the post-damage health; otherwise the sweep would let
            // the target regenerate back up to its pre-hit health unchecked.
            if (mark != null) mark.allowedHealth = target.m_21223_();
        }

        // The burst needs combo 10 and enough heartfire for the full cost, and it wins when
        // heartfire exactly equals the cost. Below combo 10, heartfire at or under the cost forces
        // an azure rest.
        if (combo >= COMBO_MAX && heartfireBefore >= consume) {
            triggerFairylandGate(tool, attacker, target, now);
        } else if (heartfireBefore <= consume) {
            enterAzureRest(tool, attacker, now);
        }
    }

    @Override
    public void onKillLivingTarget(IToolStackView tool, LivingDeathEvent event, LivingEntity attacker, LivingEntity target, int level) {
        // Skips tools without the melee tag, client-side deaths and cancelled death events.
        if (!canModified(tool) || target.m_9236_().f_46443_ || event.isCanceled()) return;
        // 只结算击杀者本人造成的击杀。
        if (event.getSource().m_7639_() != attacker) return;
        // 优先读取击杀者当前主手工具。
        ToolStack activeWeapon = Modifier.getHeldTool(attacker, InteractionHand.MAIN_HAND);
        // The attacker's main-hand tool is used when it carries this modifier; otherwise the tool
        // passed by the hook is used.
        IToolStackView targetTool = activeWeapon != null && activeWeapon.getModifierLevel(this) > 0 ? activeWeapon : tool;
        if (targetTool == null || !canModified(targetTool) || targetTool.getModifierLevel(this) <= 0) return;
        // put returns the earlier value for an event already seen, so a death grants heartfire
        // once even when the hook fires for several tools.
        if (PROCESSED_DEATHS.put(event, Boolean.TRUE) != null) return;

        AttributeInstance targetArmor = target.m_21051_(Attributes.f_22284_);
        // A target still carrying the stolen-armor modifier doubles the kill reward from 20 to 40.
        boolean wasStolen = targetArmor != null && targetArmor.m_22111_(TARGET_ARMOR_UUID) != null;
        float gain = wasStolen ? HEARTFIRE_PER_KILL * 2.0F : HEARTFIRE_PER_KILL;
        addHeartfire(targetTool, gain);
        // 赤焰期击杀重置连破步进，蔚蓝期检查是否自动进入赤焰。
        if (isCrimson(targetTool)) {
            targetTool.getPersistentData().putInt(ChthollyDataKeys.SN_CONSUME_STEP, 0);
        } else {
            checkAutoEnterCrimson(targetTool, attacker);
        }
    }

    /**
     * Self-buffs apply only in the main hand. Example: armor snapshot 20 with 3 stacks gives +2.4
     * armor and +12% total attack damage, and a crimson combo of 10 gives +30% attack speed.
     */
    @Override
    public void addAttributes(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull EquipmentSlot slot, @NotNull BiConsumer<Attribute, AttributeModifier> consumer) {
        if (slot != EquipmentSlot.MAINHAND || !canModified(tool)) return;
        IModDataView persistentData = tool.getPersistentData();

        int stacks = persistentData.getInt(ChthollyDataKeys.SN_STEAL_STACKS);
        if (stacks > 0) {
            float stolenArmor = persistentData.getFloat(ChthollyDataKeys.SN_STEAL_TARGET_ARMOR) * STEAL_ARMOR_PERCENT * stacks;
            if (stolenArmor > 0.0F) {
                consumer.accept(Attributes.f_22284_, new AttributeModifier(SELF_ARMOR_UUID, "seniorious.tune_armor", stolenArmor, AttributeModifier.Operation.ADDITION));
            }
            consumer.accept(Attributes.f_22281_, new AttributeModifier(SELF_DAMAGE_UUID, "seniorious.tune_damage", STEAL_ATTACK_PERCENT * stacks, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        if (isCrimson(tool)) {
            int combo = persistentData.getInt(ChthollyDataKeys.SN_COMBO);
            if (combo > 0) {
                consumer.accept(Attributes.f_22283_, new AttributeModifier(CRIMSON_SPEED_UUID, "seniorious.crimson_speed", COMBO_ATK_SPEED_BONUS * combo, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /**
     * On the server, this clears each tool timer once ChthollyDataKeys reports it inactive. The
     * steal timer's expiry zeroes the stacks, which removes the self-buffs from addAttributes.
     */
    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull Level world, @NotNull LivingEntity holder,
                                int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (world.f_46443_ || !canModified(tool)) return;
        long now = world.m_46467_();
        ModDataNBT persistentData = tool.getPersistentData();
        long stealUntil = ChthollyDataKeys.getLong(persistentData, ChthollyDataKeys.SN_STEAL_UNTIL);
        if (stealUntil > 0L && !ChthollyDataKeys.isTimerActive(now, stealUntil, STEAL_DURATION)) {
            persistentData.remove(ChthollyDataKeys.SN_STEAL_UNTIL);
            persistentData.putInt(ChthollyDataKeys.SN_STEAL_STACKS, 0);
        }
        long restUntil = ChthollyDataKeys.getLong(persistentData, ChthollyDataKeys.SN_REST_UNTIL);
        if (restUntil > 0L && !ChthollyDataKeys.isTimerActive(now, restUntil, REST_DURATION)) {
            clearRest(persistentData);
        }
        long switchUntil = ChthollyDataKeys.getLong(persistentData, ChthollyDataKeys.SN_SWITCH_UNTIL);
        if (switchUntil > 0L && !ChthollyDataKeys.isTimerActive(now, switchUntil, SWITCH_COOLDOWN)) {
            persistentData.remove(ChthollyDataKeys.SN_SWITCH_UNTIL);
        }
    }

    /**
     * Runs only on the END phase of each server tick; heal-cut enforcement runs every tick, while
     * armor expiry runs every tenth.
     */
    private static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        serverTickCounter++;

        // 每 tick 收回绕过治疗事件直接改血量的回复。
        if (!SEVERED_TARGETS.isEmpty()) {
            synchronized (SEVERED_TARGETS) {
                var it = SEVERED_TARGETS.entrySet().iterator();
                while (it.hasNext()) {
                    var entry = it.next();
                    LivingEntity target = entry.getKey();
                    SeverMark mark = entry.getValue();
                    // Marks on dead, removed or expired targets are dropped without further
                    // changes.
                    if (target == null || !target.m_6084_() || target.m_213877_() || target.m_9236_().m_46467_() >= mark.until) {
                        it.remove();
                        continue;
                    }
                    float currentHp = target.m_21223_();
                    // A 0.05 tolerance ignores rounding noise. Example: ceiling 10, health 15, cut
                    // 0.8 gives a direct heal of 5, keeps 1, and sets health to 11.
                    if (currentHp > mark.allowedHealth + 0.05F) {
                        float directHeal = currentHp - mark.allowedHealth;
                        float keptHeal = mark.reduction >= 1.0F ? 0.0F : directHeal * (1.0F - mark.reduction);
                        // The floor is the ceiling clamped between 0.01 and 1, so a ceiling near
                        // zero sets health to 0.01 rather than 0 and the clawback cannot kill the
                        // target.
                        float floorHp = Math.min(1.0F, Math.max(0.01F, mark.allowedHealth));
                        float clampedHp = Math.max(floorHp, mark.allowedHealth + keptHeal);
                        target.m_21153_(clampedHp);
                        mark.allowedHealth = clampedHp;
                    } else {
                        // When health stays at or below the ceiling, the ceiling follows it down,
                        // so damage from any source lowers what the target may regain.
                        mark.allowedHealth = currentHp;
                    }
                }
            }
        }

        // 每 10 tick 检查一次被夺护甲是否到期。
        if (serverTickCounter % 10 != 0) return;
        if (!STOLEN_TARGETS.isEmpty()) {
            synchronized (STOLEN_TARGETS) {
                var it = STOLEN_TARGETS.entrySet().iterator();
                while (it.hasNext()) {
                    var entry = it.next();
                    LivingEntity target = entry.getKey();
                    // A gone or dead entity leaves the schedule without its armor modifier being
                    // removed.
                    if (target == null || !target.m_6084_() || target.m_213877_()) {
                        it.remove();
                        continue;
                    }
                    // Once the expiry tick passes, the negative armor modifier is removed by its
                    // fixed UUID before the entry is dropped.
                    if (target.m_9236_().m_46467_() >= entry.getValue()) {
                        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
                        if (armor != null) armor.m_22120_(TARGET_ARMOR_UUID);
                        it.remove();
                    }
                }
            }
        }
    }

    // ==================== Interaction & tooltip ====================

    @NotNull
    @Override
    public InteractionResult onToolUse(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                       @NotNull Player player, @NotNull InteractionHand hand,
                                       @NotNull InteractionSource source) {
        // Only an unbroken melee-tagged tool reacts, and only to a right-click.
        if (source != InteractionSource.RIGHT_CLICK || tool.isBroken() || !canModified(tool)) {
            return InteractionResult.PASS;
        }
        // 只在 Shift + 右键时切换赤/蔚模式。
        if (!player.m_6144_()) {
            return InteractionResult.PASS;
        }
        Level level = player.m_9236_();
        long now = level.m_46467_();
        // Each blocked case still returns the sided success result and sends a remaining-seconds
        // message from the server.
        if (isRestActive(tool, now)) {
            if (!level.f_46443_) {
                int remain = ChthollyDataKeys.getRemainingSeconds(now,
                        ChthollyDataKeys.getLong(tool.getPersistentData(), ChthollyDataKeys.SN_REST_UNTIL),
                        REST_DURATION);
                player.m_5661_(Component.m_237110_("message.tprt.seniorious.rest_locked", remain), true);
            }
            // This returns success on the client and consume on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (isSwitchOnCooldown(tool, now)) {
            if (!level.f_46443_) {
                int remain = ChthollyDataKeys.getRemainingSeconds(now,
                        ChthollyDataKeys.getLong(tool.getPersistentData(), ChthollyDataKeys.SN_SWITCH_UNTIL),
                        SWITCH_COOLDOWN);
                player.m_5661_(Component.m_237110_("message.tprt.seniorious.switch_cd", remain), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Only the switch into crimson needs heartfire; switching from crimson back to azure has
        // no such check.
        if (isAzure(tool) && tool.getPersistentData().getFloat(ChthollyDataKeys.SN_HEARTFIRE) <= 0.0F) {
            if (!level.f_46443_) {
                // 心火为零时不能切换到赤焰，只给出提示。
                player.m_5661_(Component.m_237115_("message.tprt.seniorious.no_heartfire"), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_) {
            switchMode(tool, player, now);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * With no player, the time is 0, and the rest and cooldown lines are left out.
     */
    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                           @Nullable Player player, @NotNull List<Component> tooltip,
                           @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        if (!canModified(tool)) return;
        IModDataView persistentData = tool.getPersistentData();
        long now = player != null ? player.m_9236_().m_46467_() : 0L;
        tooltip.add(Component.m_237115_(isCrimson(tool) ? "tooltip.tprt.seniorious.mode_crimson" : "tooltip.tprt.seniorious.mode_azure"));
        tooltip.add(Component.m_237110_("tooltip.tprt.seniorious.heartfire",
                (int) persistentData.getFloat(ChthollyDataKeys.SN_HEARTFIRE),
                (int) HEARTFIRE_MAX));

        // Quality is shown only after a steal has stored it. Example: quality 8 shows a rate of
        // 1.43.
        float quality = persistentData.getFloat(ChthollyDataKeys.SN_STEAL_QUALITY);
        if (quality > 0.0F) {
            tooltip.add(Component.m_237110_("tooltip.tprt.seniorious.rate",
                    String.format("%.2f", transferRate(tool) * 100.0F),
                    String.format("%.0f", quality)));
        }
        // Shows the cost of the next crimson hit and the current combo against its cap of 10.
        if (isCrimson(tool)) {
            tooltip.add(Component.m_237110_("tooltip.tprt.seniorious.crimson_status",
                    currentConsume(tool),
                    persistentData.getInt(ChthollyDataKeys.SN_COMBO),
                    COMBO_MAX));
        }
        if (now > 0L && isRestActive(tool, now)) {
            int restSec = ChthollyDataKeys.getRemainingSeconds(now,
                    ChthollyDataKeys.getLong(persistentData, ChthollyDataKeys.SN_REST_UNTIL),
                    REST_DURATION);
            tooltip.add(Component.m_237110_("tooltip.tprt.seniorious.rest",
                    restSec,
                    persistentData.getInt(ChthollyDataKeys.SN_TUNE_COUNT),
                    TUNE_REQUIRED));
        }
        if (now > 0L && isSwitchOnCooldown(tool, now)) {
            int cdSec = ChthollyDataKeys.getRemainingSeconds(now,
                    ChthollyDataKeys.getLong(persistentData, ChthollyDataKeys.SN_SWITCH_UNTIL),
                    SWITCH_COOLDOWN);
            tooltip.add(Component.m_237110_("tooltip.tprt.seniorious.switch_cd", cdSec));
        }
    }

    // ==================== Core logic ====================

    private static void applySeverMark(LivingEntity target, long until, float reduction) {
        // The stronger cut carries over only while the previous mark is still active, and the
        // later expiry always wins. The ceiling resets to current health. Example: an active 1.0
        // crimson cut stays at 1.0 after an azure hit.
        SeverMark prev = SEVERED_TARGETS.get(target);
        float bestReduction = prev != null && target.m_9236_().m_46467_() < prev.until ? Math.max(prev.reduction, reduction) : reduction;
        long bestUntil = prev != null ? Math.max(prev.until, until) : until;
        SEVERED_TARGETS.put(target, new SeverMark(bestUntil, bestReduction, target.m_21223_()));
    }

    /**
     * Stacks climb by one per hit up to 5 while the steal timer runs, and restart at 1 once it has
     * lapsed.
     */
    private static void steal(IToolStackView tool, LivingEntity target, long now) {
        ModDataNBT persistentData = tool.getPersistentData();
        boolean stillActive = ChthollyDataKeys.isTimerActive(now,
                ChthollyDataKeys.getLong(persistentData, ChthollyDataKeys.SN_STEAL_UNTIL),
                STEAL_DURATION);
        int stacks = stillActive ? Math.min(STEAL_MAX_STACKS, persistentData.getInt(ChthollyDataKeys.SN_STEAL_STACKS) + 1) : 1;

        AttributeInstance targetArmorAttr = target.m_21051_(Attributes.f_22284_);
        float baseArmor;
        if (targetArmorAttr != null) {
            // The target's earlier stolen-armor modifier is removed before reading armor, so each
            // hit measures the unreduced value and the reduction does not compound.
            targetArmorAttr.m_22120_(TARGET_ARMOR_UUID);
            baseArmor = Math.max(0.0F, (float) targetArmorAttr.m_22135_());
        } else {
            baseArmor = Math.max(0.0F, target.m_21230_());
        }
        AttributeInstance targetToughnessAttr = target.m_21051_(Attributes.f_22285_);
        float baseToughness = targetToughnessAttr != null ? Math.max(0.0F, (float) targetToughnessAttr.m_22135_()) : 0.0F;
        AttributeInstance targetAtkAttr = target.m_21051_(Attributes.f_22281_);
        float baseAttack = targetAtkAttr != null ? Math.max(0.0F, (float) targetAtkAttr.m_22135_()) : 0.0F;
        // Max health above 20 adds 0.05 per point, capped at 200. Example: a target with 300 max
        // health, 10 armor, 4 toughness and 15 attack has quality 10 + 6 + 15 + 14 = 45.
        float hpFactor = Math.min(200.0F, Math.max(0.0F, target.m_21233_() - 20.0F) * 0.05F);
        float quality = Math.max(MIN_QUALITY, baseArmor + baseToughness * 1.5F + baseAttack + hpFactor);

        // 汲取持续期间保留较大的护甲快照与品质。
        float savedArmor = stillActive
                ? Math.max(persistentData.getFloat(ChthollyDataKeys.SN_STEAL_TARGET_ARMOR), baseArmor)
                : baseArmor;
        float savedQuality = stillActive
                ? Math.max(persistentData.getFloat(ChthollyDataKeys.SN_STEAL_QUALITY), quality)
                : quality;
        persistentData.putInt(ChthollyDataKeys.SN_STEAL_STACKS, stacks);
        ChthollyDataKeys.putLong(persistentData, ChthollyDataKeys.SN_STEAL_UNTIL, now + STEAL_DURATION);
        persistentData.putFloat(ChthollyDataKeys.SN_STEAL_TARGET_ARMOR, savedArmor);
        persistentData.putFloat(ChthollyDataKeys.SN_STEAL_QUALITY, savedQuality);
        // 刷新目标身上的破盾修饰并记录到期时间。
        if (target.m_6084_() && targetArmorAttr != null && baseArmor > 0.0F) {
            // The reduction uses this target's own armor, not the saved snapshot. Example: armor
            // 20 with 3 stacks applies -2.4. The expiry is scheduled for the server tick sweep.
            targetArmorAttr.m_22118_(new AttributeModifier(TARGET_ARMOR_UUID, "stolen_by_seniorious", -baseArmor * STEAL_ARMOR_PERCENT * stacks, AttributeModifier.Operation.ADDITION));
            STOLEN_TARGETS.put(target, now + STEAL_DURATION);
        }
    }

    /**
     * The rate is 0.003 × quality^0.75, with quality falling back to 8 when none is stored.
     * Example: quality 8 gives 0.0143, and quality 45 gives about 0.052.
     */
    private static float transferRate(IToolStackView tool) {
        float quality = tool.getPersistentData().getFloat(ChthollyDataKeys.SN_STEAL_QUALITY);
        if (quality <= 0.0F) quality = MIN_QUALITY;
        return TRANSFER_BASE * (float) Math.pow(quality, TRANSFER_EXP);
    }

    /**
     * Maps steps 0 through 4 to costs 1, 2, 4, 8 and 16.
     */
    private static int currentConsume(IToolStackView tool) {
        int step = Math.min(tool.getPersistentData().getInt(ChthollyDataKeys.SN_CONSUME_STEP), CONSUME_MAX_STEP);
        return 1 << step;
    }

    /**
     * Clamps heartfire to the range 0 to 256 after every gain or spend.
     */
    private static void addHeartfire(IToolStackView tool, float delta) {
        ModDataNBT persistentData = tool.getPersistentData();
        float next = Math.max(0.0F, Math.min(HEARTFIRE_MAX, persistentData.getFloat(ChthollyDataKeys.SN_HEARTFIRE) + delta));
        persistentData.putFloat(ChthollyDataKeys.SN_HEARTFIRE, next);
    }

    /**
     * Acts only when heartfire is full. It clears any rest and starts crimson with a fresh step,
     * combo and target id, so the first crimson hit opens a new combo.
     */
    private static void checkAutoEnterCrimson(IToolStackView tool, LivingEntity attacker) {
        ModDataNBT persistentData = tool.getPersistentData();
        if (persistentData.getFloat(ChthollyDataKeys.SN_HEARTFIRE) < HEARTFIRE_MAX) return;
        clearRest(persistentData);
        persistentData.putString(ChthollyDataKeys.SN_MODE, MODE_CRIMSON);
        persistentData.putInt(ChthollyDataKeys.SN_CONSUME_STEP, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO_TARGET_ID, 0);
        Level level = attacker.m_9236_();
        level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.75F, 1.35F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_276452_, attacker.m_20185_(), attacker.m_20186_() + 1.1D, attacker.m_20189_(), 22, 0.5D, 0.6D, 0.5D, 0.06D);
            serverLevel.m_8767_(ParticleTypes.f_123744_, attacker.m_20185_(), attacker.m_20186_() + 1.0D, attacker.m_20189_(), 14, 0.4D, 0.5D, 0.4D, 0.04D);
        }
        if (attacker instanceof Player player) {
            player.m_5661_(Component.m_237115_("message.tprt.seniorious.auto_crimson"), true);
        }
    }

    /**
     * Takes the larger of the tool's attack stat and its attribute damage. When neither is
     * positive, it falls back to the attacker's attack attribute, or 10 if that is missing, and
     * the result is never below 1.
     */
    private static float getToolAttackPower(IToolStackView tool, LivingEntity attacker) {
        float toolStat = tool.getStats().get(ToolStats.ATTACK_DAMAGE);
        float attrDamage = ToolAttackUtil.getAttributeAttackDamage(tool, attacker, EquipmentSlot.MAINHAND);
        float result = Math.max(toolStat, attrDamage);
        if (result <= 0.0F) {
            AttributeInstance selfAtkAttr = attacker.m_21051_(Attributes.f_22281_);
            result = selfAtkAttr != null ? (float) selfAtkAttr.m_22135_() : 10.0F;
        }
        return Math.max(1.0F, result);
    }

    // 妖精领域：消耗全部心火，对范围内敌人造成真伤并锁疗，随后回到蔚蓝期休息。
    private static void triggerFairylandGate(IToolStackView tool, LivingEntity attacker, @Nullable LivingEntity target, long now) {
        ModDataNBT persistentData = tool.getPersistentData();
        float remaining = Math.max(0.0F, persistentData.getFloat(ChthollyDataKeys.SN_HEARTFIRE));
        float fuel = FAIRYLAND_BASE_FUEL + remaining;
        float attackPower = getToolAttackPower(tool, attacker);
        // Example: attack power 10 with 100 heartfire remaining gives fuel 132, and at rate 0.0143
        // the damage is about 37.7 to each entity caught.
        float damage = attackPower * fuel * transferRate(tool) * FAIRYLAND_MULTIPLIER;

        // Searches a 6-block inflation of the target's bounding box, or of the attacker's when no
        // target is given.
        AABB searchBox = target != null ? target.m_20191_().m_82400_(FAIRYLAND_RADIUS) : attacker.m_20191_().m_82400_(FAIRYLAND_RADIUS);
        // Entities are gathered before the state reset, and only those the helper accepts as
        // hostile to the attacker are kept.
        List<LivingEntity> targets = attacker.m_9236_().m_6443_(LivingEntity.class, searchBox, e -> ChthollyCombatHelper.isValidHostileTarget(attacker, e));

        // The tool returns to azure with no heartfire, a fresh rest and tuning count, and a full
        // 5-stack steal on a new timer, keeping the previous armor snapshot for the self-armor
        // buff.
        persistentData.putFloat(ChthollyDataKeys.SN_HEARTFIRE, 0.0F);
        persistentData.putString(ChthollyDataKeys.SN_MODE, MODE_AZURE);
        persistentData.putInt(ChthollyDataKeys.SN_CONSUME_STEP, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO_TARGET_ID, 0);
        persistentData.putInt(ChthollyDataKeys.SN_STEAL_STACKS, STEAL_MAX_STACKS);
        ChthollyDataKeys.putLong(persistentData, ChthollyDataKeys.SN_STEAL_UNTIL, now + STEAL_DURATION);
        ChthollyDataKeys.putLong(persistentData, ChthollyDataKeys.SN_REST_UNTIL, now + REST_DURATION);
        persistentData.putInt(ChthollyDataKeys.SN_TUNE_COUNT, 0);

        for (LivingEntity entity : targets) {
            // 领域锁疗 10 秒。
            applySeverMark(entity, now + SEVER_DURATION_TICKS * 2L, SEVER_HEAL_CUT_CRIMSON);
            // Every entity takes the same damage; the ceiling is then lowered to its new health,
            // so the burst damage stays locked in.
            ChthollyCombatHelper.dealPureDamage(attacker, entity, damage);
            SeverMark mark = SEVERED_TARGETS.get(entity);
            if (mark != null) mark.allowedHealth = entity.m_21223_();
        }
        Level level = attacker.m_9236_();
        level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                SoundEvents.f_12521_, SoundSource.PLAYERS, 0.85F, 1.25F);
        level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0F, 1.15F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, attacker.m_20185_(), attacker.m_20186_() + 1.1D, attacker.m_20189_(), 42, 1.8D, 0.8D, 1.8D, 0.10D);
            serverLevel.m_8767_(ParticleTypes.f_276452_, attacker.m_20185_(), attacker.m_20186_() + 1.3D, attacker.m_20189_(), 28, 1.8D, 0.8D, 1.8D, 0.06D);
            if (target != null && target != attacker) {
                serverLevel.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + 1.1D, target.m_20189_(), 32, 1.5D, 0.8D, 1.5D, 0.08D);
                serverLevel.m_8767_(ParticleTypes.f_276452_, target.m_20185_(), target.m_20186_() + 1.3D, target.m_20189_(), 24, 1.5D, 0.8D, 1.5D, 0.06D);
            }
        }
        if (attacker instanceof Player player) {
            player.m_5661_(Component.m_237110_("message.tprt.seniorious.fairyland", (int) remaining), true);
        }
    }

    /**
     * Counts hits only during a rest; the third hit ends the rest early and grants 16 heartfire.
     */
    private static void progressTuning(IToolStackView tool, LivingEntity attacker, long now) {
        if (!isRestActive(tool, now)) return;
        ModDataNBT persistentData = tool.getPersistentData();
        int count = persistentData.getInt(ChthollyDataKeys.SN_TUNE_COUNT) + 1;
        if (count >= TUNE_REQUIRED) {
            clearRest(persistentData);
            addHeartfire(tool, TUNE_COMPLETE_BONUS);
            Level level = attacker.m_9236_();
            level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.35F);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123810_, attacker.m_20185_(), attacker.m_20186_() + 1.0D, attacker.m_20189_(), 14, 0.4D, 0.5D, 0.4D, 0.04D);
            }
            if (attacker instanceof Player player) {
                player.m_5661_(Component.m_237110_("message.tprt.seniorious.tuned", (int) TUNE_COMPLETE_BONUS), true);
            }
            return;
        }
        persistentData.putInt(ChthollyDataKeys.SN_TUNE_COUNT, count);
    }

    /**
     * Forces azure and starts a 60-tick rest that also blocks mode switching. Heartfire is kept,
     * and step and combo are zeroed.
     */
    private static void enterAzureRest(IToolStackView tool, LivingEntity attacker, long now) {
        ModDataNBT persistentData = tool.getPersistentData();
        persistentData.putString(ChthollyDataKeys.SN_MODE, MODE_AZURE);
        ChthollyDataKeys.putLong(persistentData, ChthollyDataKeys.SN_REST_UNTIL, now + REST_DURATION);
        persistentData.putInt(ChthollyDataKeys.SN_TUNE_COUNT, 0);
        persistentData.putInt(ChthollyDataKeys.SN_CONSUME_STEP, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO, 0);
        attacker.m_9236_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 0.95F);
        if (attacker instanceof Player player) {
            player.m_5661_(Component.m_237115_("message.tprt.seniorious.exhausted"), true);
        }
    }

    /**
     * Toggles the mode, starts a 20-tick switch cooldown, and zeroes step, combo and target id in
     * both directions.
     */
    private static void switchMode(IToolStackView tool, Player user, long now) {
        ModDataNBT persistentData = tool.getPersistentData();
        boolean toCrimson = isAzure(tool);
        persistentData.putString(ChthollyDataKeys.SN_MODE, toCrimson ? MODE_CRIMSON : MODE_AZURE);
        ChthollyDataKeys.putLong(persistentData, ChthollyDataKeys.SN_SWITCH_UNTIL, now + SWITCH_COOLDOWN);
        persistentData.putInt(ChthollyDataKeys.SN_CONSUME_STEP, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO, 0);
        persistentData.putInt(ChthollyDataKeys.SN_COMBO_TARGET_ID, 0);

        Level level = user.m_9236_();
        if (toCrimson) {
            level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 0.65F, 1.3F);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_276452_, user.m_20185_(), user.m_20186_() + 1.1D, user.m_20189_(), 16, 0.45D, 0.5D, 0.45D, 0.05D);
                serverLevel.m_8767_(ParticleTypes.f_123744_, user.m_20185_(), user.m_20186_() + 1.0D, user.m_20189_(), 10, 0.35D, 0.4D, 0.35D, 0.03D);
            }
            user.m_5661_(Component.m_237115_("message.tprt.seniorious.to_crimson"), true);
        } else {
            level.m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 1.2F);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123810_, user.m_20185_(), user.m_20186_() + 1.1D, user.m_20189_(), 16, 0.45D, 0.5D, 0.45D, 0.03D);
            }
            user.m_5661_(Component.m_237115_("message.tprt.seniorious.to_azure"), true);
        }
    }

    /**
     * Removing the rest key makes isRestActive false, which also stops progressTuning from
     * counting hits.
     */
    private static void clearRest(ModDataNBT persistentData) {
        persistentData.remove(ChthollyDataKeys.SN_REST_UNTIL);
        persistentData.putInt(ChthollyDataKeys.SN_TUNE_COUNT, 0);
    }

    private static boolean isRestActive(IToolStackView tool, long now) {
        return ChthollyDataKeys.isTimerActive(now,
                ChthollyDataKeys.getLong(tool.getPersistentData(), ChthollyDataKeys.SN_REST_UNTIL),
                REST_DURATION);
    }

    private static boolean isSwitchOnCooldown(IToolStackView tool, long now) {
        return ChthollyDataKeys.isTimerActive(now,
                ChthollyDataKeys.getLong(tool.getPersistentData(), ChthollyDataKeys.SN_SWITCH_UNTIL),
                SWITCH_COOLDOWN);
    }

    private static boolean isAzure(IToolStackView tool) {
        return getMode(tool).equals(MODE_AZURE);
    }

    private static boolean isCrimson(IToolStackView tool) {
        return getMode(tool).equals(MODE_CRIMSON);
    }

    /**
     * An unset mode reads as azure, so a tool with no stored mode behaves as azure.
     */
    private static String getMode(IToolStackView tool) {
        String mode = tool.getPersistentData().getString(ChthollyDataKeys.SN_MODE);
        return mode.isEmpty() ? MODE_AZURE : mode;
    }

    /**
     * The melee tag gates every hook except failedMeleeHit.
     */
    private static boolean canModified(IToolStackView tool) {
        return tool.hasTag(TinkerTags.Items.MELEE);
    }

    /**
     * The expiry and cut are fixed when a mark is created, while the ceiling is updated by the
     * heal listener, the tick sweep and the pure-damage paths.
     */
    private static final class SeverMark {
        final long until;
        final float reduction;
        float allowedHealth;

        SeverMark(long until, float reduction, float allowedHealth) {
            this.until = until;
            this.reduction = reduction;
            this.allowedHealth = allowedHealth;
        }
    }
}

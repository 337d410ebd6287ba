/*
 * Builds charge for an entity wearing a valid charm from hits it deals and receives, and turns
 * five charge points into a 120-tick empowered window. pre scales each qualifying LivingHurtEvent
 * at once: dealt damage by 1.15, or 1.30 while empowered, and received damage matching CAN_PROTECT
 * by 0.90, or 0.80 while empowered. pre also queues the event as a Hit in pending. post pairs the
 * matching LivingDamageEvent from the same tick with that Hit and then calls charge. State per
 * entity holds the points, a 20-tick charge cooldown and the window end, and is cleared when
 * active fails or a tick is skipped. sync shows the State as the PROGRESS or EMPOWERED registry
 * effect.
 */
package org.quavinia.tprt.Modifiers.curio;

import com.ssakura49.tinkercuriolib.hook.TCLibHooks;
import com.ssakura49.tinkercuriolib.hook.armor.CurioEquipmentChangeModifierHook;
import com.ssakura49.tinkercuriolib.hook.armor.CurioTakeDamagePostModifierHook;
import com.ssakura49.tinkercuriolib.hook.armor.CurioTakeDamagePreModifierHook;
import com.ssakura49.tinkercuriolib.hook.combat.CurioDamageTargetPostModifierHook;
import com.ssakura49.tinkercuriolib.hook.combat.CurioDamageTargetPreModifierHook;
import com.ssakura49.tinkercuriolib.hook.interation.CurioInventoryTickModifierHook;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import slimeknights.mantle.data.predicate.damage.DamageSourcePredicate;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class Overlimit extends NoLevelsModifier
        implements CurioEquipmentChangeModifierHook, CurioInventoryTickModifierHook,
        CurioDamageTargetPreModifierHook, CurioDamageTargetPostModifierHook,
        CurioTakeDamagePreModifierHook, CurioTakeDamagePostModifierHook {

    public static final ModifierId ID = new ModifierId("tprt", "overlimit");

    /**
     * Every counted stack must carry this tag and also the curios tag for its own slot.
     */
    private static final TagKey<Item> CHARM = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("curios", "tinker_charm"));
    /**
     * Only received damage that matches this predicate is reduced; dealt damage is boosted
     * whatever its source.
     */
    private static final DamageSourcePredicate CAN_PROTECT = DamageSourcePredicate.CAN_PROTECT;
    /**
     * Looked up in the mob effect registry on each use; if nothing is registered under this id,
     * display and removeEffect do nothing.
     */
    private static final ResourceLocation PROGRESS =
            ResourceLocation.fromNamespaceAndPath("tprt", "overlimit_progress");
    private static final ResourceLocation EMPOWERED =
            ResourceLocation.fromNamespaceAndPath("tprt", "overlimit_empowered");

    /**
     * Charge state per entity; weak keys, so an entry lives only while the entity is referenced
     * elsewhere.
     */
    private final Map<LivingEntity, State> states = new WeakHashMap<>();
    /**
     * Hurt events from the current tick still waiting for their damage event, in arrival order.
     */
    private final Map<LivingEntity, Deque<Hit>> pending = new WeakHashMap<>();

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder builder) {
        super.registerHooks(builder);
        // Registers the six hooks this class implements; a hook left out here would never be
        // called.
        builder.addHook(this,
                TCLibHooks.CURIO_EQUIPMENT_CHANGE,
                TCLibHooks.CURIO_TICK,
                TCLibHooks.CURIO_DAMAGE_TARGET_PRE,
                TCLibHooks.CURIO_DAMAGE_TARGET_POST,
                TCLibHooks.CURIO_TAKE_DAMAGE_PRE,
                TCLibHooks.CURIO_TAKE_DAMAGE_POST
        );
    }

    /**
     * A stack counts only if the slot is tinker_charm or curio, the stack passes the m_41619_
     * check, and it carries CHARM and its slot's tag. It must also be an initialized, unbroken
     * tool with this modifier at a level above zero.
     */
    private static boolean validInSlot(ItemStack stack, String slot) {
        if (!slot.equals("tinker_charm") && !slot.equals("curio")) return false;
        if (stack.m_41619_() || !stack.m_204117_(CHARM) || !ToolStack.isInitialized(stack)) return false;
        if (!stack.m_204117_(TagKey.m_203882_(Registries.f_256913_,
                ResourceLocation.fromNamespaceAndPath("curios", slot)))) return false;

        ToolStack tool = ToolStack.from(stack);
        return !tool.isBroken() && tool.getModifierLevel(ID) > 0;
    }

    /**
     * Skips the excluded slot, matched by identifier and index, so unequip can ask whether a charm
     * other than the leaving one remains.
     */
    private boolean wearing(LivingEntity entity, SlotContext excluded) {
        if (!ModList.get().isLoaded("sakuratinker")) return false;
        Optional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(entity).resolve();
        if (inventory.isEmpty()) return false;

        for (Map.Entry<String, ICurioStacksHandler> slot : inventory.get().getCurios().entrySet()) {
            String slotName = slot.getKey();
            if (!slotName.equals("tinker_charm") && !slotName.equals("curio")) continue;

            IDynamicStackHandler stacks = slot.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (excluded != null && excluded.identifier().equals(slotName) && excluded.index() == i) continue;
                if (validInSlot(stacks.getStackInSlot(i), slotName)) return true;
            }
        }
        return false;
    }

    @Override
    public void onCurioEquip(IToolStackView curio, ModifierEntry entry, SlotContext context, LivingEntity entity,
                             ItemStack previous, ItemStack current) {
        // Equipping a stack that leaves no valid charm anywhere, such as one without this
        // modifier, wipes all charge.
        if (entity.m_9236_().f_46443_ || context.cosmetic()) return;
        if (!wearing(entity, null)) clear(entity);
    }

    @Override
    public void onCurioUnequip(IToolStackView curio, ModifierEntry entry, SlotContext context, LivingEntity entity,
                               ItemStack replacement, ItemStack removed) {
        if (entity.m_9236_().f_46443_ || context.cosmetic()) return;
        // Charge survives only if the replacement stack is itself valid or another slot still
        // holds a valid charm.
        if (!validInSlot(replacement, context.identifier()) && !wearing(entity, context)) clear(entity);
    }

    /**
     * Returns null after clearing when the entity fails m_6084_ or wears no valid charm. Otherwise
     * it returns the State, with lastTick set to now.
     */
    private State active(LivingEntity entity) {
        if (!entity.m_6084_() || !wearing(entity, null)) {
            clear(entity);
            return null;
        }

        long now = entity.m_9236_().m_46467_();
        State previous = states.get(entity);
        // A gap of more than one tick, or time going backward, resets charge. For example,
        // lastTick 100 and now 102 give a fresh State with zero points. The tick hook calls active
        // every tick, so a steady wearer never trips this.
        if (previous != null && (now < previous.lastTick || now - previous.lastTick > 1)) clear(entity);
        State state = states.computeIfAbsent(entity, ignored -> new State());
        state.lastTick = now;
        return state;
    }

    /**
     * Drops the State, the pending hits and both effects together, so the display never outlives
     * the charge.
     */
    private void clear(LivingEntity entity) {
        states.remove(entity);
        pending.remove(entity);
        removeEffect(entity, PROGRESS);
        removeEffect(entity, EMPOWERED);
    }

    @Override
    public void onDamageTargetPre(IToolStackView curio, ModifierEntry entry, LivingHurtEvent event,
                                  LivingEntity attacker, LivingEntity victim) {
        // Self-inflicted hits are not treated as offense.
        if (attacker != victim) pre(event, attacker, true);
    }

    @Override
    public void onCurioTakeDamagePre(IToolStackView curio, ModifierEntry entry, LivingHurtEvent event,
                                     LivingEntity wearer, DamageSource source) {
        pre(event, wearer, false);
    }

    /**
     * Shared by both directions. offense selects the boost, otherwise the reduction.
     */
    private void pre(LivingHurtEvent event, LivingEntity wearer, boolean offense) {
        if (wearer.m_9236_().f_46443_ || event.isCanceled()) return;
        if (event.getAmount() <= 0F || !Float.isFinite(event.getAmount())) return;

        State state = active(wearer);
        if (state == null) return;

        long now = wearer.m_9236_().m_46467_();
        Deque<Hit> hits = pending.computeIfAbsent(wearer, ignored -> new ArrayDeque<>());
        // Hits from earlier ticks can no longer be matched, so they are discarded here.
        hits.removeIf(hit -> hit.time != now);

        for (Hit hit : hits) {
            // A second call with the same event and direction returns before scaling again.
            if (hit.pre == event && hit.offense == offense) return;
        }

        // Recorded before the damage lands: a hit taken or dealt at full m_21223_ later adds 2
        // points instead of 1.
        boolean full = wearer.m_21223_() >= wearer.m_21233_();
        hits.addLast(new Hit(event, now, offense, full, state));
        if (offense) {
            // 10 damage becomes 11.5, or 13 while empowered.
            event.setAmount(event.getAmount() * (state.empowered(now) ? 1.30F : 1.15F));
        } else if (CAN_PROTECT.matches(event.getSource())) {
            // 10 damage becomes 9, or 8 while empowered; non-matching sources are queued but left
            // unscaled.
            event.setAmount(event.getAmount() * (state.empowered(now) ? 0.80F : 0.90F));
        }
    }

    @Override
    public void onCurioDamageTargetPost(IToolStackView curio, ModifierEntry entry, LivingDamageEvent event,
                                        LivingEntity attacker, LivingEntity victim) {
        if (attacker != victim) post(event, attacker, true);
    }

    @Override
    public void onCurioTakeDamagePost(IToolStackView curio, ModifierEntry entry, LivingDamageEvent event,
                                      LivingEntity wearer, DamageSource source) {
        post(event, wearer, false);
    }

    private void post(LivingDamageEvent event, LivingEntity wearer, boolean offense) {
        // Canceled, zero, negative or non-finite damage never charges.
        if (wearer.m_9236_().f_46443_ || event.isCanceled() || event.getAmount() <= 0F || !Float.isFinite(event.getAmount())) return;
        Deque<Hit> hits = pending.get(wearer);
        if (hits == null) return;

        long now = wearer.m_9236_().m_46467_();
        // A damage event already paired with a Hit in this direction is ignored.
        for (Hit hit : hits) {
            if (hit.post == event && hit.offense == offense) return;
        }

        // Pair this damage event with the latest unmatched hurt event from the same tick
        Iterator<Hit> iterator = hits.descendingIterator();
        while (iterator.hasNext()) {
            Hit hit = iterator.next();
            if (hit.time != now || hit.offense != offense || hit.post != null) continue;
            // Pairing needs the same DamageSource object and the same entity object in both
            // events.
            if (hit.pre.getSource() != event.getSource() || hit.pre.getEntity() != event.getEntity()) continue;

            // Marking the Hit as matched keeps a later damage event from pairing with it again.
            hit.post = event;
            // No charge when a received hit's m_7639_ is the wearer. No charge if the state was
            // cleared and recreated since the hurt event, because the identity check fails.
            if ((offense || event.getSource().m_7639_() != wearer) && active(wearer) == hit.state) {
                charge(wearer, hit.full, now);
            }
            return;
        }
    }

    /**
     * Adds no charge while empowered or before nextCharge, so at most one charge lands every 20
     * ticks. State fields start at zero, so the first charge is never blocked.
     */
    private void charge(LivingEntity wearer, boolean full, long now) {
        State state = active(wearer);
        if (state == null || state.empowered(now) || now < state.nextCharge) return;

        state.nextCharge = now + 20;
        // With 3 points and a full-health hit, the total is min(5, 5) = 5, so the points reset to
        // 0. At now = 1000, nextCharge becomes 1020 and until becomes 1120.
        state.stacks = Math.min(5, state.stacks + (full ? 2 : 1));
        if (state.stacks == 5) {
            state.stacks = 0;
            state.until = now + 120;
        }
        sync(wearer, state, now);
    }

    @Override
    public void onCurioTick(IToolStackView curio, ModifierEntry entry, SlotContext context, LivingEntity entity,
                            ItemStack itemStack) {
        // Runs only when the level's f_46443_ flag is false and the slot is not cosmetic.
        if (entity.m_9236_().f_46443_ || context.cosmetic()) return;

        long now = entity.m_9236_().m_46467_();
        Deque<Hit> hits = pending.get(entity);
        if (hits != null) {
            hits.removeIf(hit -> hit.time != now);
            // An empty queue is removed so that post finds no map entry and returns early.
            if (hits.isEmpty()) pending.remove(entity);
        }

        // Calling active every tick keeps lastTick current, which is what stops the gap check from
        // resetting a steady wearer.
        State state = active(entity);
        if (state != null) sync(entity, state, now);
    }

    private static void removeEffect(LivingEntity entity, ResourceLocation id) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect != null && entity.m_21023_(effect)) entity.m_21195_(effect);
    }

    /**
     * Reapplies the effect only when the amplifier differs or the remaining duration is more than
     * 2 ticks off. A 40-tick PROGRESS effect is therefore refreshed once it has counted down to
     * 37.
     */
    private static void display(LivingEntity entity, ResourceLocation id, int duration, int amplifier) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) return;

        MobEffectInstance current = entity.m_21124_(effect);
        if (current == null || current.m_19564_() != amplifier || Math.abs(current.m_19557_() - duration) > 2) {
            entity.m_21195_(effect);
            entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, false, false, true));
        }
    }

    /**
     * Points 1 to 4 show as PROGRESS amplifiers 0 to 3. Zero points remove PROGRESS, and while
     * empowered only EMPOWERED shows, with the remaining window as its duration.
     */
    private static void sync(LivingEntity wearer, State state, long now) {
        if (state.empowered(now)) {
            removeEffect(wearer, PROGRESS);
            display(wearer, EMPOWERED, (int) (state.until - now), 0);
        } else {
            removeEffect(wearer, EMPOWERED);
            if (state.stacks > 0) display(wearer, PROGRESS, 40, state.stacks - 1);
            else removeEffect(wearer, PROGRESS);
        }
    }

    /**
     * stacks holds 0 to 4 between charges, because reaching 5 resets it. nextCharge and until are
     * tick values compared with m_46467_.
     */
    private static final class State {
        int stacks;
        long nextCharge;
        long until;
        long lastTick;

        boolean empowered(long now) {
            return now < until;
        }
    }

    /**
     * Snapshot taken in pre: the hurt event, its tick, its direction, whether health was full, and
     * the State then in use. post is filled in once a damage event pairs with it.
     */
    private static final class Hit {
        final LivingHurtEvent pre;
        final long time;
        final boolean offense;
        final boolean full;
        final State state;
        LivingDamageEvent post;

        Hit(LivingHurtEvent pre, long time, boolean offense, boolean full, State state) {
            this.pre = pre;
            this.time = time;
            this.offense = offense;
            this.full = full;
            this.state = state;
        }
    }
}

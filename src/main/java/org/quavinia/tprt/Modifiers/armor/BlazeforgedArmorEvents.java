/*
 * Server-side Forge event handlers behind the flame_bathed and quenching armor modifiers. split
 * halves eligible hurt events for flame_bathed wearers and queues the other half in PENDING as a
 * CONVERTED_FIRE source, due one step of m_46467_ later. tick replays due halves through m_6469_
 * and restores the entity's damage-frame fields afterwards, while leave drops queued halves for
 * entities leaving their level. onFireDamage stores quenching stacks with an expiry in persistent
 * data, and getStacks returns the live count to QuenchingModifier.
 */
package org.quavinia.tprt.Modifiers.armor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.quavinia.tprt.registries.ModDamageSource;

import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.helper.ModifierUtil;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlazeforgedArmorEvents {
    private BlazeforgedArmorEvents() {}

    /**
     * Persistent-data keys for the stack count and for the m_46467_ value at which the stacks
     * expire.
     */
    private static final String STACKS = "tprt.quenching.stacks";
    private static final String UNTIL = "tprt.quenching.until";
    /**
     * Set while tick replays a queued half, so the hurt event that the replay raises is not split
     * again. It is removed in finally so a failed replay cannot leave splitting switched off.
     */
    private static final ThreadLocal<Boolean> CONVERTING = ThreadLocal.withInitial(() -> false);
    /**
     * Weak keys let entities that are no longer referenced be collected. Entries are also removed
     * on leave and once their list empties.
     */
    private static final Map<LivingEntity, List<Split>> PENDING = new WeakHashMap<>();
    /**
     * Field f_20898_ is read before each replay and written back after it, so the replay leaves
     * its value as it was.
     */
    private static final Field LAST_HURT = ObfuscationReflectionHelper.findField(LivingEntity.class, "f_20898_");

    /**
     * Holds the halved hurt event, the replacement source, the deferred amount, and the m_46467_
     * value from which it may be applied.
     */
    private record Split(LivingHurtEvent original, DamageSource source, float amount, long due) {}

    /**
     * Returns 0 once the current m_46467_ reaches UNTIL; otherwise it returns the stored count
     * clamped to 0..10.
     */
    public static int getStacks(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (entity.m_9236_().m_46467_() >= data.m_128454_(UNTIL)) return 0;
        return Math.min(10, Math.max(0, data.m_128451_(STACKS)));
    }

    /**
     * True if any armor-type slot holds an initialized, unbroken tool that is valid for that slot
     * and has quenching (flag true) or flame_bathed (flag false).
     */
    private static boolean wearing(LivingEntity entity, boolean quenching) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) continue;
            ItemStack stack = entity.m_6844_(slot);
            if (stack.m_41619_() || !ToolStack.isInitialized(stack)) continue;

            ToolStack tool = ToolStack.from(stack);
            if (tool.isBroken() || !ModifierUtil.validArmorSlot(tool, slot)) continue;

            ModifierId id = quenching ? QuenchingModifier.ID : FlameBathedModifier.ID;
            if (tool.getModifierLevel(id) > 0) return true;
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void split(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        DamageSource source = event.getSource();

        // Skips client worlds, hurt events raised by a replay in progress, and non-positive
        // damage.
        if (entity.m_9236_().f_46443_ || CONVERTING.get() || event.getAmount() <= 0.0F) return;
        // Damage already tagged f_268745_ is left whole.
        if (source.m_269533_(DamageTypeTags.f_268745_)) return;
        if (!FlameBathedModifier.CAN_PROTECT.matches(source)) return;
        if (!wearing(entity, false)) return;

        // Example: 8 damage becomes 4 now, and 4 is queued as converted damage for the next tick.
        float half = event.getAmount() * 0.5F;
        event.setAmount(half);
        // The new source keeps the original source's m_7639_ entity and takes the CONVERTED_FIRE
        // damage type from the registry.
        DamageSource fire = new DamageSource(
                entity.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(ModDamageSource.CONVERTED_FIRE),
                source.m_7639_()
        );
        // The original event is kept so the queued half can be dropped if a later handler cancels
        // it.
        PENDING.computeIfAbsent(entity, unused -> new ArrayList<>())
                .add(new Split(event, fire, half, entity.m_9236_().m_46467_() + 1L));
    }

    /**
     * LOWEST priority reads the amount after other handlers have changed it, so only f_268745_
     * damage that still lands with a positive amount adds a stack.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFireDamage(LivingDamageEvent event) {
        float actual = event.getAmount();

        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || actual <= 0.0F) return;
        if (!event.getSource().m_269533_(DamageTypeTags.f_268745_)) return;

       // Each qualifying hit adds one stack, capped at 10, and moves the expiry to 200 past the
       // current m_46467_. The whole stack is refreshed together instead of each stack expiring on
       // its own.
       if (wearing(entity, true)) {
            CompoundTag data = entity.getPersistentData();
            data.m_128405_(STACKS, Math.min(10, getStacks(entity) + 1));
            data.m_128356_(UNTIL, entity.m_9236_().m_46467_() + 200L);
       }
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity living) PENDING.remove(living);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        List<Split> pending = PENDING.get(entity);
        if (pending == null) return;

        long now = entity.m_9236_().m_46467_();
        List<Split> ready = new ArrayList<>();
        // Due entries are moved into ready first, so the pending list is not iterated while the
        // replays run.
        pending.removeIf(candidate -> {
            if (candidate.due() > now) return false;
            ready.add(candidate);
            return true;
        });
        // Empty lists are removed so PENDING only holds entities that still have queued halves.
        if (pending.isEmpty()) PENDING.remove(entity);

        for (Split split : ready) {
            // A queued half is dropped when m_6084_ is false, when m_213877_ is true, or when the
            // original hurt event ended up canceled.
            if (!entity.m_6084_() || entity.m_213877_() || split.original().isCanceled()) continue;

            // These three fields are saved so that, once the call returns, the replayed hit has
            // not changed them.
            int invulnerable = entity.f_19802_;
            int hurt = entity.f_20916_;
            int duration = entity.f_20917_;

            try {
                float lastHurt = LAST_HURT.getFloat(entity);
                try {
                    CONVERTING.set(true);

                    // Clear invulnerability so the delayed fire half lands; the damage frames are restored afterwards.
                    entity.f_19802_ = 0;
                    entity.m_6469_(split.source(), split.amount());
                } finally {
                    // Restoring in finally keeps these fields and the CONVERTING flag correct even
                    // if m_6469_ throws.
                    LAST_HURT.setFloat(entity, lastHurt);
                    entity.f_19802_ = invulnerable;
                    entity.f_20916_ = hurt;
                    entity.f_20917_ = duration;
                    CONVERTING.remove();
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Cannot preserve vanilla damage frames for flame_bathed", ex);
            }
        }
    }
}

/*
 * Gives an entity bonuses while active(entity) holds: the entity passes m_6084_ and m_6060_ and
 * wears at least one valid charm, which wearing() finds by scanning the tinker_charm and curio
 * slots when sakuratinker is loaded. modifyCurioAttribute offers two MULTIPLY_TOTAL modifiers
 * through the attribute hook. sync adds or removes the same modifiers on the entity itself during
 * ticks and equipment changes. The tick hook counts consecutive ticks per entity in burning and
 * calls m_5634_ after every 20 of them. Hurt events from the wearer are scaled by 1.2 once per
 * event, and a launched arrow's m_20184_ vector is scaled by 1.2 once per projectile.
 */
package org.quavinia.tprt.Modifiers.curio;

import com.ssakura49.tinkercuriolib.hook.TCLibHooks;
import com.ssakura49.tinkercuriolib.hook.armor.CurioEquipmentChangeModifierHook;
import com.ssakura49.tinkercuriolib.hook.behavior.CurioAttributeModifierHook;
import com.ssakura49.tinkercuriolib.hook.combat.CurioDamageTargetPreModifierHook;
import com.ssakura49.tinkercuriolib.hook.interation.CurioInventoryTickModifierHook;
import com.ssakura49.tinkercuriolib.hook.ranged.CurioProjectileLaunchModifierHook;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class FurnaceCoreModifier extends NoLevelsModifier
        implements CurioAttributeModifierHook, CurioInventoryTickModifierHook, CurioEquipmentChangeModifierHook,
        CurioProjectileLaunchModifierHook, CurioDamageTargetPreModifierHook {

    public static final ModifierId ID = new ModifierId("tprt", "furnace_core");

    /**
     * Every counted stack must carry this tag and also the curios tag named after the slot it sits
     * in.
     */
    private static final TagKey<Item> CHARM = TagKey.m_203882_(Registries.f_256913_,
            new ResourceLocation("curios", "tinker_charm"));
    /**
     * Marker key, written both into the tool's launch data and into the projectile's persistent
     * data.
     */
    private static final ResourceLocation LAUNCH_SNAPSHOT = new ResourceLocation("tprt", "furnace_core_launch");
    /**
     * Fixed UUIDs let updateAttribute find and remove exactly these modifiers; the same instances
     * also go to the attribute hook.
     */
    private static final UUID ATTACK_SPEED_ID = UUID.fromString("6343ab64-c9a9-4e2c-87ca-73767b83c1ba");
    private static final UUID MOVEMENT_SPEED_ID = UUID.fromString("db4e868f-de6f-4551-bd4e-d063fdbce217");
    /**
     * MULTIPLY_TOTAL with 0.2 multiplies the final value by 1.2, so a value of 4.0 becomes 4.8.
     */
    private static final AttributeModifier ATTACK_SPEED = new AttributeModifier(
            ATTACK_SPEED_ID,
            "tprt.furnace_core.attack_speed",
            0.2,
            AttributeModifier.Operation.MULTIPLY_TOTAL
    );
    /**
     * With 0.15 the final value is multiplied by 1.15, so 0.1 becomes 0.115.
     */
    private static final AttributeModifier MOVEMENT_SPEED = new AttributeModifier(
            MOVEMENT_SPEED_ID,
            "tprt.furnace_core.movement_speed",
            0.15,
            AttributeModifier.Operation.MULTIPLY_TOTAL
    );

    /**
     * Tick counter per entity; weak keys keep an entry only as long as the entity is referenced
     * elsewhere.
     */
    private final Map<LivingEntity, BurnState> burning = new WeakHashMap<>();
    /**
     * Hurt events already boosted, so repeated hook calls for the same event object apply the 1.2
     * factor only once.
     */
    private final Map<LivingHurtEvent, Boolean> boostedDamage = new WeakHashMap<>();

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder builder) {
        super.registerHooks(builder);
        // Registers the five hooks this class implements; a hook left out here would never be
        // called.
        builder.addHook(this,
                TCLibHooks.CURIO_ATTRIBUTE,
                TCLibHooks.CURIO_TICK,
                TCLibHooks.CURIO_EQUIPMENT_CHANGE,
                TCLibHooks.CURIO_PROJECTILE_LAUNCH,
                TCLibHooks.CURIO_DAMAGE_TARGET_PRE
        );
    }

    /**
     * A stack counts only if the slot is tinker_charm or curio, the stack passes the m_41619_
     * check, and it has CHARM plus the tag for its own slot name, for example curios:curio. It
     * must also be an initialized tool that is not broken and has this modifier at a level above
     * zero.
     */
    private static boolean validInSlot(ItemStack stack, String slot) {
        if (!slot.equals("tinker_charm") && !slot.equals("curio")) return false;
        if (stack.m_41619_() || !stack.m_204117_(CHARM) || !ToolStack.isInitialized(stack)) return false;
        if (!stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", slot)))) return false;
        ToolStack tool = ToolStack.from(stack);
        return !tool.isBroken() && tool.getModifierLevel(ID) > 0;
    }

    /**
     * Returns true on the first valid stack it finds. The excluded slot, matched by identifier and
     * index, is skipped, so unequip can ask whether any charm other than the leaving one remains.
     */
    private static boolean wearing(LivingEntity entity, SlotContext excluded) {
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

    /**
     * Recomputed on every call by rescanning the curios inventory; nothing is cached between
     * calls.
     */
    private static boolean active(LivingEntity entity) {
        return entity.m_6084_() && entity.m_6060_() && wearing(entity, null);
    }

    @Override
    public void modifyCurioAttribute(IToolStackView curio, ModifierEntry entry, SlotContext context, UUID uuid,
                                     BiConsumer<Attribute, AttributeModifier> builder) {
        // Cosmetic slots and broken curios contribute nothing, even when the entity is active.
        if (context.cosmetic() || curio.isBroken() || !active(context.entity())) return;
        builder.accept(Attributes.f_22283_, ATTACK_SPEED);
        builder.accept(Attributes.f_22279_, MOVEMENT_SPEED);
    }

    /**
     * Adds the modifier only when no modifier with its UUID is present, so at most one copy exists
     * however often sync runs. Disabling removes it by UUID.
     */
    private static void updateAttribute(LivingEntity entity,
                                        Attribute attribute,
                                        AttributeModifier modifier,
                                        boolean enabled) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;
        if (!enabled) {
            instance.m_22120_(modifier.m_22209_());
        } else if (instance.m_22111_(modifier.m_22209_()) == null) {
            instance.m_22118_(modifier);
        }
    }

    /**
     * Disabling also drops the entity's BurnState, so the heal count restarts from zero once the
     * entity becomes active again.
     */
    private void sync(LivingEntity entity, boolean enabled) {
        updateAttribute(entity, Attributes.f_22283_, ATTACK_SPEED, enabled);
        updateAttribute(entity, Attributes.f_22279_, MOVEMENT_SPEED, enabled);
        if (!enabled) burning.remove(entity);
    }

    @Override
    public void onCurioTick(IToolStackView curio, ModifierEntry entry, SlotContext context, LivingEntity entity, ItemStack itemStack) {
        // Runs only when the level's f_46443_ flag is false.
        if (entity.m_9236_().f_46443_) return;
        boolean enabled = active(entity);
        // sync runs before the cosmetic check, so a tick from a cosmetic slot still brings the
        // attributes up to date.
        sync(entity, enabled);
        if (context.cosmetic() || !enabled) return;

        long now = entity.m_9236_().m_46467_();
        // One BurnState is shared by every charm that ticks on this entity.
        BurnState state = burning.computeIfAbsent(entity, ignored -> new BurnState());
        // With two charms ticking in the same tick, only the first call counts, so the heal rate
        // does not double.
        if (state.lastTick == now) return;
        // Reset the heal counter when burning was interrupted for more than one tick
        if (state.lastTick != Long.MIN_VALUE && now - state.lastTick != 1L) state.ticks = 0;
        state.lastTick = now;
        state.ticks++;

        // A heal needs 20 consecutive ticks: ticks 100 through 119 bring the count to 20 on tick
        // 119, which resets it.
        if (state.ticks < 20) return;
        state.ticks = 0;
        // With m_21233_ at 20 and m_21223_ at 10, missing is 10 and m_5634_ receives 0.2. NaN or
        // infinite values are skipped.
        float missing = entity.m_21233_() - entity.m_21223_();
        if (missing > 0F && Float.isFinite(missing)) entity.m_5634_(missing * 0.02F);
    }

    @Override
    public void onCurioEquip(IToolStackView curio, ModifierEntry entry, SlotContext context, LivingEntity entity,
                             ItemStack previous, ItemStack current) {
        // Equipping recomputes activity from the whole inventory and applies the result at once.
        if (!entity.m_9236_().f_46443_) sync(entity, active(entity));
    }

    @Override
    public void onCurioUnequip(IToolStackView curio, ModifierEntry entry, SlotContext context, LivingEntity entity,
                               ItemStack current, ItemStack previous) {
        if (entity.m_9236_().f_46443_) return;
        // A cosmetic change counts any real charm. Otherwise the replacement stack in this slot,
        // or any other slot except this one, keeps the bonus, so the leaving stack is not counted.
        boolean remains = context.cosmetic()
                ? wearing(entity, null)
                : validInSlot(current, context.identifier()) || wearing(entity, context);
        // Repeats the m_6084_ and m_6060_ parts of active with the adjusted wearing result.
        sync(entity, entity.m_6084_() && entity.m_6060_() && remains);
    }

    @Override
    public void onDamageTargetPre(IToolStackView curio, ModifierEntry entry, LivingHurtEvent event,
                                  LivingEntity attacker, LivingEntity victim) {
        // Canceled events and inactive attackers are left unchanged.
        if (attacker.m_9236_().f_46443_ || event.isCanceled() || !active(attacker)) return;
        if (event.getAmount() <= 0F || !Float.isFinite(event.getAmount())) return;
        // put returns null only the first time this event is seen, so 10 damage becomes 12 exactly
        // once.
        if (boostedDamage.put(event, Boolean.TRUE) == null) event.setAmount(event.getAmount() * 1.2F);
    }

    @Override
    public void onCurioProjectileLaunch(IToolStackView curio, ModifierEntry entry, LivingEntity attacker,
                                        Projectile projectile, AbstractArrow arrow, ModDataNBT data) {
        // Projectiles launched without an arrow are ignored.
        if (attacker.m_9236_().f_46443_ || arrow == null) return;
        String marker = LAUNCH_SNAPSHOT.toString();
        // If either marker is already set, both are rewritten and no boost is applied, so a second
        // launch call for the same projectile cannot scale it twice.
        if (data.getBoolean(LAUNCH_SNAPSHOT) || projectile.getPersistentData().m_128471_(marker)) {
            data.putBoolean(LAUNCH_SNAPSHOT, true);
            projectile.getPersistentData().m_128379_(marker, true);
            return;
        }
        // Markers are set even when the attacker is inactive, so a later call for this projectile
        // cannot boost it.
        data.putBoolean(LAUNCH_SNAPSHOT, true);
        projectile.getPersistentData().m_128379_(marker, true);
        // A motion of (0, 0, 3) becomes (0, 0, 3.6).
        if (active(attacker)) projectile.m_20256_(projectile.m_20184_().m_82490_(1.2));
    }

    /**
     * lastTick starts at Long.MIN_VALUE so that the first counted tick is not treated as an
     * interruption.
     */
    private static final class BurnState {
        long lastTick = Long.MIN_VALUE;
        int ticks;
    }
}

/*
 * Calls m_20254_ with FIRE_SECONDS on the attacker after each landed hit, and runs an aura from
 * the inventory tick while m_6060_ holds for the holder. selectedAuraStack picks a single hand's
 * stack so two copies of the modifier do not both run the aura. A tick stamp in the holder's
 * persistent data also stops a second run in the same game tick. On the holder's f_19797_ counter,
 * every 10 ticks calls BlazeforgedFireEvents.circle, and every 20 pulses each nearby enemy. The
 * pulse damage comes from attribute f_22281_ scaled by the shared Blazeforged bonus.
 */
package org.quavinia.tprt.Modifiers.melee;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.quavinia.tprt.common.BlazeforgedFireEvents;

import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public class self_ignition extends NoLevelsModifier implements MeleeHitModifierHook, InventoryTickModifierHook {

    private static final int FIRE_SECONDS = 5;
    private static final double RADIUS = 4.0;

    @Override
    protected void registerHooks(ModuleHookMap.@NotNull Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addHook(this, ModifierHooks.MELEE_HIT, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                              @NotNull ToolAttackContext context, float damageDealt) {
        LivingEntity attacker = context.getAttacker();
        // Returns on the side where the level's f_46443_ flag is set, when no living target was
        // hit, or when the tool is broken.
        if (attacker.m_9236_().f_46443_ || context.getLivingTarget() == null || tool.isBroken()) return;

        attacker.m_20254_(FIRE_SECONDS);
    }

    // Main hand wins when both hands hold a working tool with this modifier
    private static ItemStack selectedAuraStack(LivingEntity holder) {
        ItemStack main = holder.m_21205_();
        if (main.m_204117_(TinkerTags.Items.MODIFIABLE)) {
            ToolStack tool = ToolStack.from(main);
            // ToolStack.from wraps the stack so its broken state and the tprt:self_ignition level
            // can be read.
            if (!tool.isBroken() && tool.getModifierLevel(new ModifierId("tprt", "self_ignition")) > 0) return main;
        }
        // The off-hand stack is returned without checks; onInventoryTick compares by reference, so
        // only that stack proceeds, and it then applies its own checks.
        return holder.m_21206_();
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull Level world, @NotNull LivingEntity holder,
                                int itemSlot, boolean isSelected, boolean isEquipped, @NotNull ItemStack stack) {
        // The reference check against selectedAuraStack means a main-hand copy with this modifier
        // suppresses the off-hand copy.
        if (world.f_46443_ || !isEquipped || tool.isBroken() || !holder.m_6060_()
                || (holder.m_21205_() != stack && holder.m_21206_() != stack)
                || selectedAuraStack(holder) != stack) {
            return;
        }

        long now = world.m_46467_();
        CompoundTag data = holder.getPersistentData();
        // Run the aura at most once per game tick per holder
        String tickKey = "tprt:self_ignition_tick";
        // The stamp is written before the periodic checks, so a second call in the same tick
        // returns here even on ticks when nothing fires.
        if (data.m_128441_(tickKey) && data.m_128454_(tickKey) == now) return;
        data.m_128356_(tickKey, now);

        // Every multiple of 20 is also a multiple of 10, so a count of 40 runs both circle and
        // pulse, while 30 runs circle only.
        if (holder.f_19797_ % 10 == 0) BlazeforgedFireEvents.circle(holder);
        if (holder.f_19797_ % 20 != 0) return;

        // For example, an attribute value of 6 with 4 live points (bonus 0.2) gives 7.2 damage per
        // pulse.
        float damage = (float) holder.m_21133_(Attributes.f_22281_) * (1.0F + BlazeforgedTraitData.damageBonus(tool, world.m_46467_()));
        // A zero or negative value skips the entity query entirely.
        if (damage <= 0.0F) return;

        // The box search is expanded by RADIUS and then filtered by squared distance of at most
        // 16, so corner entities outside the sphere are excluded, as are those
        // BlazeforgedFireEvents.enemy rejects.
        for (LivingEntity target : world.m_6443_(LivingEntity.class,
                holder.m_20191_().m_82400_(RADIUS),
                entity -> entity.m_20280_(holder) <= RADIUS * RADIUS && BlazeforgedFireEvents.enemy(holder, entity))) {
            BlazeforgedFireEvents.pulse(holder, target, damage);
        }
    }
}

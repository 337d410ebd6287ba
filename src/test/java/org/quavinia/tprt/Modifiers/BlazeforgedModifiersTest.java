/*
 * Integration tests for the fire- and greed-themed modifiers and their display effects, run in a
 * live test level. Helpers drive the Tinkers' hooks directly: armorHooks replays the armor damage
 * hooks, hit performs a tool attack and returns the health lost, launch fires PROJECTILE_LAUNCH
 * for a bow's modifiers, fly spawns an arrow beside a target and moves it in, and tooltip reads
 * the first tooltip line. Every player and arrow spawned goes into made, and each is discarded
 * after the test.
 */
package org.quavinia.tprt.Modifiers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.ModBuff.OverlimitEmpoweredEffect;
import org.quavinia.tprt.ModBuff.OverlimitProgressEffect;
import org.quavinia.tprt.ModBuff.RangedGreedEffect;
import org.quavinia.tprt.TprtTest;
import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class BlazeforgedModifiersTest extends TprtTest {
    /**
     * Entities spawned by the current test; removeEntities discards all of them after each test so
     * none carry into the next.
     */
    private final List<Entity> made = new ArrayList<>();

    @AfterEach
    void removeEntities() {
        made.forEach(Entity::m_146870_);
        made.clear();
    }

    /**
     * Places a new player at (3000 + x, 64, 0) and records it for cleanup, so at(0) and at(2)
     * stand two blocks apart.
     */
    private ServerPlayer at(double x) {
        ServerPlayer p = player();
        p.m_6034_(3000 + x, 64, 0);
        made.add(p);
        return p;
    }

    private static MobEffect effect(String id) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("tprt", id));
    }

    /** Tinkers' part on an attacked wearer: ON_ATTACKED then MODIFY_DAMAGE on each entry of each armor piece. */
    private static float armorHooks(LivingEntity e, DamageSource s, float amount) {
        EquipmentContext ctx = new EquipmentContext(e);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Non-armor slots and empty armor slots are skipped before ToolStack.from is called on
            // the stack.
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR || e.m_6844_(slot).m_41619_()) continue;
            ToolStack t = ToolStack.from(e.m_6844_(slot));
            for (ModifierEntry en : t.getModifierList()) {
                en.getHook(ModifierHooks.ON_ATTACKED).onAttacked(t, en, ctx, slot, s, amount, true);
                // amount is reassigned, so each modifier sees the previous one's result; the final
                // value is only returned and never applied to the entity.
                amount = en.getHook(ModifierHooks.MODIFY_DAMAGE).modifyDamageTaken(t, en, ctx, slot, s, amount, true);
            }
        }
        return amount;
    }

    private static float hit(ServerPlayer attacker, LivingEntity target, ItemStack stack) {
        attacker.setItemSlot(EquipmentSlot.MAINHAND, stack);
        attacker.m_8119_();
        ToolStack t = ToolStack.from(stack);
        // Health is read just before the attack, so the return value is exactly what this attack
        // removed.
        float hp = target.m_21223_();
        // Cleared so that the target still takes this hit when it was already hit earlier in the
        // same tick.
        target.f_19802_ = 0;
        ToolAttackUtil.performAttack(t, ToolAttackContext.attacker(attacker).target(target).toolAttributes(t).build());
        return hp - target.m_21223_();
    }

    /**
     * Each iteration lands one onFire hit of 1. Clearing f_19802_ first lets every iteration
     * count, so burn(p, 5) gives five separate fire hits to any on-hurt counter.
     */
    private static void burn(LivingEntity e, int times) {
        for (int i = 0; i < times; i++) {
            e.f_19802_ = 0;
            e.m_6469_(level.damageSources().onFire(), 1);
        }
    }

    /** Tinkers' part on a bow release: PROJECTILE_LAUNCH on each entry of the tool. */
    private static Arrow launch(ServerPlayer shooter, ToolStack bow, ItemStack ammo, boolean primary) {
        // The arrow is not added to the level here; fly does that later, so tests can first read
        // its base damage and persistent data.
        Arrow arrow = new Arrow(level, shooter);
        // The same arrow goes in as both the projectile and the arrow argument, and each call gets
        // a new ModDataNBT, so nothing carries over between launches.
        for (ModifierEntry en : bow.getModifierList())
            en.getHook(ModifierHooks.PROJECTILE_LAUNCH).onProjectileLaunch(bow, en, shooter, ammo, arrow, arrow, new ModDataNBT(), primary);
        return arrow;
    }

    private void fly(Arrow arrow, LivingEntity target) {
        target.f_19802_ = 0;
        // The arrow starts 1.5 blocks behind the target on x, 0.9 above its position, and its (1,
        // 0, 0) motion carries it into the target.
        arrow.m_6034_(target.m_20185_() - 1.5, target.m_20186_() + 0.9, target.m_20189_());
        arrow.m_20334_(1, 0, 0);
        level.m_7967_(arrow);
        made.add(arrow);
        // A single tick is enough for the arrow to reach the target and resolve its hit.
        tick(1);
    }

    private static String tooltip(ItemStack stack, ServerPlayer player) {
        ToolStack t = ToolStack.from(stack);
        List<Component> lines = new ArrayList<>();
        for (ModifierEntry en : t.getModifierList())
            en.getHook(ModifierHooks.TOOLTIP).addTooltip(t, en, player, lines, TooltipKey.SHIFT, TooltipFlag.f_256752_);
        // Only the first collected line is returned; tests compare it with strings such as
        // "Kindled points: 4/20".
        return lines.get(0).getString();
    }

    @Test
    void mylGirigProComesBackOneLevelLowerWhenItRunsOut() {
        ServerPlayer p = at(0);
        MobEffect myl = effect("myl_girig_pro");
        p.m_7292_(new MobEffectInstance(myl, 1, 3));
        tick(1);
        assertEquals(2, p.m_21124_(myl).m_19564_());
        assertEquals(20, p.m_21124_(myl).m_19557_());
    }

    @Test
    void mylGirigProCapsAtFiveAndEndsAtZero() {
        ServerPlayer p = at(0);
        MobEffect myl = effect("myl_girig_pro");
        p.m_7292_(new MobEffectInstance(myl, 1, 8));
        tick(1);
        assertEquals(4, p.m_21124_(myl).m_19564_());
        p.m_21195_(myl);
        p.m_7292_(new MobEffectInstance(myl, 1, 0));
        tick(1);
        assertNull(p.m_21124_(myl));
    }

    @Test
    void displayEffectsAreRegisteredUnderTheIdsTheModifiersLookUp() {
        assertInstanceOf(RangedGreedEffect.class, effect("ranged_greed"));
        assertInstanceOf(OverlimitProgressEffect.class, effect("overlimit_progress"));
        assertInstanceOf(OverlimitEmpoweredEffect.class, effect("overlimit_empowered"));
        assertEquals(MobEffectCategory.BENEFICIAL, effect("overlimit_empowered").m_19483_());
    }

    @Test
    void arrogantLowersDamageByLevelAndHealthBand() {
        ServerPlayer p = at(0);
        p.setItemSlot(EquipmentSlot.HEAD, tool("helmet", "arrogant", 3));
        p.m_21153_(10);
        assertEquals(8.2F, armorHooks(p, level.damageSources().magic(), 10), 1e-4);
    }

    @Test
    void arrogantCountsAllPiecesOnceInTheSlotInChargeUpToLevelFive() {
        ServerPlayer p = at(0);
        p.setItemSlot(EquipmentSlot.HEAD, tool("helmet", "arrogant", 3));
        p.setItemSlot(EquipmentSlot.CHEST, tool("chestplate", "arrogant", 3));
        assertEquals(6.0F, armorHooks(p, level.damageSources().magic(), 10), 1e-4);
        p.m_21153_(5);
        assertEquals(8.5F, armorHooks(p, level.damageSources().magic(), 10), 1e-4);
    }

    @Test
    void flameBathedHalvesFireAndSplitsOtherHitsIntoADelayedFireHalf() {
        ServerPlayer p = at(0), foe = at(2);
        p.setItemSlot(EquipmentSlot.CHEST, tool("chestplate", "flame_bathed", 1));
        assertEquals(5F, armorHooks(p, level.damageSources().onFire(), 10), 1e-4);
        assertEquals(10F, armorHooks(p, level.damageSources().playerAttack(foe), 10), 1e-4);
        p.m_6469_(level.damageSources().playerAttack(foe), 10);
        assertEquals(15F, p.m_21223_(), 1e-4);
        tick(2);
        assertEquals(10F, p.m_21223_(), 1e-4);
        assertEquals(18, p.f_19802_);
    }

    @Test
    void flameBathedDoesNotSplitFireOrUnprotectableHits() {
        ServerPlayer p = at(0);
        p.setItemSlot(EquipmentSlot.CHEST, tool("chestplate", "flame_bathed", 1));
        burn(p, 1);
        p.f_19802_ = 0;
        p.m_6469_(level.damageSources().genericKill(), 4);
        assertEquals(15F, p.m_21223_(), 1e-4);
        tick(3);
        assertEquals(15F, p.m_21223_(), 1e-4);
    }

    @Test
    void quenchingStacksFromFireLowerDamageTaken() {
        ServerPlayer p = at(0);
        p.setItemSlot(EquipmentSlot.HEAD, tool("helmet", "quenching", 2));
        burn(p, 5);
        assertEquals(8.5F, armorHooks(p, level.damageSources().magic(), 10), 1e-4);
    }

    @Test
    void quenchingStacksCapAtTenAndExpireAfter200Ticks() {
        ServerPlayer p = at(0);
        p.setItemSlot(EquipmentSlot.HEAD, tool("helmet", "quenching", 2));
        burn(p, 12);
        assertEquals(7F, armorHooks(p, level.damageSources().magic(), 10), 1e-4);
        tick(200);
        assertEquals(10F, armorHooks(p, level.damageSources().magic(), 10), 1e-4);
    }

    @Test
    void advancedGreedRaisesDamageByFullHealthAndStacksAndHitsAddStacks() {
        ServerPlayer a = at(0), t = at(2);
        ItemStack sword = tool("sword", "advanced_greed", 1);
        MobEffect myl = effect("myl_girig_pro");
        assertEquals(6F, hit(a, t, sword), 1e-4);
        assertEquals(1, a.m_21124_(myl).m_19564_());
        assertEquals(80, a.m_21124_(myl).m_19557_());
        assertEquals(6.5F, hit(a, t, sword), 1e-4);
        assertEquals(3, a.m_21124_(myl).m_19564_());
    }

    @Test
    void advancedGreedGivesOneStackWithoutFullHealthAndCapsAtSix() {
        ServerPlayer a = at(0), t = at(2);
        ItemStack sword = tool("sword", "advanced_greed", 1);
        MobEffect myl = effect("myl_girig_pro");
        a.m_21153_(10);
        t.m_21153_(10);
        assertEquals(5F, hit(a, t, sword), 1e-4);
        assertEquals(0, a.m_21124_(myl).m_19564_());
        a.m_21195_(myl);
        a.m_7292_(new MobEffectInstance(myl, 80, 8));
        t.m_21153_(10);
        assertEquals(6.5F, hit(a, t, sword), 1e-4);
        assertEquals(5, a.m_21124_(myl).m_19564_());
    }

    @Test
    void kindledRebirthGainsPointsFromFireWhileHeldAndRaisesMeleeDamage() {
        ServerPlayer k = at(0), t = at(2);
        ItemStack sword = tool("sword", "kindled_rebirth", 1);
        k.setItemSlot(EquipmentSlot.MAINHAND, sword);
        burn(k, 4);
        assertEquals("Kindled points: 4/20", tooltip(sword, k));
        assertEquals(6F, hit(k, t, sword), 1e-4);
    }

    @Test
    void kindledPointsCapAtTwentyExpireWhileHeldAndNeedTheRightKind() {
        ServerPlayer k = at(0), t = at(2);
        ItemStack sword = tool("sword", "kindled_rebirth", 1), bow = tool("bow", "kindled_rebirth", 1);
        k.setItemSlot(EquipmentSlot.MAINHAND, sword);
        k.setItemSlot(EquipmentSlot.OFFHAND, bow);
        burn(k, 11);
        k.m_21153_(20);
        burn(k, 10);
        assertEquals("Kindled points: 20/20", tooltip(sword, k));
        assertEquals("Kindled points: 0/20", tooltip(bow, null));
        tick(201);
        assertEquals("Kindled points: 0/20", tooltip(sword, null));
        t.m_21153_(10);
        assertEquals(5F, hit(k, t, sword), 1e-4);
    }

    @Test
    void rangedKindledArrowScalesByPointsAndIgnitionAuraBurnsAndPulses() {
        ServerPlayer s = at(0), victim = at(20), near = at(22);
        ItemStack bow = tool("bow", "ranged_kindled_rebirth", 1);
        ToolStack.from(bow).addModifier(new ModifierId("tprt", "self_ignition"), 1);
        s.setItemSlot(EquipmentSlot.MAINHAND, bow);
        burn(s, 4);
        s.m_21153_(20);
        Arrow first = launch(s, ToolStack.from(bow), new ItemStack(bow.m_41720_()), true);
        assertTrue(s.m_6060_());
        fly(first, victim);
        assertFalse(victim.m_6060_());
        Arrow arrow = launch(s, ToolStack.from(bow), new ItemStack(bow.m_41720_()), true);
        assertEquals(2.4, arrow.m_36789_(), 1e-6);
        fly(arrow, victim);
        assertTrue(victim.m_6060_());
        tick(20);
        assertEquals(17F, near.m_21223_(), 1e-4);
    }

    @Test
    void flameSnapshotNeedsTheHeldToolAndAuraNeedsIgnition() {
        ServerPlayer s = at(0), victim = at(20);
        ItemStack bow = tool("bow", "ranged_kindled_rebirth", 1);
        assertEquals(2.0, launch(s, ToolStack.from(bow), bow, true).m_36789_(), 1e-6);
        s.setItemSlot(EquipmentSlot.MAINHAND, bow);
        Arrow arrow = launch(s, ToolStack.from(bow), bow, true);
        assertTrue(arrow.getPersistentData().m_128441_("tprt:flame_shot"));
        assertFalse(s.m_6060_());
        fly(arrow, victim);
        assertFalse(victim.m_6060_());
    }

    @Test
    void selfIgnitionSetsTheAttackerAlightAndItsHeldToolPulsesNearbyEnemies() {
        ServerPlayer a = at(0), t = at(2), far = at(6);
        hit(a, t, tool("sword", "self_ignition", 1));
        assertEquals(100, a.getRemainingFireTicks());
        float hp = t.m_21223_();
        tick(20);
        assertEquals(hp - a.m_21133_(Attributes.f_22281_), t.m_21223_(), 1e-4);
        assertEquals(20F, far.m_21223_(), 1e-4);
    }

    @Test
    void selfIgnitionPulsesOnlyWhileBurningAndOncePerTickForBothHands() {
        ServerPlayer h = at(0), t = at(2);
        h.setItemSlot(EquipmentSlot.MAINHAND, tool("sword", "self_ignition", 1));
        h.setItemSlot(EquipmentSlot.OFFHAND, tool("sword", "self_ignition", 1));
        tick(20);
        assertEquals(20F, t.m_21223_(), 1e-4);
        h.m_20254_(10);
        tick(20);
        assertEquals(20F - h.m_21133_(Attributes.f_22281_), t.m_21223_(), 1e-4);
    }

    @Test
    void rangedGreedScalesTheShotAndAHitAddsDecayingStacksShownAsEffect() {
        ServerPlayer o = at(0), t = at(20);
        ItemStack bow = tool("bow", "ranged_greed", 1);
        MobEffect greed = effect("ranged_greed");
        Arrow arrow = launch(o, ToolStack.from(bow), new ItemStack(bow.m_41720_()), true);
        assertEquals(2.4, arrow.m_36789_(), 1e-6);
        fly(arrow, t);
        tick(1);
        assertEquals(1, o.m_21124_(greed).m_19564_());
        tick(84);
        assertEquals(0, o.m_21124_(greed).m_19564_());
        tick(20);
        assertNull(o.m_21124_(greed));
    }

    @Test
    void rangedGreedVolleySharesOneShotThatGrantsStacksOnce() {
        ServerPlayer o = at(0), t = at(20);
        ToolStack bow = ToolStack.from(tool("bow", "ranged_greed", 1));
        ItemStack ammo = new ItemStack(bow.getItem(), 3);
        assertTrue(launch(o, bow, ammo, true).getPersistentData().m_128471_("tprt:ranged_greed_unsupported"));
        Arrow a = launch(o, bow, ammo, false), b = launch(o, bow, ammo, true), c = launch(o, bow, ammo, false);
        String shot = "tprt:ranged_greed_shot";
        assertEquals(a.getPersistentData().m_128469_(shot).m_128342_("Shot"), c.getPersistentData().m_128469_(shot).m_128342_("Shot"));
        assertEquals(2.4, b.m_36789_(), 1e-6);
        fly(a, t);
        fly(c, t);
        tick(1);
        assertEquals(1, o.m_21124_(effect("ranged_greed")).m_19564_());
    }

    @Test
    void terrorStarvationEmptiesHungerOfAHelmetWearerAtHalfHealthThenCoolsDown() {
        ServerPlayer p = at(0);
        ItemStack helmet = tool("helmet", "terror_starvation", 1);
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        p.m_36324_().m_38705_(20);
        p.m_36324_().m_38717_(5);
        p.m_21153_(10.5F);
        armorHooks(p, level.damageSources().magic(), 2);
        assertEquals(20, p.m_36324_().m_38702_());
        p.m_21153_(10);
        armorHooks(p, level.damageSources().magic(), 2);
        assertEquals(0, p.m_36324_().m_38702_());
        assertEquals(0F, p.m_36324_().m_38722_());
        assertTrue(p.m_36335_().m_41519_(helmet.m_41720_()));
        p.m_36324_().m_38705_(20);
        armorHooks(p, level.damageSources().magic(), 2);
        assertEquals(20, p.m_36324_().m_38702_());
    }
}

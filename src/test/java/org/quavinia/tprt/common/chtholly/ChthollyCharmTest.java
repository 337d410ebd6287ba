/*
 * Exercises the modifiers elegy_of_world_end, happiest_girl_in_the_world and
 * what_do_you_do_at_the_end_of_the_world on live server players. wearer() equips a player with one
 * of them, foe() spawns a Foe beside it, and hit() and tick() drive combat and time. Each test
 * then reads the modifier's HUD snapshot, health, shield, mana or persistent data. Tooltip tests
 * instead set ChthollySyncData on the client side and compare the shift tooltip with lines built
 * by line(). Spawned entities are collected in made and removed after each test, together with the
 * client sync data and the tooltip key.
 */
package org.quavinia.tprt.common.chtholly;

import static org.junit.jupiter.api.Assertions.*;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.Modifiers.re.elegy_of_world_end;
import org.quavinia.tprt.Modifiers.re.happiest_girl_in_the_world;
import org.quavinia.tprt.Modifiers.re.what_do_you_do_at_the_end_of_the_world;
import org.quavinia.tprt.TprtTest;
import slimeknights.mantle.client.SafeClientAccess;
import slimeknights.mantle.client.TooltipKey;
import top.theillusivec4.curios.api.CuriosApi;

class ChthollyCharmTest extends TprtTest {
    /**
     * wearer() compares against these exact constants by reference, so callers pass them directly,
     * or null for no modifier.
     */
    static final String EL = "elegy_of_world_end", HG = "happiest_girl_in_the_world", WE = "what_do_you_do_at_the_end_of_the_world";
    /**
     * Shared across tests, so each new wearer stands 20 blocks further along z and no two test
     * players overlap.
     */
    static int row;
    final List<Entity> made = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        made.forEach(Entity::m_146870_);
        ChthollySyncData.clearClient();
        SafeClientAccess.setTooltipKey(TooltipKey.UNKNOWN);
    }

    ServerPlayer wearer(String modifier) {
        ServerPlayer p = player();
        p.m_6034_(6000, 64, 20 * ++row);
        made.add(p);
        if (modifier == EL) p.setItemInHand(InteractionHand.MAIN_HAND, tool("sword", EL, 1));
        if (modifier == HG) charm(p, tool("charm", HG, 1));
        if (modifier == WE) p.setItemSlot(EquipmentSlot.HEAD, tool("helmet", WE, 1));
        return p;
    }

    static void charm(ServerPlayer p, ItemStack stack) {
        // Fills the first tinker_charm curio slot; passing the empty stack is how tests unequip a
        // charm.
        CuriosApi.getCuriosInventory(p).resolve().get().getCurios().get("tinker_charm").getStacks().setStackInSlot(0, stack);
    }

    Foe foe(Entity near, float hp) {
        Foe f = new Foe(FOE, level);
        f.m_21051_(Attributes.f_22276_).m_22100_(hp);
        f.m_21153_(hp);
        f.m_6034_(near.m_20185_() + 2, 64, near.m_20189_());
        level.m_7967_(f);
        made.add(f);
        return f;
    }

    static DamageSource src(Entity attacker) {
        // An attacker that is neither a ServerPlayer nor a Mob fails the cast.
        return attacker instanceof ServerPlayer p ? level.damageSources().playerAttack(p) : level.damageSources().mobAttack((Mob) attacker);
    }

    static void hit(Entity target, Entity attacker, float amount) {
        target.f_19802_ = 0;
        target.m_6469_(src(attacker), amount);
    }

    static float mana(ServerPlayer p) {
        return MagicData.getPlayerMagicData(p).getMana();
    }

    static boolean told(ServerPlayer p, String key) {
        // Matches on rendered text, so any received message whose text equals the key's
        // translation counts, whenever it arrived.
        return p.receivedMessagesStandIn.stream().anyMatch(m -> m.getString().equals(Component.m_237115_(key).getString()));
    }

    // ---- elegy_of_world_end ----

    @Test
    void elegyHitMarksHostileAndStoresFortyPercent() {
        ServerPlayer p = wearer(EL);
        hit(foe(p, 100), p, 10);
        // 40 stored tenths is 40% of the 10 damage, i.e. 4.0, on one active target.
        assertEquals(new elegy_of_world_end.ElegyHudSnapshot(true, 1, 40, 5), elegy_of_world_end.getHudSnapshot(p));
    }

    @Test
    void elegyMarkPulsesEverySecondThenDetonatesAtHundredTicks() {
        ServerPlayer p = wearer(EL);
        Foe f = foe(p, 100);
        hit(f, p, 10);
        tick(20);
        // After one second the mark pulses for 30% of the stored 4.0: 90 - 1.2 = 88.8.
        assertEquals(88.8F, f.m_21223_(), 1e-3);
        tick(80);
        // By tick 100 there have been four pulses, at ticks 20 to 80, and then a detonation of the
        // full 4.0 in place of a fifth pulse, which also ends the mark.
        assertEquals(90 - 4 * 1.2F - 4, f.m_21223_(), 1e-3);
        assertEquals(0, elegy_of_world_end.getHudSnapshot(p).activeTargets());
    }

    @Test
    void elegyDetonationHealsOwnerAndRestoresManaOnce() {
        ServerPlayer p = wearer(EL);
        p.m_21153_(10);
        Foe f = foe(p, 100);
        hit(f, p, 10);
        // The foe is left with 3 health, less than the 4.0 stored, and one tick later it is down.
        f.m_21153_(3);
        tick(1);
        assertTrue(f.m_21224_());
        // The owner gains 0.8, which is 20% of the stored 4.0, and mana reads 15; the next test
        // expects the same payout for a different kind of death.
        assertEquals(10.8F, p.m_21223_(), 1e-4);
        assertEquals(15F, mana(p), 1e-4);
    }

    @Test
    void elegyMarkedTargetDyingOtherwisePaysOwner() {
        ServerPlayer p = wearer(EL);
        p.m_21153_(10);
        Foe f = foe(p, 100);
        hit(f, p, 10);
        // Magic damage kills the marked foe without a detonation, yet the owner is paid the same
        // 10.8 health and 15 mana.
        f.m_6469_(level.damageSources().magic(), 1000);
        assertEquals(10.8F, p.m_21223_(), 1e-4);
        assertEquals(15F, mana(p), 1e-4);
    }

    @Test
    void elegyInCurioImprintsOnlyThroughMagicAndUnequipDropsMarks() {
        ServerPlayer p = wearer(null);
        charm(p, tool("charm", EL, 1));
        Foe f = foe(p, 100);
        hit(f, p, 10);
        // From a charm, a plain melee hit leaves no mark.
        assertEquals(0, elegy_of_world_end.getHudSnapshot(p).activeTargets());
        f.f_19802_ = 0;
        // Magic bypasses armor: the whole 10 is taken and 40% of it stored.
        f.m_21051_(Attributes.f_22284_).m_22100_(10);
        f.m_6469_(level.damageSources().source(DamageTypes.MAGIC, p, p), 10);
        assertEquals(40, elegy_of_world_end.getHudSnapshot(p).maxStoredTenths());
        // Emptying the slot and ticking once drops existing marks, so re-equipping shows none.
        charm(p, ItemStack.f_41583_);
        tick(1);
        charm(p, tool("charm", EL, 1));
        assertEquals(0, elegy_of_world_end.getHudSnapshot(p).activeTargets());
    }

    @Test
    void elegyTooltipShowsSyncedEchoesAndDetails() {
        // Synced values of 2 echoes and 123 tenths render as 2 and "12.3"; the detail lines use
        // fixed numbers.
        ChthollySyncData.setClient(new ChthollySyncData(0, 1, 0, 0, 0, false, 0, 0, 0, 0, true, 2, 123, 3, 0, 0, 0, 0, ""));
        List<String> lines = shiftTooltip(tool("charm", EL, 1));
        assertEquals(List.of(line("modifier.tprt.elegy_of_world_end.tooltip.active", 2, "12.3"),
                line("modifier.tprt.elegy_of_world_end.tooltip.detail_imprint", 5, 40),
                line("modifier.tprt.elegy_of_world_end.tooltip.detail_resonance", 30, 100, 20, 50)), lines);
        // Fails if no translation exists and the raw key is rendered instead.
        assertFalse(lines.get(0).startsWith("modifier."));
    }

    // ---- happiest_girl_in_the_world ----

    static happiest_girl_in_the_world.HappiestGirlHudSnapshot hg(ServerPlayer p) {
        return happiest_girl_in_the_world.getHudSnapshot(p);
    }

    @Test
    void happiestGirlAmplifiesHealingAndOverflowBecomesShield() {
        ServerPlayer p = wearer(HG);
        // Health 18 is healed by 4, amplified to 5.2 (4 × 1.3). Of that, 2 fills health to 20 and
        // the 3.2 overflow becomes shield, i.e. 32 shield tenths.
        p.m_21153_(18);
        p.m_5634_(4);
        assertEquals(20F, p.m_21223_());
        assertEquals(3.2F, p.m_6103_(), 1e-4);
        assertEquals(32, hg(p).shieldTenths());
    }

    @Test
    void happiestGirlFoodAndWarmthAddShield() {
        ServerPlayer p = wearer(HG);
        tick(20);
        // One second of ticks adds 0.4 shield.
        assertEquals(0.4F, p.m_6103_(), 1e-4);
        p.m_36324_().m_38705_(2);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().nutrition(8).build()))));
        p.startUsingItem(InteractionHand.MAIN_HAND);
        // Eating the nutrition-8 food raises food from 2 to 10 and the shield by 4.8, which is 0.6
        // per point: 0.4 + 4.8 = 5.2.
        for (int i = 0; i < 33; i++) p.m_8119_();
        assertEquals(10, p.m_36324_().m_38702_());
        assertEquals(5.2F, p.m_6103_(), 1e-4);
        p.m_36324_().eat(6, 0);
        // Six more nutrition adds 3.6, again 0.6 per point: 5.2 + 3.6 = 8.8.
        p.m_8119_();
        assertEquals(8.8F, p.m_6103_(), 1e-4);
    }

    @Test
    void happiestGirlShieldIsSpentOnceByDamage() {
        ServerPlayer p = wearer(HG);
        p.m_7911_(3);
        Foe f = foe(p, 20);
        // The 2 damage comes entirely out of the 3 shield.
        hit(p, f, 2);
        assertEquals(20F, p.m_21223_());
        assertEquals(1F, p.m_6103_(), 1e-4);
        // The 5 damage spends the remaining 1 shield and 4 health; the extra tick checks that
        // nothing is charged a second time.
        hit(p, f, 5);
        assertEquals(16F, p.m_21223_(), 1e-4);
        assertEquals(0F, p.m_6103_());
        tick(1);
        assertEquals(16F, p.m_21223_(), 1e-4);
    }

    @Test
    void happiestGirlShieldGuardsFromHarmfulEffectsKnockbackAndBypassingDamage() {
        ServerPlayer p = wearer(HG);
        p.m_7911_(3);
        tick(1);
        // With a shield up, this effect is refused and the knockback leaves no motion.
        assertFalse(p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 0)));
        p.m_147240_(1, 1, 0);
        assertEquals(0, p.m_20184_().m_82553_(), 1e-9);
        // The 10 magic damage costs only 3 health, 20 → 17, and the whole 3 shield.
        p.m_6469_(level.damageSources().magic(), 10);
        assertEquals(17F, p.m_21223_(), 1e-4);
        assertEquals(0F, p.m_6103_());
    }

    @Test
    void happiestGirlBoostsBeneficialEffects() {
        ServerPlayer p = wearer(HG);
        p.m_7292_(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0));
        MobEffectInstance fx = p.m_21124_(MobEffects.FIRE_RESISTANCE);
        // Fire resistance given at 600 and 0 comes out as 1200 and 1, and its id is recorded under
        // tprt_hg_boosted_fx.
        assertEquals(1200, fx.m_19557_());
        assertEquals(1, fx.m_19564_());
        assertTrue(p.getPersistentData().m_128469_("tprt_hg_boosted_fx").m_128441_("minecraft:fire_resistance"));
    }

    @Test
    void happiestGirlLargeShieldBreakStartsFinaleThenCooldown() {
        ServerPlayer p = wearer(HG);
        p.m_36324_().m_38705_(10);
        p.m_7911_(5);
        Foe f = foe(p, 100);
        // A 6 hit breaks the 5 shield and starts the finale; the 3 shield in the small-break test
        // does not.
        hit(p, f, 6);
        assertNotNull(p.m_21051_(Attributes.f_22281_).m_22111_(java.util.UUID.fromString("d82b47c1-3e94-4a12-b850-7f1a2d9e60b1")));
        assertEquals(1.25, p.m_21133_(Attributes.f_22281_), 1e-6);
        // The break already struck the foe for 35% of the attribute value 1.25 plus 2.5, about
        // 2.94.
        assertEquals(100 - (1.25F * 0.35F + 2.5F), f.m_21223_(), 1e-3);
        assertTrue(told(p, "message.tprt.happiest_girl.finale_start"));
        float before = f.m_21223_();
        hit(f, p, 4);
        // During the finale a 4 hit deals 4 + 4 × 0.35 + 2.5 = 7.9 in total.
        assertEquals(before - 4 - (4 * 0.35F + 2.5F), f.m_21223_(), 1e-3);
        assertEquals(8, hg(p).finaleSec());
        // 160 ticks, the full eight seconds, end the finale, start a 25 second cooldown and return
        // the attribute to 1.0.
        tick(160);
        assertEquals(0, hg(p).finaleSec());
        assertEquals(25, hg(p).cdSec());
        assertEquals(1.0, p.m_21133_(Attributes.f_22281_), 1e-6);
        assertTrue(told(p, "message.tprt.happiest_girl.finale_end"));
    }

    @Test
    void happiestGirlSmallShieldBreakGivesNoFinaleAndUnequipRemovesShield() {
        ServerPlayer p = wearer(HG);
        p.m_7911_(3);
        hit(p, foe(p, 20), 4);
        assertEquals(0, hg(p).finaleSec());
        p.m_7911_(2);
        tick(1);
        // Unequipping removes the 2 shield the charm held; the 1 added afterwards (2 + 1 = 3) is
        // what remains.
        charm(p, ItemStack.f_41583_);
        p.m_7911_(p.m_6103_() + 1);
        tick(1);
        assertEquals(1F, p.m_6103_(), 1e-4);
    }

    @Test
    void happiestGirlTooltipShowsSyncedState() {
        // Shield values of 42 and 60 tenths render as "4.2" and "6.0"; cooldown 12 is shown as is.
        ChthollySyncData.setClient(new ChthollySyncData(0, 1, 0, 0, 0, true, 42, 60, 0, 12, false, 0, 0, 0, 0, 0, 0, 0, ""));
        assertEquals(List.of(line("tooltip.tprt.happiest_girl.state_shielded"), line("tooltip.tprt.happiest_girl.shield", "4.2", "6.0"),
                line("tooltip.tprt.happiest_girl.cooldown", 12)), shiftTooltip(tool("charm", HG, 1)));
    }

    // ---- what_do_you_do_at_the_end_of_the_world ----

    static what_do_you_do_at_the_end_of_the_world.WorldEndHudSnapshot we(ServerPlayer p) {
        return what_do_you_do_at_the_end_of_the_world.getHudSnapshot(p);
    }

    @Test
    void worldEndLevelSumsWornArmorAndArmorInOffhand() {
        ServerPlayer p = wearer(WE);
        p.setItemSlot(EquipmentSlot.FEET, tool("boots", WE, 2));
        // Levels are 1 for the helmet, 2 for the boots and 1 for the chestplate in the off hand,
        // giving 4; the sword in the main hand adds nothing.
        p.setItemInHand(InteractionHand.OFF_HAND, tool("chestplate", WE, 1));
        p.setItemInHand(InteractionHand.MAIN_HAND, tool("sword", WE, 1));
        assertEquals(4, we(p).totalLevel());
    }

    @Test
    void worldEndReducesDamageDefersBelowAnchorAndPlantsAnchor() {
        ServerPlayer p = wearer(WE);
        Foe f = foe(p, 20);
        // 8 damage is cut by 15% to 6.8, so 20 → 13.2, in phase 1 with an empty pool.
        hit(p, f, 8);
        assertEquals(13.2F, p.m_21223_(), 1e-4);
        assertEquals(new what_do_you_do_at_the_end_of_the_world.WorldEndHudSnapshot(1, 1, 0, 0, 0), we(p));
        // The second hit moves to phase 2 and puts 15 tenths, 1.5, into the pool instead of taking
        // it at once.
        hit(p, f, 8);
        assertEquals(8.54F, p.m_21223_(), 1e-4);
        assertEquals(new what_do_you_do_at_the_end_of_the_world.WorldEndHudSnapshot(1, 2, 15, 0, 0), we(p));
    }

    static boolean berserkSpeed(ServerPlayer p) {
        return p.m_21051_(Attributes.f_22283_).m_22111_(java.util.UUID.fromString("c47a91e2-6d18-4f3b-9a21-8e5c3f1d70a1")) != null;
    }

    ServerPlayer berserker() {
        ServerPlayer p = wearer(WE);
        p.m_21153_(2);
        // From 2 health this 20 hit would kill; instead berserk starts with the player left at 1
        // and a 9.0 pool.
        hit(p, foe(p, 20), 20);
        return p;
    }

    @Test
    void worldEndLethalHitStartsBerserkAndDeathIsCancelled() {
        ServerPlayer p = berserker();
        assertEquals(1F, p.m_21223_());
        assertEquals(new what_do_you_do_at_the_end_of_the_world.WorldEndHudSnapshot(1, 3, 90, 6, 0), we(p));
        assertTrue(told(p, "message.tprt.world_end.berserk"));
        assertTrue(berserkSpeed(p));
        p.m_21153_(0);
        // While berserk, death is cancelled and health goes back to 1.
        p.die(level.damageSources().magic());
        assertEquals(1F, p.m_21223_());
    }

    @Test
    void worldEndBerserkEndsPayingPoolOrElseRewindsToAnchor() {
        ServerPlayer paid = berserker(), rewound = berserker();
        // paid is healed to 15, while rewound stays at 1 and is moved 3 blocks from where berserk
        // began.
        paid.m_5634_(14);
        double x = rewound.m_20185_();
        rewound.m_6034_(x + 3, 64, rewound.m_20189_());
        // 120 ticks end the six second berserk: paid covers its 9.0 pool, so 15 − 9 = 6, with a 30
        // second cooldown.
        tick(120);
        assertEquals(6F, paid.m_21223_(), 1e-4);
        assertEquals(new what_do_you_do_at_the_end_of_the_world.WorldEndHudSnapshot(1, 1, 0, 0, 30), we(paid));
        assertTrue(told(paid, "message.tprt.world_end.survived"));
        // rewound returns to 10 health and its original x, with a 60 second cooldown.
        assertEquals(10F, rewound.m_21223_(), 1e-4);
        assertEquals(x, rewound.m_20185_(), 1e-6);
        assertEquals(new what_do_you_do_at_the_end_of_the_world.WorldEndHudSnapshot(1, 1, 0, 0, 60), we(rewound));
        assertTrue(told(rewound, "message.tprt.world_end.rewound"));
    }

    @Test
    void worldEndPoolDrainsEverySecond() {
        ServerPlayer p = wearer(WE);
        Foe f = foe(p, 20);
        hit(p, f, 8);
        hit(p, f, 8);
        // One second drains 1.0 from the pool into health: 8.54 → 7.54 and 15 → 5 tenths.
        tick(20);
        assertEquals(7.54F, p.m_21223_(), 1e-4);
        assertEquals(5, we(p).poolTenths());
    }

    @Test
    void worldEndStateIsSavedOnLogoutAndRestored() {
        ServerPlayer p = berserker();
        // Logout writes pool, berserk ticks and cooldown to persistent data and removes the speed
        // modifier.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        CompoundTag data = p.getPersistentData();
        assertEquals(9F, data.m_128457_("tprt_world_end_delayed_pool"), 1e-4);
        assertEquals(120, data.m_128451_("tprt_world_end_berserk_ticks"));
        assertEquals(1200, data.m_128451_("tprt_world_end_cd"));
        assertFalse(berserkSpeed(p));
        // One player tick reads the saved state back: phase 3, the 9.0 pool and the speed modifier
        // return.
        p.m_8119_();
        assertEquals(3, we(p).phase());
        assertEquals(90, we(p).poolTenths());
        assertTrue(berserkSpeed(p));
    }

    @Test
    void worldEndAliveCloneKeepsPoolAndBerserk() {
        ServerPlayer p = berserker(), next = new ServerPlayer(server, level, "clone");
        CompoundTag id = new CompoundTag();
        id.m_128362_("UUID", p.m_20148_());
        next.m_20258_(id);
        // The final false marks a clone not caused by death, and pool and berserk ticks carry
        // over.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(next, p, false));
        assertEquals(9F, next.getPersistentData().m_128457_("tprt_world_end_delayed_pool"), 1e-4);
        assertEquals(120, next.getPersistentData().m_128451_("tprt_world_end_berserk_ticks"));
    }

    @Test
    void worldEndTooltipShowsSyncedPhaseOnArmorOnly() {
        // Pool 12 tenths renders as "1.2" and phase 3 shows 5; the sword with the same modifier
        // gets no lines.
        ChthollySyncData.setClient(new ChthollySyncData(1, 3, 12, 5, 0, false, 0, 0, 0, 0, false, 0, 0, 0, 0, 0, 0, 0, ""));
        assertEquals(List.of(line("tooltip.tprt.world_end.phase_3", 5), line("tooltip.tprt.world_end.level_summary", 1, 50, 50),
                line("tooltip.tprt.world_end.delayed_pool", "1.2"), line("tooltip.tprt.world_end.ready"),
                line("tooltip.tprt.world_end.detail_q12", "15.0", "40.0", 50, 50), line("tooltip.tprt.world_end.detail_q3", "6.0", 35, 30, 60)),
                shiftTooltip(tool("helmet", WE, 1)));
        assertEquals(List.of(), shiftTooltip(tool("sword", WE, 1)));
    }

    static String line(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }
}

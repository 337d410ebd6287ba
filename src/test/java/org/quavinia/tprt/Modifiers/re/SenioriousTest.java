/*
 * Tests for the seniorious sword modifier, steered by writing ChthollyDataKeys entries straight
 * into the sword's persistent data d. Sneak-use switches between azure and crimson modes, and
 * azure hits steal armor and build heartfire. Crimson hits build a combo and spend heartfire on
 * pure damage. A full combo, running out of heartfire, healing cuts, kills and the tooltip are
 * also checked. use calls m_7203_ on the sword's item and returns its InteractionResult.
 */
package org.quavinia.tprt.Modifiers.re;

import static org.junit.jupiter.api.Assertions.*;
import static org.quavinia.tprt.common.chtholly.ChthollyDataKeys.*;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.common.chtholly.ChthollyCombatHelper;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class SenioriousTest extends ReTest {
    ServerPlayer p = at();
    ItemStack s = tool("sword", "seniorious", 1);
    ModDataNBT d = data(s);
    { p.setItemSlot(EquipmentSlot.MAINHAND, s); p.m_8119_(); }

    InteractionResult use() { return s.m_41720_().m_7203_(level, p, InteractionHand.MAIN_HAND).m_19089_(); }

    /**
     * Puts the sword into crimson mode with the given heartfire, skipping the switch rules that
     * use() enforces.
     */
    void crimson(float heartfire) { d.putString(SN_MODE, "crimson"); d.putFloat(SN_HEARTFIRE, heartfire); }

    @Test
    void sneakUseSwitchesModeUnlessRestingCoolingOrWithoutHeartfire() {
        // Without m_20260_ set, use() passes and switches nothing.
        assertEquals(InteractionResult.PASS, use());
        p.m_20260_(true);
        use();
        assertEquals("No heartfire to switch to crimson", msg(p));
        d.putFloat(SN_HEARTFIRE, 5);
        // With 5 heartfire the switch to crimson succeeds.
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("crimson", d.getString(SN_MODE));
        use();
        assertEquals("Switch on cooldown: 1s", msg(p));
        // 21 ticks clear the 1 s switch cooldown of 20 ticks.
        tick(21);
        use();
        assertEquals("Switched to azure", msg(p));
        tick(21);
        // 60 ticks at 20 per second read as 3 s; while resting, the mode stays azure.
        putLong(d, SN_REST_UNTIL, level.m_46467_() + 60);
        use();
        assertEquals("Resting: 3s left", msg(p));
        assertEquals("azure", d.getString(SN_MODE));
    }

    @Test
    void azureHitStealsArmorAndAddsHeartfireUntilFullHeartfireTurnsCrimson() {
        Foe f = foe(2, 100, 10);
        p.m_5706_(f);
        assertEquals(96.5F, f.m_21223_(), 1e-4);
        // Armor 10 drops to 9.6, so one hit takes 4% of it; heartfire rises from 0 to 10.
        assertEquals(9.6, f.m_21051_(Attributes.f_22284_).m_22135_(), 1e-6);
        assertEquals(10F, d.getFloat(SN_HEARTFIRE));
        // 250 is within one hit's gain of 10 of the 256 cap shown in the tooltip, so the next hit
        // fills it.
        d.putFloat(SN_HEARTFIRE, 250);
        f.f_19802_ = 0;
        p.m_5706_(f);
        // A second 4% steal measured from the base 10 gives 10 − 2 × 0.4 = 9.2, not 9.6 × 0.96 =
        // 9.216.
        assertEquals(9.2, f.m_21051_(Attributes.f_22284_).m_22135_(), 1e-6);
        assertEquals("crimson", d.getString(SN_MODE));
        assertEquals("Heartfire full: switched to crimson", msg(p));
    }

    @Test
    void heldStealStacksAddArmorAndDamageAndCrimsonComboAddsSpeed() {
        ToolStack t = ToolStack.from(s);
        // Five stacks against a target with armor 20 are expected to give +4 armor, which is 5 ×
        // 4% × 20.
        d.putInt(SN_STEAL_STACKS, 5);
        d.putFloat(SN_STEAL_TARGET_ARMOR, 20);
        crimson(50);
        d.putInt(SN_COMBO, 4);
        p.m_8119_();
        assertEquals(4F, ToolAttackUtil.getToolAttribute(t, p, Attributes.f_22284_, 0), 1e-4);
        assertEquals(6F, ToolAttackUtil.getAttributeAttackDamage(t, p, EquipmentSlot.MAINHAND), 1e-4);
        assertEquals(4.48F, ToolAttackUtil.getToolAttribute(t, p, Attributes.f_22283_, 0), 1e-4);
    }

    @Test
    void crimsonHitBuildsComboAndSpendsHeartfireForPureDamage() {
        Foe f = foe(2, 100, 10);
        crimson(100);
        d.putFloat(SN_STEAL_QUALITY, 10000);
        p.m_5706_(f);
        // First hit: 3.5 normal damage plus 17.7 pure damage.
        assertEquals(100 - 3.5F - 17.7F, f.m_21223_(), 0.01);
        p.m_5706_(f);
        // Second hit: another 3.5 plus 40.8 pure; the combo reaches 2, and 100 − 97 = 3 heartfire
        // is spent over the two hits.
        assertEquals(100 - 7F - 17.7F - 40.8F, f.m_21223_(), 0.01);
        assertEquals(2, d.getInt(SN_COMBO));
        assertEquals(97F, d.getFloat(SN_HEARTFIRE));
    }

    @Test
    void fullComboOpensFairylandAndEmptyHeartfireRestsUntilTuned() {
        Foe f = foe(2, 100, 0), g = foe(4, 100, 10);
        crimson(100);
        // Combo 9 on f means the next hit on f completes the 10 shown in the tooltip's combo 0/10.
        d.putInt(SN_COMBO, 9);
        d.putInt(SN_COMBO_TARGET_ID, f.m_19879_());
        d.putInt(SN_CONSUME_STEP, 4);
        p.m_5706_(f);
        assertEquals("Fairyland! 84 heartfire released", msg(p));
        // g stands 4 blocks away with armor 10 and was never hit, yet it loses 16.554 from the
        // release.
        assertEquals(100 - 16.554F, g.m_21223_(), 0.01);
        assertEquals("azure", d.getString(SN_MODE));
        // After the release the mode is back to azure with 5 steal stacks.
        assertEquals(5, d.getInt(SN_STEAL_STACKS));
        // Heartfire 1 is used up by the next crimson hit, which starts the rest.
        crimson(1);
        f.f_19802_ = 0;
        p.m_5706_(f);
        assertEquals("Heartfire exhausted: resting", msg(p));
        assertEquals("azure", d.getString(SN_MODE));
        // Three hits 10 ticks apart during the rest tune it: +16 heartfire, and the rest timer
        // clears to 0.
        for (int i = 0; i < 3; i++) {
            tick(10);
            p.m_5706_(f);
        }
        assertEquals("Tuned: +16 heartfire", msg(p));
        assertEquals(46F, d.getFloat(SN_HEARTFIRE));
        assertEquals(0, getLong(d, SN_REST_UNTIL));
    }

    @Test
    void healingOfCutTargetIsCutThenBlockedAndDirectHealthGainsAreSweptBack() {
        Foe f = foe(2, 200, 0);
        p.m_5706_(f);
        f.m_5634_(10);
        assertEquals(197F, f.m_21223_(), 1e-4);
        // Setting health straight to 199 is pulled back to 197.4 on the next tick, keeping 0.4 of
        // the 2 gained.
        f.m_21153_(199);
        tick(1);
        assertEquals(197.4F, f.m_21223_(), 1e-4);
        crimson(100);
        f.f_19802_ = 0;
        p.m_5706_(f);
        float h = f.m_21223_();
        // In crimson, both the heal and the direct +5 are undone by the next tick, so health
        // returns exactly to h.
        f.m_5634_(10);
        f.m_21153_(h + 5);
        tick(1);
        assertEquals(h, f.m_21223_(), 1e-4);
    }

    @Test
    void killAddsHeartfireThroughKillingHookDoubleOnStolenTarget() {
        // f has armor 10 so hits on it steal; g was never hit.
        Foe f = foe(2, 100, 10), g = foe(3, 1, 0);
        p.m_5706_(f);
        // At 1 health the next hit kills f.
        f.m_21153_(1);
        f.f_19802_ = 0;
        p.m_5706_(f);
        assertEquals(60F, d.getFloat(SN_HEARTFIRE));
        p.m_5706_(g);
        // Killing g, which was never stolen from, adds 90 − 60 = 30.
        assertEquals(90F, d.getFloat(SN_HEARTFIRE));
    }

    @Test
    void tooltipShowsModeHeartfireRateAndCrimsonStatus() {
        // 100.7 shows as 100 in the tooltip.
        crimson(100.7F);
        d.putFloat(SN_STEAL_QUALITY, 8);
        assertEquals(List.of("Mode: Crimson", "Heartfire: 100/256", "Transfer rate: 1.43% (quality 8)", "Cost 1, combo 0/10"), shiftTooltip(s));
    }

    @Test
    void pureDamageIgnoresArmorResistanceAndInvulnerabilityFrames() {
        // Armor 20, effect f_19606_ at amplifier 3 and f_19802_ = 20 all leave the 10 damage
        // whole: health goes 100 to 90, and f_19802_ is left at 20.
        Foe f = foe(2, 100, 20);
        f.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 3));
        f.f_19802_ = 20;
        assertTrue(ChthollyCombatHelper.dealPureDamage(p, f, 10));
        assertEquals(90F, f.m_21223_(), 1e-4);
        assertEquals(20, f.f_19802_);
    }
}

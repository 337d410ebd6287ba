/*
 * Tests for the even_as_the_sun_sets bow modifier. Full-power shots made while m_20260_ is set
 * become up to eight hover arrows, and hits on entities and blocks leave waymarks. Recalling
 * waymarks damages hostiles on each path, repairs the bow and refills hover arrows, and a guard
 * tick spends hover arrows on close foes. shoot drives the launch hooks by hand, hit and hitBlock
 * drive the hit hooks, and store captures arrows one tick apart. Results are read from the HUD
 * snapshot taken at the level's current m_46467_.
 */
package org.quavinia.tprt.Modifiers.re;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InteractionSource;
import slimeknights.tconstruct.library.tools.capability.PersistentDataCapability;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class EvenAsTheSunSetsTest extends ReTest {
    ServerPlayer p = at();
    ItemStack bow = tool("bow", "even_as_the_sun_sets", 1);
    ToolStack t = ToolStack.from(bow);
    { p.setItemSlot(EquipmentSlot.MAINHAND, bow); }

    /**
     * Creates an arrow owned by p, gives it speed 3 along +z with no spread, and runs every
     * PROJECTILE_LAUNCH hook on it; the arrow is not added to the level here, callers do that
     * through m_7967_.
     */
    Arrow shoot() {
        Arrow a = new Arrow(level, p);
        a.shoot(0, 0, 1, 3F, 0);
        for (ModifierEntry e : t.getModifierList()) e.getHook(ModifierHooks.PROJECTILE_LAUNCH).onProjectileLaunch(t, e, p, a, a, PersistentDataCapability.getOrWarn(a), true);
        return a;
    }

    /**
     * Returns true if any modifier's PROJECTILE_HIT hook cancels the hit of a on f.
     */
    boolean hit(Arrow a, Foe f) {
        for (ModifierEntry e : t.getModifierList()) {
            if (e.getHook(ModifierHooks.PROJECTILE_HIT).onProjectileHitEntity(t.getModifiers(), PersistentDataCapability.getOrWarn(a), e, a, new EntityHitResult(f), p, f, true)) return true;
        }
        return false;
    }

    /**
     * Fires a fresh arrow and reports it landing on the top face of the block under x + dx at y
     * 63; no hook may cancel a block hit.
     */
    void hitBlock(double dx) {
        Arrow a = shoot();
        for (ModifierEntry e : t.getModifierList()) {
            assertFalse(e.getHook(ModifierHooks.PROJECTILE_HIT).onProjectileHitsBlock(t.getModifiers(), PersistentDataCapability.getOrWarn(a), e, a,
                    new BlockHitResult(new Vec3(x + dx, 64, 0), Direction.UP, new BlockPos((int) (x + dx), 63, 0), false), p));
        }
    }

    /**
     * Captures n arrows with m_20260_ set, and each m_7967_ must return false. A tick runs between
     * shots because further arrows in the tick of a capture are swallowed rather than stored, as
     * the second test shows. The flag is cleared afterwards.
     */
    void store(int n) {
        p.m_20260_(true);
        for (int i = 0; i < n; i++) {
            assertFalse(level.m_7967_(shoot()));
            tick(1);
        }
        p.m_20260_(false);
    }

    /**
     * Snapshot of hover-arrow and waymark counts for p at the current m_46467_.
     */
    even_as_the_sun_sets.SunSetsHudSnapshot hud() { return even_as_the_sun_sets.getHudSnapshot(p, level.m_46467_()); }

    @Test
    void sneakingFullShotsAreStoredAsHoverArrowsUpToEight() {
        store(8);
        // store(8) fills the cap of 8 exactly.
        assertEquals("Hover arrow stored: 8/8", msg(p));
        p.m_20260_(true);
        // At the cap a ninth full shot is not captured: m_7967_ returns true and the arrow spawns,
        // and the count stays 8.
        Arrow ninth = shoot();
        assertTrue(level.m_7967_(ninth));
        ninth.m_146870_();
        assertEquals(8, hud().hoverCount());
    }

    @Test
    void otherArrowsOfTheCaptureTickAreSwallowedAndSlowShotsFly() {
        p.m_20260_(true);
        // Both shots fall in the same tick: both return false, but only the first becomes a hover
        // arrow, as the final count of 1 shows.
        assertFalse(level.m_7967_(shoot()));
        assertFalse(level.m_7967_(shoot()));
        // Speed 1 is below a full shot, so after the tick this arrow is not captured and spawns
        // normally.
        Arrow slow = new Arrow(level, p);
        slow.shoot(0, 0, 1, 1F, 0);
        tick(1);
        for (ModifierEntry e : t.getModifierList()) e.getHook(ModifierHooks.PROJECTILE_LAUNCH).onProjectileLaunch(t, e, p, slow, slow, PersistentDataCapability.getOrWarn(slow), true);
        assertTrue(level.m_7967_(slow));
        slow.m_146870_();
        assertEquals(1, hud().hoverCount());
    }

    @Test
    void primaryShotLeapsAwayFromCloseHostile() {
        foe(3, 20, 0);
        // f_19789_ starts at 5 and must read 0 after the shot.
        p.f_19789_ = 5;
        assertEquals(3, shoot().m_36796_());
        assertEquals(-0.78, p.m_20184_().f_82481_, 1e-6);
        assertEquals(0.44, p.m_20184_().f_82480_, 1e-6);
        assertEquals(0, p.f_19789_);
    }

    @Test
    void entityHitReleasesHoverArrowsStrikesWithLinkedSwordAndLeavesWaymarks() {
        // A plain sword with no modifier in hotbar slot 1 serves as the linked sword.
        p.m_150109_().m_6836_(1, tool("sword", null, 0));
        store(3);
        Foe f = foe(3, 100, 10);
        // The hit must not be cancelled, and it releases the three stored arrows; expected health
        // is 100 − 3 × 6 − 2 × 0.62 = 80.76.
        assertFalse(hit(shoot(), f));
        // The linked sword strikes from the hand it is swapped into, with the holder's attack damage (1, after armor 0.62).
        assertEquals(100 - 3 * 6 - 2 * 0.62F, f.m_21223_(), 1e-3);
        assertEquals(0, hud().hoverCount());
        // Four waymarks are expected, one more than the three released arrows.
        assertEquals(4, hud().waymarkCount());
    }

    @Test
    void blockHitLeavesWaymark() {
        hitBlock(8);
        assertEquals(1, hud().waymarkCount());
    }

    @Test
    void leftClickRecallDamagesHostilesOnEachPathRepairsBowAndRefillsHoverArrows() {
        // Damage 100 leaves room to see the repair: 5 marks × 2 = 10, so 100 becomes 90.
        t.setDamage(100);
        Foe f = foe(4, 100, 0);
        // Five waymarks, one short of the automatic recall at 6.
        for (int i = 0; i < 5; i++) hitBlock(8);
        p.m_5706_(f);
        assertEquals("Recalled 5 waymarks, refilled 3 hover arrows", msg(p));
        // Each recalled path deals 85% of the arrow's 6, which is 5.1, and five of them make 25.5;
        // with 1 more from m_5706_ itself, health is 100 − 25.5 − 1 = 73.5.
        assertEquals(100 - 5 * 5.1F - 1, f.m_21223_(), 1e-3);
        assertEquals(90, t.getDamage());
        assertEquals(3, hud().hoverCount());
        assertEquals(0, hud().waymarkCount());
    }

    @Test
    void waymarksRecallOnLeftClickUseAtSixOrWhenOneExpires() {
        hitBlock(8);
        for (ModifierEntry e : t.getModifierList()) {
            // A left-click use with a single waymark must succeed and recall it.
            assertEquals(InteractionResult.SUCCESS, e.getHook(ModifierHooks.GENERAL_INTERACT).onToolUse(t, e, p, InteractionHand.MAIN_HAND, InteractionSource.LEFT_CLICK));
        }
        assertEquals("Recalled 1 waymarks, refilled 0 hover arrows", msg(p));
        tick(3);
        // The sixth block hit recalls all six at once, without a left click.
        for (int i = 0; i < 6; i++) hitBlock(8);
        assertEquals("Recalled 6 waymarks, refilled 0 hover arrows", msg(p));
        // One more waymark is left alone for 241 ticks until it expires, which recalls it.
        hitBlock(8);
        tick(241);
        assertEquals("Recalled 1 waymarks, refilled 0 hover arrows", msg(p));
        assertEquals(0, hud().waymarkCount());
    }

    @Test
    void guardTickSpendsNewestHoverArrowOnCloseHostile() {
        // Two hover arrows are stored one tick apart; the later one is the newest.
        store(2);
        // The foe is 2 blocks away, inside the 4.0-block guard radius, with armor 10.
        Foe f = foe(2, 100, 10);
        tick(10);
        // 94 is one arrow's 6 damage; armor 10 does not lower it, just as in the linked-sword
        // test.
        assertEquals(94F, f.m_21223_(), 1e-3);
        // One of the two arrows remains, and the spent one leaves a waymark.
        assertEquals(1, hud().hoverCount());
        assertEquals(1, hud().waymarkCount());
    }

    @Test
    void tooltipShowsSyncedHoverWaymarksLinkedSwordAndDetails() {
        ItemStack sword = tool("sword", null, 0);
        p.m_150109_().m_6836_(1, sword);
        // The hover and waymark lines come from data synced to the client, so p is made the
        // client's player first.
        playAs(p);
        store(1);
        // Waymarks read 0/8 with 0s because none exists.
        assertEquals(List.of("Hover arrows: 1/8 (15s)", "Waymarks: 0/8 (0s)", "Linked sword: " + sword.m_41786_().getString(),
                "Hover: up to 8 arrows for 15s; guards within 4.0 blocks", "Sword: up to 3 strikes, one more per 3 released arrows",
                "Waymarks: 3 ways to recall, automatic at 6; recall deals 85% damage and repairs 2 per mark"), shiftTooltip(bow));
    }
}

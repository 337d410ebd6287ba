/*
 * Tests for the before_i_vanish modifier on test swords and bows. The modifier gives a grace
 * period that holds a tool at 1 durability, and hits or a kill during that grace reforge the tool.
 * It also gives a launched arrow the tool's id, picks a guardian weapon from the hotbar or off
 * hand, and adds tooltip lines. held and graced build a tool in the main hand and push it into
 * grace by damaging it by 5 from damage 498. hit runs every modifier's PROJECTILE_HIT hook the way
 * a landing arrow would.
 */
package org.quavinia.tprt.Modifiers.re;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Test;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.tools.capability.PersistentDataCapability;
import slimeknights.tconstruct.library.tools.helper.ToolDamageUtil;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class BeforeIVanishTest extends ReTest {
    /**
     * Built per test instance, so each test method starts with a fresh player at this instance's
     * own x.
     */
    ServerPlayer p = at();

    /**
     * Equips a level-1 before_i_vanish tool of the given kind in the main hand and returns
     * ToolStack.from of that same stack; later assertions read durability through the returned
     * view.
     */
    ToolStack held(String kind) {
        ItemStack s = tool(kind, "before_i_vanish", 1);
        p.setItemSlot(EquipmentSlot.MAINHAND, s);
        return ToolStack.from(s);
    }

    /**
     * Puts t into grace: from damage 498 a lethal 5 is held back so 1 durability remains, as the
     * first test asserts.
     */
    ToolStack graced(ToolStack t) {
        t.setDamage(498);
        ToolDamageUtil.damage(t, 5, p, null);
        return t;
    }

    /**
     * Runs the PROJECTILE_HIT hook of each modifier on t in order and returns true as soon as one
     * reports the hit cancelled, false if none does; owner and target can be swapped, or owner
     * left null, to check those cases.
     */
    static boolean hit(ToolStack t, Arrow a, ModDataNBT pd, LivingEntity owner, LivingEntity target) {
        for (ModifierEntry e : t.getModifierList()) {
            if (e.getHook(ModifierHooks.PROJECTILE_HIT).onProjectileHitEntity(t.getModifiers(), pd, e, a, new EntityHitResult(target), owner, target, true)) return true;
        }
        return false;
    }

    @Test
    void lethalToolDamageLeavesOneDurabilityWithGraceThenCooldown() {
        ToolStack t = held("sword");
        t.setDamage(498);
        // false means the tool did not break: the lethal 5 left it at 1 instead.
        assertFalse(ToolDamageUtil.damage(t, 5, p, null));
        assertEquals(1, t.getCurrentDurability());
        assertEquals("Before I vanish... the blade holds on", msg(p));
        // A second lethal hit inside the grace window still leaves 1 durability.
        ToolDamageUtil.damage(t, 5, p, null);
        assertEquals(1, t.getCurrentDurability());
        // 301 ticks is just past the 15 s window shown in the tooltip (15 × 20 = 300 ticks); after
        // that, damage returns true and the tool breaks.
        tick(301);
        assertTrue(ToolDamageUtil.damage(t, 5, p, null));
    }

    @Test
    void hitsDuringGraceReforgeOnTheSixthHitOrOnAKill() {
        ToolStack t = graced(held("sword"));
        // f has 100 health, so six hits do not kill it; g has 1, so one hit is a kill.
        Foe f = foe(2, 100, 0), g = foe(3, 1, 0);
        for (int i = 0; i < 6; i++) {
            f.f_19802_ = 0;
            p.m_5706_(f);
        }
        // Grace left 1 durability and reforge restored 175 after the sixth call.
        assertEquals(175, t.getCurrentDurability());
        assertEquals("Reforged: 175 durability restored", msg(p));
        // A second sword goes into inventory slot 3, not the hand, to check that a kill also
        // reforges a tool that is not held.
        ItemStack spareStack = tool("sword", "before_i_vanish", 1);
        p.m_150109_().m_6836_(3, spareStack);
        // held replaces the main-hand item, so t from above is no longer the held tool; spare and
        // main both start graced at 1 durability.
        ToolStack spare = graced(ToolStack.from(spareStack)), main = graced(held("sword"));
        p.m_5706_(g);
        // Both gained 175 from 1: the spare ends at 1 + 175 = 176, while the held sword that made
        // the kill ends one lower at 175.
        assertEquals(176, spare.getCurrentDurability());
        assertEquals(175, main.getCurrentDurability());
    }

    @Test
    void launchedProjectileCarriesToolIdAndItsHitsReforgeWithoutCancellingThem() {
        ToolStack t = graced(held("bow"));
        Arrow a = new Arrow(level, p);
        ModDataNBT pd = PersistentDataCapability.getOrWarn(a);
        // Runs every modifier's PROJECTILE_LAUNCH hook with a as both projectile and arrow,
        // writing into the arrow's persistent data pd.
        for (ModifierEntry e : t.getModifierList()) e.getHook(ModifierHooks.PROJECTILE_LAUNCH).onProjectileLaunch(t, e, p, a, a, pd, true);
        // The arrow carries the tool's identifier under TOOL_UUID_KEY, the same one
        // getOrCreateToolIdentifier returns for t.
        assertEquals(before_i_vanish.getOrCreateToolIdentifier(t), pd.getString(before_i_vanish.TOOL_UUID_KEY));
        Foe f = foe(3, 100, 0);
        // Each of the six hits must return false, so the reforge never cancels the arrow's hit.
        for (int i = 0; i < 6; i++) assertFalse(hit(t, a, pd, p, f));
        // 1 + 175 = 176 after the sixth arrow hit.
        assertEquals(176, t.getCurrentDurability());
        // With the foe as owner and the player as target, or with no owner at all, the hook must
        // still not cancel the hit.
        assertFalse(hit(t, a, pd, f, p));
        assertFalse(hit(t, a, pd, null, f));
    }

    @Test
    void guardianInHotbarParriesProjectilesAndStrikesHostiles() {
        // The guardian sword sits in hotbar slot 1 while the main hand stays empty.
        ItemStack sword = tool("sword", "before_i_vanish", 1);
        p.m_150109_().m_6836_(1, sword);
        Foe f = foe(3, 100, 0);
        // An arrow owned by the foe starts 2.5 blocks from the player and one block up, inside the
        // 4.0-block parry radius, moving toward the player at 0.2 per tick along x.
        Arrow a = new Arrow(EntityType.ARROW, level);
        a.m_5602_(f);
        a.m_6034_(x - 2.5, 65.5, 0);
        a.m_20334_(0.2, 0, 0);
        level.m_7967_(a);
        tick(20);
        assertTrue(a.m_213877_());
        // The sword is swapped into the hand for the strike; the holder's attack damage takes it in only on a later tick.
        assertEquals(99F, f.m_21223_(), 1e-4);
        // Afterwards the main hand is empty again and slot 1 holds the very same ItemStack, so the
        // swap for the strike is undone.
        assertTrue(p.m_21205_().m_41619_());
        assertSame(sword, p.m_150109_().m_8020_(1));
    }

    @Test
    void guardianIsTheFirstHotbarOrOffhandWeaponNeverTheMainHandOrABow() {
        // A sword in the main hand is never picked: the search returns an empty stack.
        held("sword");
        assertTrue(before_i_vanish.findFirstGuardianSwordStack(p).m_41619_());
        // A bow in hotbar slot 2 does not count as a guardian either.
        p.m_150109_().m_6836_(2, tool("bow", "before_i_vanish", 1));
        assertTrue(before_i_vanish.findFirstGuardianSwordStack(p).m_41619_());
        ItemStack off = tool("sword", "before_i_vanish", 1), hot = tool("sword", "before_i_vanish", 1);
        // With only the off hand holding a sword, that sword is chosen.
        p.setItemSlot(EquipmentSlot.OFFHAND, off);
        assertSame(off, before_i_vanish.findFirstGuardianSwordStack(p));
        // A hotbar sword in slot 5 takes precedence over the off hand.
        p.m_150109_().m_6836_(5, hot);
        assertSame(hot, before_i_vanish.findFirstGuardianSwordStack(p));
        // Damage 500 takes the hotbar sword out of the running, so the search falls back to the
        // off hand.
        ToolStack.from(hot).setDamage(500);
        assertSame(off, before_i_vanish.findFirstGuardianSwordStack(p));
    }

    @Test
    void tooltipShowsHeldLineAndDetailsAndGivesTheToolAnId() {
        ItemStack s = tool("sword", "before_i_vanish", 1);
        assertEquals(List.of("Guards from the hotbar or off hand",
                "Guardian: parries projectiles within 4.0 blocks and strikes hostiles within 5.0 blocks",
                "Reforge: within 15s, a kill or 6 hits restore 35% durability"), shiftTooltip(s));
        // Creating the tool is enough to store a non-empty id under TOOL_UUID_KEY, before any
        // launch.
        assertFalse(data(s).getString(before_i_vanish.TOOL_UUID_KEY).isEmpty());
    }
}

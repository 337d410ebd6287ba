/*
 * Drives the lance's charge and its modifiers breaking_through, thunderous_momentum and
 * wall_breaker with server players on a column at x 7000.5. rider() gives a player a freshly built
 * lance, ticks once, and uses it to start the charge. ride() then moves the rider along z by a
 * fixed step before each world tick. Tests check the health of the players hit, attribute
 * modifiers found by the MOMENTUM and SLOW ids, the blocks broken and the damage recorded on the
 * lance's ToolStack.
 */
package org.quavinia.tprt.common.item;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.registries.item.ItemsRegistry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class LanceTest extends TprtTest {
    static final double X = 7000.5;
    /**
     * Ids of the modifiers the lance adds; tests look them up to see whether momentum or the
     * wall-breaking slow is active.
     */
    static final UUID MOMENTUM = UUID.fromString("9c3fa084-e767-49bc-935a-56f0645d765b"), SLOW = UUID.fromString("2b7d64c1-8f2a-4b7e-9d31-6c5a0e4f8b12");

    static ItemStack lance(String... mods) {
        ItemStack stack = tool(ItemsRegistry.LANCE.get(), null, 0);
        ToolStack tool = ToolStack.from(stack);
        // Each named tprt modifier is added at level 1.
        for (String mod : mods) tool.addModifier(new ModifierId("tprt", mod), 1);
        return stack;
    }

    static ServerPlayer at(double z) {
        ServerPlayer p = player();
        p.m_6034_(X, 64, z);
        return p;
    }

    static ServerPlayer rider(double z, ItemStack lance) {
        ServerPlayer p = at(z);
        p.setItemInHand(InteractionHand.MAIN_HAND, lance);
        p.m_8119_();
        lance.use(level, p, InteractionHand.MAIN_HAND);
        return p;
    }

    static void ride(ServerPlayer p, double step, int ticks) {
        for (int i = 0; i < ticks; i++) {
            p.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + step);
            tick(1);
        }
    }

    static AttributeModifier speed(ServerPlayer p, UUID id) {
        return p.m_21051_(Attributes.f_22279_).m_22111_(id);
    }

    @Test
    void chargeHitsEachTargetOnceRaisedBySpeedAndBreakingThroughCosting10AndEnds40TicksAfterFirstHit() {
        ServerPlayer a = at(3), b = at(6.5);
        ItemStack lance = lance("breaking_through");
        ServerPlayer p = rider(0.5, lance);
        assertEquals(1 + 3, p.m_21133_(Attributes.f_22281_));
        // Expected hit damage: the attribute value 4 scaled by 1 + (0.15 − 0.13) × 3, i.e. 4 ×
        // 1.06 = 4.24, where 0.15 is the step ride() uses.
        double base = p.m_21133_(Attributes.f_22281_) * (1 + (0.15 - 0.13) * 3);
        ride(p, 0.15, 40);
        assertEquals(20 - base, a.m_21223_(), 1e-4);
        // b, the second target reached, takes 20% more: 4.24 × 1.2 ≈ 5.09.
        assertEquals(20 - base * 1.2, b.m_21223_(), 1e-4);
        // Two hits, each costing 10 for breaking_through plus 2, give 24 tool damage.
        assertEquals(2 * (10 + 2), ToolStack.from(lance).getDamage());
        assertTrue(p.m_6117_());
        // The charge is still on after 40 moves and ends on the next one, matching a 40 tick
        // window counted from the first hit.
        ride(p, 0.15, 1);
        assertFalse(p.m_6117_());
        for (ServerPlayer e : new ServerPlayer[]{a, b, p}) e.m_146870_();
    }

    @Test
    void thunderousMomentumRampsWithHeldTicksAndGoesWhenTheChargeEnds() throws Exception {
        ServerPlayer p = rider(20.5, lance("thunderous_momentum"));
        Foe mount = FOE.m_20615_(level);
        Field vehicle = Entity.class.getDeclaredField("vehicle");
        vehicle.setAccessible(true);
        // Sets the private vehicle field directly, so the player counts as mounted on the Foe
        // without a riding setup.
        vehicle.set(p, mount);
        tick(21);
        // After 21 ticks the momentum modifier is 0.25, as MULTIPLY_TOTAL, on both rider and
        // mount.
        assertEquals(0.25, speed(p, MOMENTUM).m_22218_(), 1e-9);
        assertEquals(0.25, mount.m_21051_(Attributes.f_22279_).m_22111_(MOMENTUM).m_22218_(), 1e-9);
        assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, speed(p, MOMENTUM).m_22217_());
        p.releaseUsingItem();
        assertNull(speed(p, MOMENTUM));
        assertNull(mount.m_21051_(Attributes.f_22279_).m_22111_(MOMENTUM));
        p.m_146870_();
    }

    @Test
    void chargeEndsOnSwapDeathLogoutAndDimensionChange() {
        Runnable[] causes = new Runnable[4];
        ServerPlayer[] p = new ServerPlayer[1];
        // Swapping to a new lance stack ends the charge, even though it carries the same modifier.
        causes[0] = () -> { p[0].setItemInHand(InteractionHand.MAIN_HAND, lance("thunderous_momentum")); tick(2); };
        causes[1] = () -> p[0].m_6469_(p[0].m_269291_().genericKill(), 1000);
        causes[2] = () -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p[0]));
        // Giving the same dimension as both source and target is enough to end it.
        causes[3] = () -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p[0], level.m_46472_(), level.m_46472_()));
        for (Runnable cause : causes) {
            p[0] = rider(40.5, lance("thunderous_momentum"));
            tick(3);
            assertNotNull(speed(p[0], MOMENTUM));
            cause.run();
            assertNull(speed(p[0], MOMENTUM));
            p[0].m_146870_();
        }
    }

    @Test
    void wallBreakerBreaksNineSoftBlocksNearestFirstAndSlowsWhileBreaking() {
        // Fills x 6999–7001, y 64–66, z 101–102 with the block that dirt() counts, then puts three
        // other blocks in the middle row at z 101.
        for (int y = 64; y <= 66; y++) for (int x = 6999; x <= 7001; x++) for (int z = 101; z <= 102; z++) set(x, y, z, Blocks.f_50493_);
        set(7000, 65, 101, Blocks.f_50080_);
        set(6999, 65, 101, Blocks.f_49990_);
        set(7001, 65, 101, Blocks.f_50752_);
        ItemStack lance = lance("wall_breaker");
        ServerPlayer p = rider(100.4, lance);
        ride(p, 0.15, 1);
        // The first move clears all six counted blocks at z 101, none at z 102, and applies a -0.6
        // slow.
        assertEquals(0, dirt(101));
        assertEquals(6, dirt(102));
        assertEquals(-0.6, speed(p, SLOW).m_22218_(), 1e-9);
        ride(p, 0.15, 1);
        assertEquals(0, dirt(102));
        assertNotNull(speed(p, SLOW));
        // The third move breaks nothing, so the slow is gone; the three other blocks stay and the
        // lance has taken 15 damage.
        ride(p, 0.15, 1);
        assertNull(speed(p, SLOW));
        assertEquals(Blocks.f_50080_, level.m_8055_(new BlockPos(7000, 65, 101)).m_60734_());
        assertEquals(Blocks.f_49990_, level.m_8055_(new BlockPos(6999, 65, 101)).m_60734_());
        assertEquals(Blocks.f_50752_, level.m_8055_(new BlockPos(7001, 65, 101)).m_60734_());
        assertEquals(15, ToolStack.from(lance).getDamage());
        p.m_146870_();
    }

    static void set(int x, int y, int z, Block block) {
        level.m_46597_(new BlockPos(x, y, z), block.m_49966_());
    }

    /**
     * Counts the blocks of that type in the 3 × 3 face at the given z.
     */
    static int dirt(int z) {
        int n = 0;
        for (int y = 64; y <= 66; y++) for (int x = 6999; x <= 7001; x++) if (level.m_8055_(new BlockPos(x, y, z)).m_60734_() == Blocks.f_50493_) n++;
        return n;
    }
}

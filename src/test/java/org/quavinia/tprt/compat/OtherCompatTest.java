/*
 * Tests this mod's compat armor and boot modifiers in the shared test world: the_dragon_lord's
 * damage reduction and flight, flourishing's crop growth, and that the compat registers have run.
 * Helpers place a player at a given x and equip tools from tool(). They then call the modifier
 * hooks directly instead of moving or hitting the player: MODIFY_DAMAGE for each worn armor piece,
 * with the amount chained, and BOOT_WALK once for the boots. Flight is read after single tick()
 * calls. The level and the player(), tool(), modifier() and tick() helpers come as statics from
 * TprtTest, and each test builds at its own x so that placed blocks and players do not overlap.
 */
package org.quavinia.tprt.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.compat.Cloudertinker.CTCompat;
import org.quavinia.tprt.compat.Create.CreateCompat;
import org.quavinia.tprt.compat.Goety.Modifiers.Dark_Condensation;
import org.quavinia.tprt.compat.Iceandfire.Modifires.The_dragon_lord;
import org.quavinia.tprt.compat.Immortalers_Delight.Modifiers.flourishing;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.util.ModifierDeferredRegister;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class OtherCompatTest extends TprtTest {
    /**
     * The order taken() walks the slots in, feet to head; each piece's modifiers see the amount
     * left by the pieces before it.
     */
    static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    static ServerPlayer at(double x) {
        ServerPlayer p = player();
        // Players stand at y 64 and z 0.5, so their block is (x, 64, 0), which is the row walk()
        // plants around.
        p.m_6034_(x, 64, 0.5);
        return p;
    }

    static ServerPlayer wearingDragonLord(double x, double maxHealth) {
        ServerPlayer p = at(x);
        p.setItemSlot(EquipmentSlot.CHEST, tool("chestplate", "the_dragon_lord", 1));
        p.setItemSlot(EquipmentSlot.LEGS, tool("leggings", "the_dragon_lord", 1));
        p.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        return p;
    }

    static float taken(ServerPlayer p, DamageSource source, float amount) {
        for (EquipmentSlot slot : ARMOR) {
            ItemStack stack = p.m_6844_(slot);
            // Empty slots are skipped before ToolStack.from is called on them.
            if (stack.m_41619_()) continue;
            ToolStack t = ToolStack.from(stack);
            // Each call receives the amount the previous hook returned, so chest and legs both get
            // a turn at the same hit.
            for (ModifierEntry e : t.getModifierList()) amount = e.getHook(ModifierHooks.MODIFY_DAMAGE).modifyDamageTaken(t, e, new EquipmentContext(p), slot, source, amount, true);
        }
        return amount;
    }

    @Test
    void dragonLordLowersDamageFromLivingAttackersByMaxHealthOnceInSlotInCharge() {
        ServerPlayer attacker = at(11010);
        // Pairs of max health and the expected result of a 10-point player attack: 100 gives 6,
        // 150 gives 5, and both 151 and 1000 give 0.04.
        float[][] cases = {{100, 6}, {150, 5}, {151, 0.04f}, {1000, 0.04f}};
        for (float[] c : cases) {
            // A fresh player is made for each case, so one case's health never carries into the
            // next.
            ServerPlayer p = wearingDragonLord(11000, c[0]);
            assertEquals(c[1], taken(p, level.damageSources().playerAttack(attacker), 10), 1e-4, "max " + c[0]);
            // magic() has no attacking entity, so it must come through at the full 10 at every max
            // health.
            assertEquals(10, taken(p, level.damageSources().magic(), 10), 1e-6);
        }
    }

    @Test
    void dragonLordLetsPlayerFlyOnlyWhileWornWithMaxHealthAtLeast100() {
        ServerPlayer p = wearingDragonLord(11050, 100);
        // Each check follows one tick, so flight reflects that tick's armor and max health.
        tick(1);
        assertTrue(p.m_150110_().f_35936_);
        // 99 is just under the limit and 100 restores flight, so 100 itself counts.
        p.m_21051_(Attributes.f_22276_).m_22100_(99);
        tick(1);
        assertFalse(p.m_150110_().f_35936_);
        p.m_21051_(Attributes.f_22276_).m_22100_(100);
        tick(1);
        assertTrue(p.m_150110_().f_35936_);
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.f_41583_);
        p.setItemSlot(EquipmentSlot.LEGS, ItemStack.f_41583_);
        // The chestplate goes into the inventory rather than away, so carrying it without wearing
        // it must not keep flight.
        p.m_150109_().m_36054_(tool("chestplate", "the_dragon_lord", 1));
        tick(1);
        assertFalse(p.m_150110_().f_35936_);
    }

    static int age(int x, int z) {
        // Reads the crop age at y 64; the default crop state placed by walk() is age 0, so any
        // value above 0 means it grew.
        return level.m_8055_(new BlockPos(x, 64, z)).m_61143_(CropBlock.f_52244_);
    }

    static ItemStack walk(int x, boolean onGround) {
        // Builds a 7 by 5 patch around x: farmland at y 63 with crops above. The exception is dx
        // -1, z 0, where a different block lies under the crop.
        for (int dx = -3; dx <= 3; dx++) for (int z = -2; z <= 2; z++) {
            level.m_46597_(new BlockPos(x + dx, 63, z), (dx == -1 && z == 0 ? Blocks.f_50069_ : Blocks.f_50093_).m_49966_());
            level.m_46597_(new BlockPos(x + dx, 64, z), Blocks.f_50092_.m_49966_());
        }
        ServerPlayer p = at(x + 0.5);
        // Fresh boots on each call, so any damage read afterwards comes from this one step.
        ItemStack boots = tool("boots", "flourishing", 1);
        p.setItemSlot(EquipmentSlot.FEET, boots);
        // The on-ground flag is set by hand because the hook is called directly and the player
        // never moves.
        p.m_6853_(onGround);
        ToolStack t = ToolStack.from(boots);
        // One step from the block at z -1 into the player's block (x, 64, 0).
        for (ModifierEntry e : t.getModifierList()) e.getHook(ModifierHooks.BOOT_WALK).onWalk(t, e, p, p.m_20183_().m_7918_(0, 0, -1), p.m_20183_());
        return boots;
    }

    @Test
    void flourishingWalkBonemealsCropsOnFarmlandWithinRadiusAndDamagesBoots() {
        ItemStack boots = walk(11100, true);
        // Offsets from the player's block (2, 0) and (1, 2), at squared distances 4 and 5, must
        // both grow.
        assertTrue(age(11102, 0) > 0);
        assertTrue(age(11101, 2) > 0);
        // One step costs exactly one point of durability.
        assertEquals(1, ToolStack.from(boots).getDamage());
    }

    @Test
    void flourishingSkipsCornersOutsideCircleCropsOffFarmlandAndAirborneSteps() {
        walk(11200, true);
        // (2, 2) and (3, 0), at squared distances 8 and 9, stay at age 0, so the edge lies between
        // 5 and 8. (-1, 0) is the crop over the non-farmland block.
        assertEquals(0, age(11202, 2));
        assertEquals(0, age(11203, 0));
        assertEquals(0, age(11199, 0));
        ItemStack boots = walk(11300, false);
        assertEquals(0, age(11301, 0));
        // An airborne step neither grows crops nor damages the boots.
        assertEquals(0, ToolStack.from(boots).getDamage());
    }

    @Test
    void compatRegistersRunWhenTheirModsAreLoaded() {
        // modifier() must resolve each id to its compat class, which needs those registrations to
        // have run.
        assertInstanceOf(The_dragon_lord.class, modifier("the_dragon_lord"));
        assertInstanceOf(flourishing.class, modifier("flourishing"));
        assertInstanceOf(Dark_Condensation.class, modifier("dark_condensation"));
        for (ModifierDeferredRegister r : List.of(CreateCompat.CREATE_MODIFIERS, CTCompat.CT_MODIFIERS)) {
            // A late entry must be refused with IllegalStateException, which is how the test shows
            // each register has already been processed.
            assertThrows(IllegalStateException.class, () -> r.register("late", Dark_Condensation::new));
        }
    }
}

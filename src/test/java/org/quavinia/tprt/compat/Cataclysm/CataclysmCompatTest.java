/*
 * Exercises the Cataclysm compatibility features against the shared level from TprtTest: spirit
 * and flagged arrows being swapped for phantom or sandstorm arrows, soul puncture hit tracking,
 * the gauntlet pull, amethyst bonus damage and the altar blessing recipe. The static helpers build
 * dummy mobs, shooters and arrows at X and at a z band of their own for each test, and near only
 * searches within 30 blocks of that band. launch and hit call the modifiers' projectile hooks
 * directly, so the tests can observe a modifier without drawing a bow. Private state is read
 * through reflection, namely Soul_puncture's TRACKED map and the altar mixin's injected method.
 */
package org.quavinia.tprt.compat.Cataclysm;

import static org.junit.jupiter.api.Assertions.*;

import com.github.L_Ender.cataclysm.blockentities.AltarOfAmethyst_Block_Entity;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.common.SoulArrowVisuals;
import org.quavinia.tprt.compat.Cataclysm.Modifiers.Soul_puncture;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtCursedSandstormArrow;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtPhantomArrow;
import org.quavinia.tprt.compat.Cataclysm.recipe.AmethystToolBlessingRecipe;
import org.quavinia.tprt.mixin.AltarOfAmethystMixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.tools.capability.EntityModifierCapability;
import slimeknights.tconstruct.library.tools.capability.PersistentDataCapability;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class CataclysmCompatTest extends TprtTest {
    /**
     * Shared x coordinate for every test; each test varies only z, and near searches 30 blocks
     * either side of X.
     */
    static final double X = 9000;
    /**
     * Entity types are built here rather than looked up, so Dummy mobs and spectral arrows can be
     * made without registering them.
     */
    static final EntityType<Dummy> DUMMY = EntityType.Builder.<Dummy>m_20704_(Dummy::new, MobCategory.MISC).m_20712_("dummy");
    static final EntityType<SpectralArrow> SPECTRAL = EntityType.Builder.<SpectralArrow>m_20704_(SpectralArrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("spectral_arrow");

    /**
     * A mob whose reported type comes from the mutable type field, so one class can act as each of
     * the three target types in the amethyst test.
     */
    static class Dummy extends Mob {
        MobType type = MobType.f_21640_;
        Dummy(EntityType<? extends Mob> t, Level l) { super(t, l); }
        @Override public MobType m_6336_() { return type; }
    }

    /**
     * Sets type before the entity is added through m_7967_, so any code that reacts to the spawn
     * already sees the chosen type; y is fixed at 64.
     */
    static Dummy mob(double x, double z, MobType type) {
        Dummy m = DUMMY.m_20615_(level);
        m.type = type;
        m.m_6034_(x, 64, z);
        level.m_7967_(m);
        return m;
    }

    static ServerPlayer shooter(double z) {
        ServerPlayer p = player();
        p.m_6034_(X, 64, z);
        return p;
    }

    /**
     * Returns the same instance so that calls can be chained, as the first test does with
     * m_36762_.
     */
    static <T extends AbstractArrow> T arrow(T a, Entity owner, double z, Vec3 motion) {
        a.m_6034_(X, 65, z);
        a.m_20256_(motion);
        a.m_5602_(owner);
        return a;
    }

    /**
     * Mirrors what a launch does: the tool's modifiers are copied onto the arrow first, because
     * hit later reads them back from the arrow and not from the tool.
     */
    static void launch(ItemStack stack, LivingEntity shooter, AbstractArrow arrow) {
        ToolStack tool = ToolStack.from(stack);
        // If the arrow has no modifier capability this does nothing, and hit would then find no
        // modifiers.
        arrow.getCapability(EntityModifierCapability.CAPABILITY).ifPresent(c -> c.setModifiers(tool.getModifiers()));
        for (ModifierEntry e : tool.getModifierList())
            e.getHook(ModifierHooks.PROJECTILE_LAUNCH).onProjectileLaunch(tool, e, shooter, arrow, arrow, PersistentDataCapability.getOrWarn(arrow), true);
    }

    /**
     * ORs together the result of every PROJECTILE_HIT hook, so one true from any modifier makes
     * the result true; an arrow with no modifiers gives false.
     */
    static boolean hit(AbstractArrow arrow, LivingEntity owner, LivingEntity target) {
        boolean stop = false;
        var mods = EntityModifierCapability.getOrEmpty(arrow);
        for (ModifierEntry e : mods.getModifiers())
            stop |= e.getHook(ModifierHooks.PROJECTILE_HIT).onProjectileHitEntity(mods, PersistentDataCapability.getOrWarn(arrow), e, arrow, new EntityHitResult(target), owner, target);
        return stop;
    }

    @SuppressWarnings("unchecked")
    static Map<AbstractArrow, Set<UUID>> tracked(Entity shooter) throws Exception {
        // TRACKED maps a shooter's UUID to its arrows, and each arrow to the set of entity UUIDs
        // it has hit; a shooter with no entry yields an empty immutable map.
        Field f = Soul_puncture.class.getDeclaredField("TRACKED");
        f.setAccessible(true);
        return ((Map<UUID, Map<AbstractArrow, Set<UUID>>>) f.get(null)).getOrDefault(shooter.m_20148_(), Map.of());
    }

    static <T extends Entity> List<T> near(Class<T> type, double z) {
        // Box spans 60 blocks in x and z and 0 to 200 in y; the predicate accepts every entity of
        // the requested class.
        return level.m_6443_(type, new AABB(X - 30, 0, z - 30, X + 30, 200, z + 30), e -> true);
    }

    static MobEffect effect(String path) {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cataclysm", path));
    }

    @Test
    void cursedSpiritArrowBecomesPhantomArrowKeepingItsState() throws Exception {
        ServerPlayer p = shooter(-5);
        SpectralArrow a = new SpectralArrow(SPECTRAL, level);
        CompoundTag duration = new CompoundTag();
        duration.m_128405_("Duration", 60);
        a.m_7378_(duration);
        arrow(a, p, 0, new Vec3(0, 0, 1.5)).m_36762_(true);
        a.m_36767_((byte) 2);
        PersistentDataCapability.getOrWarn(a).putInt(new ResourceLocation("tprt", "x"), 7);
        launch(tool("bow", "cursed_spirit_arrow", 1), p, a);
        // The launch raises the value set just above from 2 to 3; the phantom is later expected to
        // hold 3 as well.
        assertEquals(3, a.m_36796_());
        // m_7967_ returns false and the original is removed, so the spawn was intercepted and
        // something else entered the level instead.
        assertFalse(level.m_7967_(a));
        assertTrue(a.m_213877_());
        TprtPhantomArrow r = near(TprtPhantomArrow.class, 0).get(0);
        // One list comparison covering owner, motion, value, flag and persistent int, so a failure
        // prints every field at once.
        assertEquals(List.of(p, new Vec3(0, 0, 1.5), (byte) 3, true, 7), List.of(r.m_19749_(), r.m_20184_(), r.m_36796_(), r.m_36792_(),
                PersistentDataCapability.getOrWarn(r).getInt(new ResourceLocation("tprt", "x"))));
        assertEquals(1, EntityModifierCapability.getOrEmpty(r).getLevel(CataclysmCompat.CURSED_SPIRIT_ARROW.getId()));
        // Tracking moves to the replacement; the original spectral arrow must not be left in
        // TRACKED.
        assertTrue(tracked(p).containsKey(r) && !tracked(p).containsKey(a));
        Dummy m = mob(X, 4, MobType.f_21640_);
        assertFalse(hit(r, p, m));
        // A hit that no hook reports as true still records the mob's UUID under the phantom.
        assertEquals(Set.of(m.m_20148_()), tracked(p).get(r));
        tick(4);
        assertTrue(m.m_21223_() < 20);
        // Four ticks after the hit the glow has between 51 and 60 ticks left, which ties it to the
        // Duration of 60 loaded above.
        int glow = m.m_21124_(MobEffects.f_19619_).m_19557_();
        assertTrue(glow > 50 && glow <= 60, "glowing " + glow);
    }

    @Test
    void soulPunctureTracksMarksRecordsAndForgetsArrows() throws Exception {
        ServerPlayer p = shooter(95);
        ItemStack bow = tool("bow", "soul_puncture", 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, bow);
        Arrow a = arrow(new Arrow(level, p), p, 100, new Vec3(0, 0, 1));
        launch(bow, p, a);
        assertTrue(SoulArrowVisuals.isMarked(a));
        assertEquals(0, a.m_36796_());
        level.m_7967_(a);
        assertFalse(a.m_213877_());
        Dummy m = mob(X + 10, 100, MobType.f_21640_);
        assertFalse(hit(a, p, m));
        assertEquals(Set.of(m.m_20148_()), tracked(p).get(a));
        tick(1);
        // Still tracked after a tick while the arrow stays in the level.
        assertTrue(tracked(p).containsKey(a));
        a.m_146870_();
        tick(1);
        // After m_146870_ and one tick nothing is left for this shooter, either because the arrow
        // entry or the shooter entry was dropped.
        assertTrue(tracked(p).isEmpty());
    }

    @Test
    void phantomArrowSpectralDurationSurvivesSaveAndLoad() {
        EntityType<TprtPhantomArrow> type = CataclysmCompat.TPRT_PHANTOM_ARROW.get();
        int[] got = new int[3];
        CompoundTag src = new CompoundTag();
        src.m_128405_("Duration", 77);
        // Three cases traced through a save and load: a spectral arrow with Duration 77 gives 77,
        // a spectral arrow with an empty tag gives 200, and a plain Arrow handed the same Duration
        // 77 tag gives 0, so the source type matters and not only the tag.
        CompoundTag[] sources = {src, new CompoundTag(), src};
        AbstractArrow[] from = {new SpectralArrow(SPECTRAL, level), new SpectralArrow(SPECTRAL, level), new Arrow(EntityType.ARROW, level)};
        for (int i = 0; i < 3; i++) {
            TprtPhantomArrow ph = type.m_20615_(level);
            ph.copySpectralEffect(from[i], sources[i]);
            TprtPhantomArrow back = type.m_20615_(level);
            // Loads a second phantom from the first one's saved tag, so the value read back must
            // come through serialization.
            back.m_20258_(ph.m_20240_(new CompoundTag()));
            got[i] = back.m_20240_(new CompoundTag()).m_128451_("TprtSpectralDuration");
        }
        assertArrayEquals(new int[]{77, 200, 0}, got);
    }

    @Test
    void flaggedArrowBecomesHomingSandstormWithSideArrows() {
        ServerPlayer p = shooter(200);
        p.m_146922_(0);
        Dummy target = mob(X + 1, 220, MobType.f_21640_);
        Arrow a = arrow(new Arrow(level, p), p, 201, new Vec3(0, 0, 3));
        a.getCapability(EntityModifierCapability.CAPABILITY).ifPresent(c -> c.setModifiers(ToolStack.from(tool("bow", "cursed_spirit_arrow", 1)).getModifiers()));
        a.getPersistentData().m_128379_("tprt:replace_with_cursed_sandstorm", true);
        assertFalse(level.m_7967_(a));
        List<TprtCursedSandstormArrow> storms = near(TprtCursedSandstormArrow.class, 200);
        assertEquals(3, storms.size());
        // The middle storm keeps the original arrow's UUID, which is how it is told apart from the
        // two side arrows.
        TprtCursedSandstormArrow center = storms.stream().filter(s -> s.m_20148_().equals(a.m_20148_())).findFirst().orElseThrow();
        // A launch speed of 3 along z becomes a z motion of 0.2 on the center storm.
        assertEquals(0.2, center.m_20184_().f_82481_, 1e-6);
        for (TprtCursedSandstormArrow s : storms) {
            if (s == center) continue;
            assertEquals(AbstractArrow.Pickup.DISALLOWED, s.f_36705_);
            // Each side storm leaves at 15 degrees off the z axis, measured as atan2 of |x| over
            // z, so one goes to each side of the center line.
            assertEquals(15, Math.toDegrees(Math.atan2(Math.abs(s.m_20184_().f_82479_), s.m_20184_().f_82481_)), 0.01);
        }
        tick(14);
        // After 14 ticks the center still has zero x motion, so no homing has started yet.
        assertEquals(0, center.m_20184_().f_82479_, 1e-9);
        double speed = 0;
        for (int i = 0; i < 6; i++) {
            tick(1);
            speed = Math.max(speed, center.m_20184_().m_82553_());
        }
        // The target sits one block toward +x, so positive x motion within the next six ticks
        // shows the turn toward it; speed is capped at 0.9 over those ticks.
        assertTrue(center.m_20184_().f_82479_ > 0, "homes toward the target");
        assertTrue(speed <= 0.9 + 1e-6);
        assertTrue(target.m_6084_());
    }

    @Test
    void sandstormHitScalesByLaunchSpeedCursesAndFadesOut() {
        // The storm has a null owner and a launch speed of 3; the mob stands 3 blocks ahead at z
        // 303.
        Dummy m = mob(X, 303, MobType.f_21640_);
        TprtCursedSandstormArrow s = arrow(CataclysmCompat.TPRT_CURSED_SANDSTORM.get().m_20615_(level), null, 300, new Vec3(0, 0, 3));
        s.initializeFlight();
        level.m_7967_(s);
        // Ticks until the mob's health first changes, up to 20 ticks, so the damage is read right
        // after the first hit.
        for (int i = 0; i < 20 && m.m_21223_() == 20; i++) tick(1);
        // 20 minus 14 is 6 damage from this hit, and the desert curse amplifier is checked next.
        assertEquals(14, m.m_21223_(), 1e-4);
        assertEquals(1, m.m_21124_(effect("curse_of_desert")).m_19564_());
        TprtCursedSandstormArrow old = arrow(CataclysmCompat.TPRT_CURSED_SANDSTORM.get().m_20615_(level), null, 330, new Vec3(0, 0, 3));
        CompoundTag t = old.m_20240_(new CompoundTag());
        // Loads a storm that is already 285 ticks old; if StormAge rises by one each tick, it is
        // stationary from about age 290, still present at 299 and gone by 301.
        t.m_128405_("StormAge", 285);
        t.m_128379_("StormInitialized", true);
        old.m_20258_(t);
        level.m_7967_(old);
        tick(1);
        assertTrue(old.m_20184_().m_82553_() <= 0.9);
        tick(4);
        Vec3 at = old.m_20182_();
        tick(9);
        assertFalse(old.m_213877_());
        // Position unchanged over the last 9 ticks, so the storm stands still before it is
        // removed.
        assertEquals(at, old.m_20182_());
        tick(2);
        assertTrue(old.m_213877_());
    }

    @Test
    void gauntletOfGuardPullsAndHurtsWhileUsed() {
        ServerPlayer p = shooter(400);
        ItemStack g = tool("sword", "gauntlet_of_guard", 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, g);
        Dummy m = mob(X + 5, 400, MobType.f_21640_), far = mob(X + 13, 400, MobType.f_21640_);
        g.use(level, p, InteractionHand.MAIN_HAND);
        assertTrue(p.m_6117_());
        tick(1);
        // After one tick the near mob has lost 2.1 health and has negative x motion, toward the
        // player at X; the far mob and the player are unchanged.
        assertEquals(17.9, m.m_21223_(), 1e-4);
        assertTrue(m.m_20184_().f_82479_ < 0);
        assertEquals(20, far.m_21223_());
        assertEquals(20, p.m_21223_());
    }

    @Test
    void amethystProtectionBlessesHolderAndHitsUndeadAndWaterHarder() {
        ServerPlayer p = shooter(500);
        ItemStack s = tool("sword", "amethyst_protection", 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, s);
        tick(20);
        assertTrue(p.m_21023_(effect("blessing_of_amethyst")));
        ToolStack t = ToolStack.from(s);
        Arrow a = new Arrow(level, p);
        // The arrow gets the sword's modifiers, so the arrow damage path also sees
        // amethyst_protection.
        a.getCapability(EntityModifierCapability.CAPABILITY).ifPresent(c -> c.setModifiers(t.getModifiers()));
        float[] got = new float[6];
        // got holds melee losses in slots 0 to 2 and arrow losses in slots 3 to 5. With base 8
        // melee the first two types take 10 and the third 8; with 4 arrow damage they take 5, 5
        // and 4, a factor of 1.25 on the first two.
        MobType[] types = {MobType.f_21641_, MobType.f_21644_, MobType.f_21640_};
        for (int i = 0; i < 3; i++) {
            Dummy m = mob(X + 3, 503 + i * 3, types[i]);
            ToolAttackUtil.performAttack(t, ToolAttackContext.attacker(p).target(m).baseDamage(8).build());
            got[i] = 20 - m.m_21223_();
            Dummy n = mob(X - 3, 503 + i * 3, types[i]);
            n.m_6469_(level.damageSources().arrow(a, p), 4);
            got[i + 3] = 20 - n.m_21223_();
        }
        assertArrayEquals(new float[]{10, 10, 8, 5, 5, 4}, got, 1e-4f);
    }

    @Test
    void altarBlessesAnEligibleToolOnceAfter120Ticks() throws Exception {
        Method cook = AltarOfAmethystMixin.class.getDeclaredMethod("tprt$blessActualTool", Level.class, BlockPos.class, BlockState.class, AltarOfAmethyst_Block_Entity.class, CallbackInfo.class);
        cook.setAccessible(true);
        BlockPos pos = new BlockPos((int) X, 64, 600);
        BlockState state = Blocks.f_50069_.m_49966_();
        AltarOfAmethyst_Block_Entity altar = new AltarOfAmethyst_Block_Entity(pos, state);
        altar.m_142339_(level);
        // tool("sword", null, 0) gives a sword with no modifiers, which the blessing can accept.
        altar.setItem(0, tool("sword", null, 0));
        boolean cancelled = true;
        for (int i = 0; i < 120; i++) {
            // Checked before each call, so the blessing must not appear before the 120th call.
            assertEquals(0, ToolStack.from(altar.getItem(0)).getModifiers().getLevel(CataclysmCompat.AMETHYST_PROTECTION.getId()));
            CallbackInfo ci = new CallbackInfo("cookTick", true);
            cook.invoke(null, level, pos, state, altar, ci);
            cancelled &= ci.isCancelled();
            // cookTick is only reached when the mixin did not cancel it, which matches how an
            // injection that cancels skips the original method.
            if (!ci.isCancelled()) AltarOfAmethyst_Block_Entity.cookTick(level, pos, state, altar);
        }
        assertTrue(cancelled);
        assertEquals(1, ToolStack.from(altar.getItem(0)).getModifiers().getLevel(CataclysmCompat.AMETHYST_PROTECTION.getId()));
        CallbackInfo ci = new CallbackInfo("cookTick", true);
        cook.invoke(null, level, pos, state, altar, ci);
        // Once the tool is blessed the mixin no longer cancels, so the altar's own cooking resumes
        // and the blessing is not applied a second time.
        assertFalse(ci.isCancelled());
    }

    @Test
    void blessingRefusesIneligibleStacksAndOtherTimes() {
        var serializer = CataclysmCompat.AMETHYST_TOOL_BLESSING.get();
        ResourceLocation id = new ResourceLocation("tprt", "t");
        JsonObject json = new JsonObject();
        json.addProperty("time", 120);
        AmethystToolBlessingRecipe recipe = serializer.m_6729_(id, json);
        ItemStack two = tool("sword", null, 0);
        two.m_41764_(2);
        for (ItemStack bad : new ItemStack[]{tool("charm", null, 0), two, tool("sword", "amethyst_protection", 1), new ItemStack(TOOLS.get("sword"))})
            assertTrue(recipe.bless(bad).m_41619_(), bad.toString());
        json.addProperty("time", 100);
        // The serializer rejects any time other than 120, so a recipe with time 100 cannot be
        // loaded.
        assertThrows(com.google.gson.JsonSyntaxException.class, () -> serializer.m_6729_(id, json));
    }
}

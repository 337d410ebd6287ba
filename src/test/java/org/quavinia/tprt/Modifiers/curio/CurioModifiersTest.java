/*
 * Integration tests for curio modifiers worn through the Curios API. curioLibrary registers Forge
 * event listeners, only once, that replay the Tinkers curio library hooks (tick, hurt, damage,
 * projectile launch) for entities in MINE. worn walks every curio slot of such an entity and runs
 * a callback for each modifier. wear swaps index 0 of a named slot and fires the unequip and equip
 * hooks. at() makes the players, spacing them 4 blocks apart on z and adding each to MINE.
 */
package org.quavinia.tprt.Modifiers.curio;

import static org.junit.jupiter.api.Assertions.*;

import com.ssakura49.sakuratinker.generic.CurioModifier;
import com.ssakura49.tinkercuriolib.hook.TCLibHooks;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.capability.PersistentDataCapability;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

class CurioModifiersTest extends TprtTest {
    /**
     * Weak keys let discarded players drop out on their own; worn ignores any entity not in this
     * set, so entities from other tests never trigger curio hooks.
     */
    private static final Set<LivingEntity> MINE = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * The listeners sit on the global event bus, so this flag blocks a second registration that
     * would fire every hook twice.
     */
    private static boolean hooked;
    /**
     * Next z offset, incremented per player so that each one stands 4 blocks further along z.
     */
    private static int z;

    interface Call { void run(ItemStack s, ToolStack t, ModifierEntry m, SlotContext c); }

    @BeforeAll
    static void curioLibrary() {
        if (hooked) return;
        hooked = true;
        var bus = MinecraftForge.EVENT_BUS;
        // On each living tick, CURIO_TICK runs for every modifier on every worn initialized tool.
        bus.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, e -> worn(e.getEntity(),
                (s, t, m, c) -> m.getHook(TCLibHooks.CURIO_TICK).onCurioTick(t, m, c, e.getEntity(), s)));
        bus.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, e -> {
            // Attacker hooks run only when the source's m_7639_ is a living entity; the victim's
            // hooks run in every case.
            if (e.getSource().m_7639_() instanceof LivingEntity a) worn(a,
                    (s, t, m, c) -> m.getHook(TCLibHooks.CURIO_DAMAGE_TARGET_PRE).onDamageTargetPre(t, m, e, a, e.getEntity()));
            worn(e.getEntity(), (s, t, m, c) -> m.getHook(TCLibHooks.CURIO_TAKE_DAMAGE_PRE).onCurioTakeDamagePre(t, m, e, e.getEntity(), e.getSource()));
        });
        bus.addListener(EventPriority.NORMAL, false, LivingDamageEvent.class, e -> {
            if (e.getSource().m_7639_() instanceof LivingEntity a) worn(a,
                    (s, t, m, c) -> m.getHook(TCLibHooks.CURIO_DAMAGE_TARGET_POST).onCurioDamageTargetPost(t, m, e, a, e.getEntity()));
            worn(e.getEntity(), (s, t, m, c) -> m.getHook(TCLibHooks.CURIO_TAKE_DAMAGE_POST).onCurioTakeDamagePost(t, m, e, e.getEntity(), e.getSource()));
        });
        bus.addListener(EventPriority.NORMAL, false, EntityJoinLevelEvent.class, e -> {
            // Projectiles are matched to their m_19749_ owner when they join the level; the arrow
            // argument is null for projectiles that are not arrows.
            if (e.getEntity() instanceof Projectile p && p.m_19749_() instanceof LivingEntity o) worn(o, (s, t, m, c) -> m.getHook(TCLibHooks.CURIO_PROJECTILE_LAUNCH)
                    .onCurioProjectileLaunch(t, m, o, p, p instanceof AbstractArrow a ? a : null, PersistentDataCapability.getOrWarn(p)));
        });
    }

    private static void worn(LivingEntity e, Call call) {
        if (!MINE.contains(e)) return;
        CuriosApi.getCuriosInventory(e).resolve().get().getCurios().forEach((id, h) -> {
            for (int i = 0; i < h.getStacks().getSlots(); i++) {
                ItemStack s = h.getStacks().getStackInSlot(i);
                // Stacks that are not initialized Tinkers' tools are skipped before ToolStack.from
                // is called.
                if (!ToolStack.isInitialized(s)) continue;
                ToolStack t = ToolStack.from(s);
                // Each call gets a new SlotContext that carries the map key and slot index.
                for (ModifierEntry m : t.getModifierList()) call.run(s, t, m, new SlotContext(id, e, i, false, true));
            }
        });
    }

    private static void wear(LivingEntity e, String slot, ItemStack s) {
        // Only index 0 of the named slot type is used. The previous stack is kept so that the
        // unequip hooks can see it.
        IDynamicStackHandler h = CuriosApi.getCuriosInventory(e).resolve().get().getCurios().get(slot).getStacks();
        ItemStack old = h.getStackInSlot(0);
        h.setStackInSlot(0, s);
        SlotContext c = new SlotContext(slot, e, 0, false, true);
        // Unequip runs on the old stack before equip runs on the new one, and both run after the
        // slot already holds the new stack.
        if (ToolStack.isInitialized(old)) for (ModifierEntry m : ToolStack.from(old).getModifierList())
            m.getHook(TCLibHooks.CURIO_EQUIPMENT_CHANGE).onCurioUnequip(ToolStack.from(old), m, c, e, s, old);
        if (ToolStack.isInitialized(s)) for (ModifierEntry m : ToolStack.from(s).getModifierList())
            m.getHook(TCLibHooks.CURIO_EQUIPMENT_CHANGE).onCurioEquip(ToolStack.from(s), m, c, e, old, s);
    }

    private static ServerPlayer at() {
        ServerPlayer p = player();
        p.m_6034_(4000, 64, 4 * z++);
        MINE.add(p);
        return p;
    }

    /**
     * Clears f_19802_ so that back-to-back hits all land, and returns the health lost.
     */
    private static float hit(LivingEntity victim, DamageSource source, float amount) {
        victim.f_19802_ = 0;
        float before = victim.m_21223_();
        victim.m_6469_(source, amount);
        return before - victim.m_21223_();
    }

    private static float hit(LivingEntity victim, LivingEntity by, float amount) {
        return hit(victim, level.damageSources().mobAttack(by), amount);
    }

    /**
     * Spawns an arrow with motion (1, 0, 0) so that the projectile-launch listener fires on join,
     * then discards it and returns its x motion, for example 1.2 after a 20% boost.
     */
    private static float shot(LivingEntity shooter) {
        Arrow a = new Arrow(level, shooter);
        a.m_20256_(new Vec3(1, 0, 0));
        level.m_7967_(a);
        a.m_146870_();
        return (float) a.m_20184_().f_82479_;
    }

    private static MobEffectInstance shown(LivingEntity e, String id) {
        return e.m_21124_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("tprt", id)));
    }

    @Test
    void fortuneCurioAddsLevelToFortuneAndLooting() {
        ServerPlayer w = at();
        wear(w, "curio", tool("charm", "fortune_curio", 3));
        int[] v = {2, 1};
        worn(w, (s, t, m, c) -> {
            CurioModifier cm = (CurioModifier) m.getModifier();
            v[0] = cm.onCurioGetFortune(t, c, null, ItemStack.f_41583_, v[0], m.getLevel());
            v[1] = cm.onCurioGetLooting(t, c, level.damageSources().playerAttack(w), null, ItemStack.f_41583_, v[1], m.getLevel());
        });
        assertArrayEquals(new int[]{5, 4}, v);
    }

    @Test
    void furnaceCoreBurningWearerIsFasterHealsHitsHarderAndShootsFaster() {
        ServerPlayer w = at(), t = at();
        wear(w, "tinker_charm", tool("charm", "furnace_core", 1));
        w.m_7292_(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 1000, 0));
        w.m_21153_(10);
        w.m_20254_(30);
        tick(19);
        assertEquals(10F, w.m_21223_());
        tick(1);
        assertEquals(10.2F, w.m_21223_(), 1e-4);
        assertEquals(4.8, w.m_21133_(Attributes.f_22283_), 1e-6);
        assertEquals(0.115, w.m_21133_(Attributes.f_22279_), 1e-6);
        assertEquals(6F, hit(t, w, 5), 1e-4);
        assertEquals(1.2F, shot(w), 1e-6);
        w.m_20095_();
        tick(1);
        assertEquals(4.0, w.m_21133_(Attributes.f_22283_), 1e-6);
        assertEquals(0.1, w.m_21133_(Attributes.f_22279_), 1e-6);
    }

    @Test
    void furnaceCoreNeedsFireAndACharmSlotAndCountsOncePerHitOrShot() {
        ServerPlayer w = at(), t = at();
        w.m_7292_(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 1000, 0));
        w.m_20254_(30);
        wear(w, "ring", tool("charm", "furnace_core", 1));
        assertEquals(5F, hit(t, w, 5), 1e-4);
        wear(w, "curio", tool("charm", "furnace_core", 1));
        wear(w, "tinker_charm", tool("charm", "furnace_core", 1));
        assertEquals(6F, hit(t, w, 5), 1e-4);
        assertEquals(1.2F, shot(w), 1e-6);
        w.m_20095_();
        assertEquals(5F, hit(t, w, 5), 1e-4);
        assertEquals(1F, shot(w), 1e-6);
    }

    @Test
    void overlimitScalesHitsAndEmpowersAtFiveStacks() {
        ServerPlayer w = at(), f = at();
        wear(w, "curio", tool("charm", "overlimit", 1));
        tick(1);
        assertEquals(2.3F, hit(f, w, 2), 1e-4);
        assertEquals(1, shown(w, "overlimit_progress").m_19564_());
        assertEquals(3.6F, hit(w, f, 4), 1e-4);
        assertEquals(1, shown(w, "overlimit_progress").m_19564_());
        for (int i = 0; i < 3; i++) {
            tick(20);
            hit(w, f, 4);
        }
        assertNull(shown(w, "overlimit_progress"));
        assertEquals(120, shown(w, "overlimit_empowered").m_19557_(), 2);
        assertEquals(2.6F, hit(f, w, 2), 1e-4);
        assertEquals(3.2F, hit(w, f, 4), 1e-4);
        tick(120);
        assertNull(shown(w, "overlimit_empowered"));
        assertEquals(2.3F, hit(f, w, 2), 1e-4);
    }

    @Test
    void overlimitChargesOnlyFromOthersOncePer20TicksAndForgetsWhenTakenOff() {
        ServerPlayer w = at(), f = at();
        ItemStack charm = tool("charm", "overlimit", 1);
        wear(w, "curio", charm);
        tick(1);
        assertEquals(3.6F, hit(w, w, 4), 1e-4);
        assertNull(shown(w, "overlimit_progress"));
        assertEquals(4F, hit(w, level.damageSources().source(DamageTypes.f_286979_, f, f), 4), 1e-4);
        tick(10);
        hit(w, f, 1);
        assertEquals(0, shown(w, "overlimit_progress").m_19564_());
        tick(10);
        hit(w, f, 1);
        assertEquals(1, shown(w, "overlimit_progress").m_19564_());
        wear(w, "curio", ItemStack.f_41583_);
        assertNull(shown(w, "overlimit_progress"));
        wear(w, "curio", charm);
        tick(20);
        hit(w, f, 1);
        assertEquals(0, shown(w, "overlimit_progress").m_19564_());
    }

    @Test
    void tetanusPoisonsAndWeakensTheMeleeTarget() {
        ServerPlayer a = at(), t = at();
        ToolStack sword = ToolStack.from(tool("sword", "tetanus", 2));
        ToolAttackUtil.performAttack(sword, ToolAttackContext.attacker(a).target(t).toolAttributes(sword).build());
        for (MobEffectInstance e : new MobEffectInstance[]{t.m_21124_(MobEffects.f_19614_), t.m_21124_(MobEffects.f_19613_)}) {
            assertEquals(400, e.m_19557_());
            assertEquals(1, e.m_19564_());
        }
    }
}

/*
 * Tests the Iron's Spellbooks compatibility features: the affinity charm that records a spell from
 * a scroll, the magic arrow and its source charge, the spell greed stacks on a spellbook, and
 * registration of the echo caster entity. The helpers act on the modifier hooks directly:
 * sneakUseScroll posts the right-click event, curioTick runs the curio tick hooks, and cast runs
 * the spell cast hooks. Each test puts its player at its own x, near 10000, and the arrow tests
 * aim at echo casters placed five or ten blocks along.
 */
package org.quavinia.tprt.compat.IronsSpellBooks;

import static org.junit.jupiter.api.Assertions.*;

import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.library.hook.ISSHooks;
import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.tool.context.SpellAttackContext;
import com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.tool.item.base.ModifiableSpellBookItem;
import com.ssakura49.tinkercuriolib.hook.TCLibHooks;
import io.redspace.ironsspellbooks.api.item.curios.AffinityData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.item.Scroll;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.compat.IronsSpellBooks.entity.EchoCaster;
import org.quavinia.tprt.registries.ModBuffRegistry;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.item.ModifiableItem;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;

class IssCompatTest extends TprtTest {
    static final ResourceLocation FIREBOLT = new ResourceLocation("irons_spellbooks", "firebolt");

    static ServerPlayer at(double x) {
        ServerPlayer p = player();
        p.m_6034_(x, 64, 0);
        return p;
    }

    static ItemStack scroll(ResourceLocation spell) {
        ItemStack s = new ItemStack(new Scroll());
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell(spell), 1, s);
        return s;
    }

    /**
     * Forge's post returns true when a listener cancels the event, so true here means the charm
     * handled the scroll.
     */
    static boolean sneakUseScroll(ServerPlayer p, ItemStack scroll, ItemStack core) {
        p.setItemSlot(EquipmentSlot.MAINHAND, scroll);
        p.setItemSlot(EquipmentSlot.OFFHAND, core);
        p.m_20260_(true);
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
    }

    static void curioTick(LivingEntity e, String slot, ItemStack stack) {
        ToolStack t = ToolStack.from(stack);
        // Slot index 0 of the named slot; the spellbook tests pass "spellbook" so the hook sees
        // the same slot book uses.
        for (ModifierEntry en : t.getModifierList()) en.getHook(TCLibHooks.CURIO_TICK).onCurioTick(t, en, new SlotContext(slot, e, 0, false, true), e, stack);
    }

    @Test
    void affinityRecordsScrollSpellRaisesItsLevelShowsItAndMirrorsItWornAsCurio() {
        ServerPlayer p = at(10000);
        ItemStack scroll = scroll(FIREBOLT), charm = tool("charm", "affinity", 2);
        assertTrue(sneakUseScroll(p, scroll, charm));
        assertTrue(scroll.m_41619_());
        AbstractSpell firebolt = SpellRegistry.getSpell(FIREBOLT);
        // A level 2 charm lifts firebolt from base level 1 to 3, while heal, which was never
        // recorded, stays at 1.
        assertEquals(3, firebolt.getLevelFor(1, p));
        assertEquals(1, SpellRegistry.getSpell(new ResourceLocation("irons_spellbooks", "heal")).getLevelFor(1, p));
        assertTrue(charm.getTooltipLines(p, TooltipFlag.f_256752_).stream().anyMatch(c -> c.getString().equals("Recorded spell: spell.irons_spellbooks.firebolt (+2 levels)")));
        curioTick(p, "curio", charm);
        // The curio tick copies the recorded spell into the charm's affinity data with the same
        // bonus of 2.
        assertEquals(Map.of(FIREBOLT, 2), AffinityData.getAffinityData(charm).affinityData());
    }

    @Test
    void affinityRefusedSpellOnlyShowsMessageAndCreativeKeepsScroll() {
        ServerPlayer p = at(10000);
        ItemStack charm = tool("charm", "affinity", 1), scroll = scroll(FIREBOLT);
        assertTrue(charm.getTooltipLines(p, TooltipFlag.f_256752_).stream().anyMatch(c -> c.getString().equals("No spell recorded")));
        // Added inside try/finally so the denied spell is removed again even if the assertion
        // fails, and other tests see the usual config.
        AffinityConfig.DENIED_SPELLS.add(FIREBOLT);
        try {
            assertFalse(sneakUseScroll(p, scroll, charm));
        } finally {
            AffinityConfig.DENIED_SPELLS.remove(FIREBOLT);
        }
        assertEquals(1, scroll.m_41613_());
        // A refused spell leaves no tprt_affinity tag and keeps the scroll; only a chat message is
        // sent.
        assertFalse(charm.m_41783_().m_128441_("tprt_affinity"));
        assertEquals("spell.irons_spellbooks.firebolt cannot be recorded", p.receivedMessagesStandIn.get(0).getString());
        // With f_35937_ set the scroll is recorded but its count stays 1; a level 1 charm raises
        // firebolt to level 2.
        p.m_150110_().f_35937_ = true;
        assertTrue(sneakUseScroll(p, scroll, charm));
        assertEquals(1, scroll.m_41613_());
        assertEquals(2, SpellRegistry.getSpell(FIREBOLT).getLevelFor(1, p));
    }

    /**
     * Starts the arrow 2 blocks before the target at 1.6 per tick, so it should hit and be removed
     * within the 3 ticks. Returns the health the target lost.
     */
    static float shoot(ServerPlayer p, LivingEntity target) {
        float before = target.m_21223_();
        Arrow a = new Arrow(level, p);
        a.m_6034_(target.m_20185_(), 64.5, -2);
        a.m_20256_(new Vec3(0, 0, 1.6));
        level.m_7967_(a);
        tick(3);
        assertTrue(a.m_213877_());
        return before - target.m_21223_();
    }

    static EchoCaster caster(double x) {
        EchoCaster c = IssCompat.ECHO_CASTER.get().m_20615_(level);
        c.m_6034_(x, 64, 0);
        level.m_7967_(c);
        return c;
    }

    @Test
    void magicArrowReplacesArrowThatHitsAndAddsSourceCharge() {
        ServerPlayer p = at(10100);
        p.setItemSlot(EquipmentSlot.MAINHAND, tool("bow", "magic_arrow", 1));
        // 3.2 is the baseline hit, and the first hit gives source charge at amplifier 0.
        assertEquals(3.2f, shoot(p, caster(10105)), 1e-4);
        assertEquals(0, p.m_21124_(IssCompat.SOURCE_CHARGE.get()).m_19564_());
    }

    @Test
    void magicArrowDamageScalesWithSpellPowerAndFullChargeAfterFourthStack() {
        ServerPlayer p = at(10150);
        p.setItemSlot(EquipmentSlot.OFFHAND, tool("bow", "magic_arrow", 1));
        // Spell power base 4 and source charge at amplifier 3 already present: the next hit deals
        // 6.4, twice the baseline, and sends "Source charge full" once.
        p.m_21051_(AttributeRegistry.SPELL_POWER.get()).m_22100_(4);
        p.m_7292_(new MobEffectInstance(IssCompat.SOURCE_CHARGE.get(), 600, 3));
        assertEquals(6.4f, shoot(p, caster(10155)), 1e-4);
        assertEquals(1, p.receivedMessagesStandIn.size());
        assertEquals("Source charge full", p.receivedMessagesStandIn.get(0).getString());
        // The following hit deals 9.6, three times the baseline; the amplifier rises to 4 and no
        // second message is sent.
        assertEquals(9.6f, shoot(p, caster(10160)), 1e-4);
        assertEquals(4, p.m_21124_(IssCompat.SOURCE_CHARGE.get()).m_19564_());
        assertEquals(1, p.receivedMessagesStandIn.size());
    }

    static ItemStack book(ServerPlayer p) {
        // A spellbook item built from the charm's tool definition and placed in spellbook slot 0,
        // where curioTick looks for it.
        Item item = new ModifiableSpellBookItem(new Item.Properties().m_41487_(1), ((ModifiableItem) TOOLS.get("charm")).getToolDefinition());
        ItemStack book = tool(item, "spell_greed", 1);
        CuriosApi.getCuriosInventory(p).resolve().get().getCurios().get("spellbook").getStacks().setStackInSlot(0, book);
        return book;
    }

    static void cast(ServerPlayer p, ItemStack book) {
        ToolStack t = ToolStack.from(book);
        for (ModifierEntry en : t.getModifierList()) en.getHook(ISSHooks.ON_SPELL_CAST).onCast(t, en, new SpellAttackContext(p), CastSource.SPELLBOOK);
    }

    static double power(ServerPlayer p) {
        return p.m_21051_(AttributeRegistry.SPELL_POWER.get()).m_22135_();
    }

    @Test
    void spellGreedCastsBuildStacksNextTickThatResetAfter160Ticks() {
        ServerPlayer p = at(10200);
        ItemStack book = book(p);
        long castTime = level.m_46467_();
        // Two casts in the same tick; during that tick power is still 1.10, so the stacks only
        // count from the next tick.
        cast(p, book);
        cast(p, book);
        curioTick(p, "spellbook", book);
        assertEquals(1.10, power(p), 1e-9);
        while (level.m_46467_() < castTime + 159) {
            tick(1);
            curioTick(p, "spellbook", book);
            // Two stacks give 1.18 power, which is 0.08 over 1.10, and the effect at amplifier 1;
            // the one-cast test reads 1.14, so each cast adds 0.04.
            assertEquals(1.18, power(p), 1e-9);
            assertEquals(1.08, p.m_21051_(AttributeRegistry.COOLDOWN_REDUCTION.get()).m_22135_(), 1e-9);
            assertEquals(1, p.m_21124_(ModBuffRegistry.SPELL_GREED.get()).m_19564_());
        }
        // At castTime + 160 the bonus drops back to 1.10 and the effect is gone.
        tick(1);
        curioTick(p, "spellbook", book);
        assertEquals(1.10, power(p), 1e-9);
        assertNull(p.m_21124_(ModBuffRegistry.SPELL_GREED.get()));
    }

    @Test
    void spellGreedEffectAloneClearsBonusesOnceBookLeavesSlot() {
        ServerPlayer p = at(10250);
        ItemStack book = book(p);
        cast(p, book);
        tick(1);
        curioTick(p, "spellbook", book);
        assertEquals(1.14, power(p), 1e-9);
        // Emptying the slot with no further curio tick leaves only the effect's own tick to remove
        // the bonuses.
        CuriosApi.getCuriosInventory(p).resolve().get().getCurios().get("spellbook").getStacks().setStackInSlot(0, ItemStack.f_41583_);
        tick(1);
        // Power falls to 1.0, below 1.10, so the 0.10 present while the book was equipped is
        // removed along with the stacks.
        assertEquals(1.0, power(p), 1e-9);
        assertNull(p.m_21124_(ModBuffRegistry.SPELL_GREED.get()));
    }

    @Test
    void echoCasterTypeAttributesAndRendererAreRegistered() {
        assertSame(IssCompat.ECHO_CASTER.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("tprt", "echo_caster")));
        assertTrue(DefaultAttributes.m_22301_(IssCompat.ECHO_CASTER.get()));
        @SuppressWarnings("unchecked")
        EntityRenderer<EchoCaster> r = (EntityRenderer<EchoCaster>) Minecraft.m_91087_().m_91290_().f_114362_.get(IssCompat.ECHO_CASTER.get());
        // Checks the renderer uses the spell casting mob's shared texture for an echo caster.
        assertEquals(AbstractSpellCastingMob.textureResource, r.m_5478_(IssCompat.ECHO_CASTER.get().m_20615_(level)));
    }
}

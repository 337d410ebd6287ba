/*
 * Checks the client-side soul arrow visuals: marks made on the server reach matching client
 * arrows, marked arrows leave particle trails, the arrow renderer draws marked arrows with
 * Cataclysm's ghost render type, and the JEI info page lists the tools that can be blessed. The
 * test swaps in an anonymous ClientLevel that resolves server entity ids through mirror and
 * records particles rather than spawning them, and restores the Minecraft player and level after
 * each test. clientCopy links each client arrow to its server arrow by UUID and numeric id, and
 * near picks recorded particles by position.
 */
package org.quavinia.tprt.compat.Cataclysm;

import static org.junit.jupiter.api.Assertions.*;

import com.github.L_Ender.cataclysm.client.particle.Options.StormParticleOptions;
import com.github.L_Ender.cataclysm.client.particle.Options.TrackLightningParticleOptions;
import com.github.L_Ender.cataclysm.client.render.CMRenderTypes;
import com.github.L_Ender.cataclysm.init.ModParticle;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import mezz.jei.api.StandInJei;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.common.SoulArrowVisuals;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtCursedSandstormArrow;
import org.quavinia.tprt.network.PacketHandler;
import org.quavinia.tprt.network.SoulArrowVisualPacket;

class SoulArrowVisualsTest extends TprtTest {
    static final double X = 9000, Z = 1000;
    final Minecraft mc = Minecraft.m_91087_();
    /**
     * Captured when the test instance is built, before any test replaces them; restore puts them
     * back.
     */
    final LocalPlayer oldPlayer = mc.player;
    final ClientLevel oldLevel = mc.f_91073_;
    /**
     * Server entity id mapped to its client copy; the ClientLevel override checks this map first,
     * so ids sent from the server find the copies.
     */
    final Map<Integer, Entity> mirror = new HashMap<>();
    /**
     * Each entry is {options, x, z}; the other coordinates and the velocity are dropped because
     * near needs only x and z.
     */
    final List<Object[]> particles = new ArrayList<>();
    final ClientLevel client = new ClientLevel(level) {
        @Override public Entity m_6815_(int id) { return mirror.containsKey(id) ? mirror.get(id) : super.m_6815_(id); }
        @Override public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { particles.add(new Object[]{p, x, z}); }
    };

    @AfterEach
    void restore() {
        // Both player fields are reset, since playAs and standInSetPlayer may have changed either
        // one.
        mc.player = mc.f_91074_ = oldPlayer;
        mc.f_91073_ = oldLevel;
    }

    ServerPlayer viewer() {
        ServerPlayer p = player();
        p.m_6034_(X, 64, Z - 5);
        return p;
    }

    /**
     * The client arrow gets the server arrow's UUID through a loaded tag and is registered under
     * the server's numeric id, so a packet has to match both to mark it. Arrows sit 10 blocks
     * apart in z so that near can tell their particles apart.
     */
    Arrow clientCopy(Arrow server, double z) {
        Arrow c = new Arrow(EntityType.ARROW, client);
        CompoundTag t = new CompoundTag();
        t.m_128362_("UUID", server.m_20148_());
        c.m_20258_(t);
        c.m_6034_(X, 65, z);
        c.m_20256_(new Vec3(0, 0, 0.5));
        client.m_7967_(c);
        mirror.put(server.m_19879_(), c);
        return c;
    }

    List<Object> near(Entity e) {
        List<Object> out = new ArrayList<>();
        // Keeps particles within 2 blocks of the entity in both x and z.
        for (Object[] p : particles) if (Math.abs((double) p[1] - e.m_20185_()) < 2 && Math.abs((double) p[2] - e.m_20189_()) < 2) out.add(p[0]);
        return out;
    }

    @Test
    void markedArrowReachesClientNowOrWhenItAppearsAndTrails() {
        // The level is null when late is marked, so that mark cannot be applied on the client
        // until the StartTracking event below.
        mc.f_91073_ = null;
        ServerPlayer p = viewer();
        playAs(p);
        Arrow now = new Arrow(level, p), later = new Arrow(level, p), other = new Arrow(level, p), late = new Arrow(level, p);
        SoulArrowVisuals.mark(late);
        mc.f_91073_ = client;
        Arrow lateC = clientCopy(late, Z + 30);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, late));
        assertTrue(SoulArrowVisuals.isMarked(lateC));
        Arrow nowC = clientCopy(now, Z);
        // The client copy already exists, so the mark appears at once.
        SoulArrowVisuals.mark(now);
        assertTrue(SoulArrowVisuals.isMarked(nowC));
        SoulArrowVisuals.mark(later);
        Arrow laterC = clientCopy(later, Z + 10);
        // Marked before its client copy existed; the mark reaches laterC only after the next
        // mc.tick.
        assertFalse(SoulArrowVisuals.isMarked(laterC));
        Arrow otherC = clientCopy(other, Z + 20);
        // Right numeric id but a random UUID, so the client copy must stay unmarked.
        PacketHandler.sendToPlayer(new SoulArrowVisualPacket(other.m_19879_(), UUID.randomUUID()), p);
        mc.tick();
        assertTrue(SoulArrowVisuals.isMarked(laterC));
        assertFalse(SoulArrowVisuals.isMarked(otherC));
        particles.clear();
        mc.tick();
        // Per tick a marked arrow emits one TrackLightning particle and two cursed flames, in that
        // order; laterC shows the same count, and the unmarked arrow shows none.
        assertEquals(List.of(new TrackLightningParticleOptions(26, 107, 89), ModParticle.CURSED_FLAME.get(), ModParticle.CURSED_FLAME.get()), near(nowC));
        assertEquals(3, near(laterC).size());
        assertEquals(List.of(), near(otherC));
        TprtCursedSandstormArrow storm = CataclysmCompat.TPRT_CURSED_SANDSTORM.get().m_20615_(client);
        storm.m_6034_(X, 65, Z + 40);
        client.m_7967_(storm);
        mc.tick();
        // A client sandstorm with no mark emits exactly one storm particle per tick.
        assertInstanceOf(StormParticleOptions.class, near(storm).get(0));
        assertEquals(1, near(storm).size());
    }

    @Test
    void arrowLayerDrawsOnlyMarkedArrowsAsGhosts() {
        @SuppressWarnings("unchecked")
        EntityRenderer<Arrow> r = (EntityRenderer<Arrow>) mc.m_91290_().f_114362_.get(EntityType.ARROW);
        Arrow plain = new Arrow(EntityType.ARROW, level), marked = new Arrow(EntityType.ARROW, level);
        // Sets the persistent flag directly, without mark, so only the client-side check of the
        // flag is exercised.
        marked.getPersistentData().m_128379_("tprt:soul_arrow_visual", true);
        RenderType ghost = CMRenderTypes.getGhost(new ResourceLocation("cataclysm", "textures/entity/maledictus/phantom_arrow.png"));
        List<Boolean> drawnAsGhost = new ArrayList<>();
        for (Arrow a : new Arrow[]{plain, marked}) {
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            r.m_7392_(a, 0, 0, new PoseStack(), buffers, 0xF000F0);
            // Counts as a ghost only if the ghost type is the sole buffer used; the plain arrow
            // must fail this check.
            drawnAsGhost.add(buffers.buffers.containsKey(ghost) && buffers.buffers.size() == 1);
        }
        assertEquals(List.of(false, true), drawnAsGhost);
    }

    @Test
    void jeiInfoPageListsBlessableToolsAndTheAltar() {
        ResourceLocation altarId = new ResourceLocation("cataclysm", "altar_of_amethyst");
        // Registers a bare item under the altar's id if the registry lacks it, so the info page
        // has an altar item to list.
        if (!ForgeRegistries.ITEMS.containsKey(altarId)) ForgeRegistries.ITEMS.register(altarId, new Item(new Item.Properties()));
        mc.standInSetPlayer(new LocalPlayer(client, "i9"), client);
        String key = Component.m_237115_("jei.tprt.amethyst_tool_blessing.info").getString();
        // Keeps the info entries whose first description line equals the translated blessing text,
        // then flattens their ingredients to items.
        List<Item> items = StandInJei.INGREDIENT_INFO.stream().filter(i -> i.description().get(0).getString().equals(key))
                .flatMap(i -> i.ingredients().stream()).map(s -> ((ItemStack) s).m_41720_()).toList();
        assertTrue(items.containsAll(List.of(TOOLS.get("sword"), TOOLS.get("bow"), TOOLS.get("helmet"), ForgeRegistries.ITEMS.getValue(altarId))), items.toString());
        // Charms are refused by the blessing recipe, so the info page must not list them.
        assertFalse(items.contains(TOOLS.get("charm")));
    }
}

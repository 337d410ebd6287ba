/*
 * Checks client registrations after boot: renderers for the mod's own and compat entities, the
 * replacement renderer for the vanilla arrow, two overlays by id, and the laser_loop sound in both
 * the registry and sounds.json.
 */
package org.quavinia.tprt.client;

import static org.junit.jupiter.api.Assertions.*;

import com.github.L_Ender.cataclysm.client.render.entity.Death_Laser_beam_Renderer;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.compat.Cataclysm.CataclysmCompat;
import org.quavinia.tprt.compat.IronsSpellBooks.IssCompat;
import org.quavinia.tprt.compat.IronsSpellBooks.entity.EchoCasterRenderer;
import org.quavinia.tprt.registries.ModEntities;

class ClientRegistrationTest extends TprtTest {
    @Test
    void renderersArrowLayerAndBothOverlaysAreRegistered() {
        // Renderers keyed by entity type.
        Map<EntityType<?>, EntityRenderer<?>> r = Minecraft.m_91087_().m_91290_().f_114362_;
        assertInstanceOf(CinderParticleRenderer.class, r.get(ModEntities.CINDER_SLASH_PARTICLE.get()));
        assertInstanceOf(GhostArrowRenderer.class, r.get(CataclysmCompat.TPRT_PHANTOM_ARROW.get()));
        assertInstanceOf(CursedSandstormArrowRenderer.class, r.get(CataclysmCompat.TPRT_CURSED_SANDSTORM.get()));
        assertInstanceOf(Death_Laser_beam_Renderer.class, r.get(CataclysmCompat.TPRT_DEATH_LASER.get()));
        assertInstanceOf(EchoCasterRenderer.class, r.get(IssCompat.ECHO_CASTER.get()));
        // The vanilla ARROW entry must hold a class nested inside SoulArrowRendererCompat.
        assertEquals(SoulArrowRendererCompat.class, r.get(EntityType.ARROW).getClass().getEnclosingClass());
        // assertSame: the registered overlay must be the very OVERLAY instance, not an equal copy.
        assertSame(Attack_shield_hud.OVERLAY, StandInClient.OVERLAYS.get(new ResourceLocation("tprt", "attack_shield")));
        assertSame(TprtDestinyHud.OVERLAY, StandInClient.OVERLAYS.get(new ResourceLocation("tprt", "destiny_status_hud")));
    }

    @Test
    void laserLoopSoundIsRegisteredUnderItsIdAndListedInSoundsJson() {
        ResourceLocation id = new ResourceLocation("tprt", "laser_loop");
        assertEquals(id, ForgeRegistries.SOUND_EVENTS.getValue(id).m_11660_());
        // sounds.json is read from the test classpath; if the file is missing, getResourceAsStream
        // returns null and the InputStreamReader constructor throws.
        assertTrue(JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/assets/tprt/sounds.json"))).getAsJsonObject().has("laser_loop"));
    }
}

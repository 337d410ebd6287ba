/*
 * Client tests for the lance: its colour handler, the lance_charging and tconstruct:broken item
 * properties, and the arm pose while charging in either hand. They also cover its OBJ geometry
 * loader and baked display model, and LanceUseInput refusing a new use while the use key stays
 * held after a charge. using puts a fresh lance in a player's hand at a fixed spot and starts
 * using it, prop reads an item property, and posed applies the lance's arm pose to a bare humanoid
 * model.
 */
package org.quavinia.tprt.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.Test;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.registries.item.ItemsRegistry;
import slimeknights.tconstruct.library.client.model.tools.ToolModel;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

class LanceClientTest extends TprtTest {
    static ItemStack lance() {
        return tool(ItemsRegistry.LANCE.get(), null, 0);
    }

    /**
     * Places p at 7500.5, 64, 0.5, puts a new lance in the given hand and calls use on it; the
     * returned stack is the one in hand, which later property reads compare against.
     */
    static ItemStack using(Player p, InteractionHand hand) {
        ItemStack lance = lance();
        p.m_6034_(7500.5, 64, 0.5);
        p.setItemInHand(hand, lance);
        lance.use(p.m_9236_(), p, hand);
        return lance;
    }

    /**
     * Reads the named property with no level and seed 0; unclampedCall shows the raw value.
     */
    static float prop(String id, ItemStack stack, LivingEntity e) {
        return ItemProperties.getProperty(ItemsRegistry.LANCE.get(), new ResourceLocation(id)).unclampedCall(stack, null, e, 0);
    }

    /**
     * Both arms start with f_104204_ at 0.3, so an arm the pose leaves alone still reads 0.3.
     * initializeClient hands the client extension to the lambda, and its arm pose is captured in a
     * one-element array. applyTransform is then called with HumanoidArm.RIGHT.
     */
    static HumanoidModel<LivingEntity> posed(LivingEntity p, InteractionHand hand, ItemStack stack) {
        ModelPart arm = new ModelPart(List.of(), Map.of(), PartPose.f_171404_), left = new ModelPart(List.of(), Map.of(), PartPose.f_171404_);
        arm.f_104204_ = left.f_104204_ = 0.3F;
        HumanoidModel<LivingEntity> model = new HumanoidModel<>(new ModelPart(List.of(), Map.of("right_arm", arm, "left_arm", left), PartPose.f_171404_));
        HumanoidModel.ArmPose[] pose = new HumanoidModel.ArmPose[1];
        stack.m_41720_().initializeClient(ext -> pose[0] = ext.getArmPose(p, hand, stack));
        assertNotNull(pose[0]);
        pose[0].applyTransform(model, p, HumanoidArm.RIGHT);
        return model;
    }

    @Test
    void colourHandlerPropertiesAndChargeArmPose() {
        Map<Item, ItemColor> colours = new HashMap<>();
        // Posts a RegisterColorHandlersEvent on the mod bus with an ItemColors that records each
        // registration, to see which handler the lance gets.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterColorHandlersEvent.Item(new ItemColors() {
            @Override
            public void register(ItemColor colour, ItemLike... items) {
                for (ItemLike i : items) colours.put(i.m_5456_(), colour);
            }
        }));
        assertSame(ToolModel.COLOR_HANDLER, colours.get(ItemsRegistry.LANCE.get()));
        ServerPlayer p = player();
        ItemStack lance = using(p, InteractionHand.MAIN_HAND);
        tick(4);
        // After 4 ticks of use the charge reads 0.5.
        assertEquals(0.5F, prop("tprt:lance_charging", lance, p));
        HumanoidModel<LivingEntity> model = posed(p, InteractionHand.MAIN_HAND, lance);
        // −1.5707964 is −π/2 as a float.
        assertEquals(-1.5707964F, model.f_102811_.f_104203_);
        assertEquals(0F, model.f_102811_.f_104204_);
        assertEquals(0F, prop("tconstruct:broken", lance, p));
        // Damage 1000 flips tconstruct:broken from 0 to 1.
        ToolStack.from(lance).setDamage(1000);
        assertEquals(1F, prop("tconstruct:broken", lance, p));
        p.m_146870_();
    }

    @Test
    void chargingIsZeroForAnotherStackFloorsAtStartAndCapsAtOne() {
        ServerPlayer p = player();
        ItemStack lance = using(p, InteractionHand.MAIN_HAND);
        // Right after use starts, the charge reads 0.001, not 0.
        assertEquals(0.001F, prop("tprt:lance_charging", lance, p));
        // A copy of the lance is a different stack, so it reads 0 even for the same player.
        assertEquals(0F, prop("tprt:lance_charging", lance.m_41777_(), p));
        // At the rate seen above, 0.5 per 4 ticks, 9 ticks would give 1.125; the value is capped
        // at 1.
        tick(9);
        assertEquals(1F, prop("tprt:lance_charging", lance, p));
        p.m_146870_();
    }

    @Test
    void offHandChargePosesTheLeftArmOnly() {
        ServerPlayer p = player();
        HumanoidModel<LivingEntity> model = posed(p, InteractionHand.OFF_HAND, using(p, InteractionHand.OFF_HAND));
        // Only one arm is posed; the other keeps pitch 0 and the 0.3 set in posed.
        assertEquals(-1.5707964F, model.f_102812_.f_104203_);
        assertEquals(0F, model.f_102811_.f_104203_);
        assertEquals(0.3F, model.f_102811_.f_104204_);
        p.m_146870_();
    }

    @Test
    void objLoaderIsRegisteredAndItsDisplayModelBakedFromTheModsOwnFiles() {
        assertSame(LanceObjGeometry.LOADER, StandInClient.GEOMETRY_LOADERS.get(new ResourceLocation("tprt", "lance_obj")));
        assertNotNull(LanceObjClientEvents.displayModel());
        // The display model is the same object baked under item/tool/lance/lance, and its
        // m_6160_() name is the head_1 path.
        assertSame(StandInClient.BAKED_MODELS.get(new ResourceLocation("tprt", "item/tool/lance/lance")), LanceObjClientEvents.displayModel());
        assertEquals(new ResourceLocation("tprt", "item/tool/lance/head_1"), LanceObjClientEvents.displayModel().m_6160_().name);
    }

    @Test
    void afterAChargeEndsWithUseHeldNewUseIsRefusedUntilReleased() {
        Minecraft mc = Minecraft.m_91087_();
        KeyMapping use = mc.f_91066_.f_92095_;
        ClientLevel client = new ClientLevel(level);
        // other is a second local player that is not the client's own, so its charge must not
        // block input.
        LocalPlayer local = new LocalPlayer(client, "i7b"), other = new LocalPlayer(client, "i7b2");
        mc.standInSetPlayer(local, client);
        try {
            // The use key stays held through both charges.
            use.setDown(true);
            using(other, InteractionHand.MAIN_HAND);
            other.m_5810_();
            assertFalse(LanceUseInput.blocked());
            using(local, InteractionHand.MAIN_HAND);
            // The client's own player was using; once its use ends with the key still down,
            // blocked() is true and stays true on a repeated call.
            assertTrue(local.m_6117_());
            local.m_5810_();
            assertTrue(LanceUseInput.blocked());
            assertTrue(LanceUseInput.blocked());
            // Releasing the key clears the block, and pressing it again does not bring the block
            // back.
            use.setDown(false);
            assertFalse(LanceUseInput.blocked());
            use.setDown(true);
            assertFalse(LanceUseInput.blocked());
        } finally {
            // Cleanup releases the key and calls blocked() once, which with the key up clears the
            // block as the asserts above show, then removes the client player.
            use.setDown(false);
            LanceUseInput.blocked();
            mc.standInSetPlayer(null, null);
        }
    }
}

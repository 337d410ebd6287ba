/*
 * Base for all these tests: it boots the mod once per JVM and keeps the server and overworld in
 * static fields that every subclass shares. It supplies builders for Tinkers tools and server
 * players, a hostile Foe entity type, a Shift tooltip reader and a server ticker. The client's
 * player is set through Minecraft.getInstance() fields that playAs fills and leaveClient clears
 * after each test.
 */
package org.quavinia.tprt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import slimeknights.mantle.client.SafeClientAccess;
import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.ModifiableItem;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

/** Boots the mod once through the stand-in loader, as the game would, and offers test tools (sword, bow, armor, charm). */
public abstract class TprtTest {
    /**
     * Test tools by short name; filled once in bootMod and read by tool(String, ...).
     */
    protected static final Map<String, Item> TOOLS = new HashMap<>();
    protected static MinecraftServer server;
    protected static ServerLevel level;

    @BeforeAll
    static void bootMod() {
        // Each subclass runs @BeforeAll, but once the static server is set, every later call
        // returns at once.
        if (server != null) return;
        // Seven ModifiableItems in the tprt_test namespace, each with a ToolDefinition for its own
        // id, are registered before StandInHost.boot().
        for (String name : new String[]{"sword", "bow", "helmet", "chestplate", "leggings", "boots", "charm"}) {
            ResourceLocation id = new ResourceLocation("tprt_test", name);
            Item item = new ModifiableItem(new Item.Properties().m_41487_(1), ToolDefinition.create(id));
            ForgeRegistries.ITEMS.register(id, item);
            TOOLS.put(name, item);
        }
        StandInHost.boot();
        server = StandInHost.startServer();
        level = server.overworld();
    }

    protected static Modifier modifier(String id) {
        return ModifierManager.getValue(new ModifierId("tprt", id));
    }

    /** A tool stack of the named test tool (or any modifiable item) carrying the given tprt modifier. */
    protected static ItemStack tool(Item item, String modifierId, int modifierLevel) {
        // The cast fails for items that are not ModifiableItem; tools are built with no materials.
        ToolStack tool = ToolStack.createTool(item, ((ModifiableItem) item).getToolDefinition(), slimeknights.tconstruct.library.tools.nbt.MaterialNBT.EMPTY);
        // A null modifierId yields a bare tool, which the tests use for linked swords and lances.
        if (modifierId != null) tool.addModifier(new ModifierId("tprt", modifierId), modifierLevel);
        return tool.createStack();
    }

    protected static ItemStack tool(String testTool, String modifierId, int modifierLevel) {
        // An unknown name gives a null item, which then fails on the getToolDefinition call.
        return tool(TOOLS.get(testTool), modifierId, modifierLevel);
    }

    /**
     * Counter that keeps player names unique: tester0, tester1 and so on.
     */
    private static int players;

    protected static ServerPlayer player() {
        ServerPlayer player = new ServerPlayer(server, level, "tester" + players++);
        // Every player spawns at 0, 64, 0; ReTest moves its players to their own x afterwards.
        player.m_6034_(0, 64, 0);
        level.m_7967_(player);
        return player;
    }

    /** Makes the player the client's own, as the host of a single-player game is, so that packets sent to it arrive; undone after each test. */
    protected static void playAs(ServerPlayer player) {
        LocalPlayer local = new LocalPlayer(new ClientLevel(level), "host");
        // The local player takes the server player's m_20148_ under "UUID" through a tag read by
        // m_20258_, so the two share that id.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("UUID", player.m_20148_());
        local.m_20258_(tag);
        // Both instance fields point at local; leaveClient sets both back to null.
        Minecraft.getInstance().player = Minecraft.getInstance().f_91074_ = local;
    }

    @AfterEach
    void leaveClient() {
        Minecraft.getInstance().player = Minecraft.getInstance().f_91074_ = null;
    }

    /** A plain hostile mob. */
    protected static class Foe extends Mob implements Enemy {
        public Foe(EntityType<Foe> type, Level level) { super(type, level); }
    }
    /**
     * Monster category with a scalable 0.6 × 1.8 size; ReTest.foe builds its foes from this type.
     */
    protected static final EntityType<Foe> FOE = new EntityType<>(Foe::new, MobCategory.MONSTER, EntityDimensions.scalable(0.6F, 1.8F), false);

    /** The item's tooltip lines with Shift held. */
    protected static List<String> shiftTooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The previous key is put back in finally, so a tooltip that throws does not leave Shift
        // held for later tests.
        TooltipKey old = SafeClientAccess.getTooltipKey();
        SafeClientAccess.setTooltipKey(TooltipKey.SHIFT);
        try {
            stack.m_41720_().m_7373_(stack, level, lines, TooltipFlag.f_256752_);
        } finally {
            SafeClientAccess.setTooltipKey(old);
        }
        return lines.stream().map(Component::getString).toList();
    }

    protected static void tick(int ticks) {
        // Runs whole server ticks one after another; zero or negative counts run none.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }
}

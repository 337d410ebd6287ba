// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

/**
 * Builds its tags, damage types and recipes from data files on the classpath when constructed, and
 * creates three levels; unlike Minecraft it reads no world save, data pack settings or config.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    // Touching RecipeSerializer registers the vanilla serializers that recipe files name.
    private static final RecipeSerializer<?> SMITHING_TRANSFORM = RecipeSerializer.f_266093_;
    private static final Pattern TAG_FILE = Pattern.compile("data/([^/]+)/tags/([^/]+)/(.+)\\.json");
    private static final Pattern DAMAGE_TYPE_FILE = Pattern.compile("data/([^/]+)/damage_type/(.+)\\.json");
    private static final Pattern RECIPE_FILE = Pattern.compile("data/([^/]+)/recipes/(.+)\\.json");
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager = new RecipeManager();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public MinecraftServer() {
        Map<String, List<String>> data = StandInResources.files("data/");
        TagKey.bindStandIn(loadTags(data));
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.f_268580_);
        data.forEach((path, contents) -> {
            Matcher m = DAMAGE_TYPE_FILE.matcher(path);
            if (m.matches()) damageTypes.register(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(m.group(1), m.group(2))), damageType(last(contents)));
        });
        // Holds only the damage type registry, whereas a real server exposes every registry.
        registryAccess = new RegistryAccess.ImmutableRegistryAccess(Map.of(Registries.f_268580_, damageTypes));
        recipeManager.m_44024_(loadRecipes(data));
        // No data pack dimensions are created.
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) levels.put(key, new ServerLevel(this, key));
    }
    private static String last(List<String> contents) { return contents.get(contents.size() - 1); }
    private static DamageType damageType(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return new DamageType(o.get("message_id").getAsString(), DamageScaling.valueOf(o.get("scaling").getAsString().toUpperCase(Locale.ROOT)),
                o.get("exhaustion").getAsFloat(), o.has("effects") ? DamageEffects.valueOf(o.get("effects").getAsString().toUpperCase(Locale.ROOT)) : DamageEffects.HURT,
                o.has("death_message_type") ? DeathMessageType.valueOf(o.get("death_message_type").getAsString().toUpperCase(Locale.ROOT)) : DeathMessageType.DEFAULT);
    }
    private static Map<TagKey<?>, Set<ResourceLocation>> loadTags(Map<String, List<String>> data) {
        Map<TagKey<?>, List<String>> raw = new HashMap<>();
        data.forEach((path, contents) -> {
            Matcher m = TAG_FILE.matcher(path);
            if (!m.matches()) return;
            String folder = m.group(2);
            String registry = switch (folder) {
                case "items", "blocks", "fluids", "entity_types", "game_events" -> folder.substring(0, folder.length() - 1);
                default -> folder;
            };
            TagKey<?> tag = TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation(registry)), new ResourceLocation(m.group(1), m.group(3)));
            List<String> entries = raw.computeIfAbsent(tag, k -> new ArrayList<>());
            for (String json : contents) {
                JsonObject o = JsonParser.parseString(json).getAsJsonObject();
                if (o.has("replace") && o.get("replace").getAsBoolean()) entries.clear();
                // Object entries keep only their id; the required flag is ignored and entries are
                // never checked against a registry, where Minecraft rejects a tag with a missing
                // required entry.
                for (JsonElement e : o.getAsJsonArray("values")) entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            }
        });
        Map<TagKey<?>, Set<ResourceLocation>> resolved = new HashMap<>();
        for (TagKey<?> tag : raw.keySet()) resolve(tag, raw, resolved, new HashSet<>());
        return resolved;
    }
    private static Set<ResourceLocation> resolve(TagKey<?> tag, Map<TagKey<?>, List<String>> raw, Map<TagKey<?>, Set<ResourceLocation>> done, Set<TagKey<?>> visiting) {
        if (done.containsKey(tag)) return done.get(tag);
        if (!visiting.add(tag)) throw new IllegalStateException("Tag reference cycle through " + tag);
        Set<ResourceLocation> members = new LinkedHashSet<>();
        for (String entry : raw.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) members.addAll(resolve(TagKey.m_203882_(tag.registry(), new ResourceLocation(entry.substring(1))), raw, done, visiting));
            else members.add(new ResourceLocation(entry));
        }
        done.put(tag, members);
        return members;
    }
    private static List<Recipe<?>> loadRecipes(Map<String, List<String>> data) {
        List<Recipe<?>> recipes = new ArrayList<>();
        data.forEach((path, contents) -> {
            Matcher m = RECIPE_FILE.matcher(path);
            if (!m.matches()) return;
            ResourceLocation id = new ResourceLocation(m.group(1), m.group(2));
            try {
                JsonObject json = JsonParser.parseString(last(contents)).getAsJsonObject();
                if (json.has("conditions") && !conditions(json.getAsJsonArray("conditions"))) return;
                RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
                if (serializer == null) throw new IllegalArgumentException("Invalid or unsupported recipe type '" + json.get("type").getAsString() + "'");
                recipes.add(serializer.m_6729_(id, json));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        return recipes;
    }
    private static boolean conditions(JsonArray all) {
        for (JsonElement e : all) if (!condition(e.getAsJsonObject())) return false;
        return true;
    }
    /**
     * Forge also knows forge:and, forge:or, forge:true, forge:false and forge:tag_empty; here they
     * throw, so the recipe is logged as a parse error and skipped.
     */
    private static boolean condition(JsonObject c) {
        return switch (c.get("type").getAsString()) {
            case "forge:mod_loaded" -> ModList.get().isLoaded(c.get("modid").getAsString());
            case "forge:not" -> !condition(c.getAsJsonObject("value"));
            case "forge:item_exists" -> ForgeRegistries.ITEMS.containsKey(new ResourceLocation(c.get("item").getAsString()));
            default -> throw new IllegalArgumentException("Unknown condition type " + c.get("type").getAsString());
        };
    }
    public RegistryAccess registryAccess() { return registryAccess; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public PlayerList m_6846_() { return playerList; }
    public ServerLevel overworld() { return levels.get(Level.f_46428_); }
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    /**
     * Runs no autosave, connection or other server work, and gives levels a time check that is
     * always true.
     */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }
}

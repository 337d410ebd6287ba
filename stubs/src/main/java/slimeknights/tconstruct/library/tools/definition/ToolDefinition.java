// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.definition;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.nbt.ModifierNBT;
import slimeknights.tconstruct.library.tools.stat.FloatToolStat;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class ToolDefinition {
    public static final ToolDefinition EMPTY = new ToolDefinition(new ResourceLocation("tconstruct", "empty"));
    private final ResourceLocation id;
    private Map<FloatToolStat, Float> baseStats;
    private ModifierNBT traits;
    protected ToolDefinition(ResourceLocation id) { this.id = id; }
    public static ToolDefinition create(ResourceLocation id) { return new ToolDefinition(id); }
    public Map<FloatToolStat, Float> getBaseStats() {
        if (baseStats == null) load();
        return baseStats;
    }
    public ModifierNBT getTraits() {
        if (traits == null) load();
        return traits;
    }
    /**
     * This reads the JSON once from the classpath on first access and handles only the base_stats
     * and traits modules. Tinkers' Construct fills definitions from data packs through a reload
     * listener. A missing file leaves empty stats and no traits.
     */
    private void load() {
        Map<FloatToolStat, Float> stats = new LinkedHashMap<>();
        baseStats = Collections.unmodifiableMap(stats);
        traits = ModifierNBT.EMPTY;
        String path = "data/" + id.m_135827_() + "/tinkering/tool_definitions/" + id.m_135815_() + ".json";
        InputStream stream = ToolDefinition.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) return;
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement module : json.getAsJsonArray("modules")) {
                JsonObject object = module.getAsJsonObject();
                String type = object.get("type").getAsString();
                if (type.equals("tconstruct:base_stats")) readStats(object.getAsJsonObject("stats"), stats);
                if (type.equals("tconstruct:traits")) {
                    for (JsonElement trait : object.getAsJsonArray("traits")) {
                        JsonObject entry = trait.getAsJsonObject();
                        String[] name = entry.get("name").getAsString().split(":", 2);
                        traits = traits.withModifier(new ModifierId(name[0], name[1]), entry.has("level") ? entry.get("level").getAsInt() : 1);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read tool definition " + path, e);
        }
    }
    private static void readStats(JsonObject json, Map<FloatToolStat, Float> stats) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String[] key = entry.getKey().split(":", 2);
            FloatToolStat stat = ToolStats.getToolStat(new ResourceLocation(key[0], key[1]));
            if (stat != null) stats.put(stat, entry.getValue().getAsFloat());
        }
    }
    @Override public String toString() { return "ToolDefinition{" + id + "}"; }
}

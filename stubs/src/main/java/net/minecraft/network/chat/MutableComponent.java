// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.server.StandInResources;

/**
 * Only en_us.json files on the classpath are read, merged once, with later paths overriding
 * earlier keys; Minecraft loads languages through its resource system and, on the client, follows
 * the selected language.
 */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;
    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }
    public Style m_7383_() { return style; }
    public List<Component> m_7360_() { return siblings; }
    public MutableComponent m_130940_(ChatFormatting format) { style = style.m_131157_(format); return this; }
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }
    private String translate() {
        String format = language().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int end = 0, next = 0;
        while (m.find()) {
            out.append(format, end, m.start());
            end = m.end();
            if (m.group(2).equals("%")) { out.append('%'); continue; }
            if (!m.group(2).equals("s")) return format;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return format;
            Object arg = args[index];
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return out.append(format.substring(end)).toString();
    }
    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> all = new HashMap<>();
            StandInResources.files("assets/").forEach((path, content) -> {
                if (!path.matches("assets/[^/]+/lang/en_us\\.json")) return;
                for (String json : content)
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) all.put(e.getKey(), e.getValue().getAsString());
            });
            language = all;
        }
        return language;
    }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key) && Arrays.equals(c.args, args)
                && c.siblings.equals(siblings) && c.style.equals(style);
    }
    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings, style); }
    @Override public String toString() { return getString(); }
}

// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

/**
 * Repeated or reordered formats make Styles unequal here, unlike Minecraft's per-attribute fields.
 */
public final class Style {
    public static final Style f_131099_ = new Style(List.of());
    private final List<ChatFormatting> formats;
    private Style(List<ChatFormatting> formats) { this.formats = formats; }
    public Style m_131157_(ChatFormatting format) {
        List<ChatFormatting> next = new ArrayList<>(formats);
        next.add(format);
        return new Style(List.copyOf(next));
    }
    @Override public boolean equals(Object o) { return o instanceof Style s && s.formats.equals(formats); }
    @Override public int hashCode() { return formats.hashCode(); }
}

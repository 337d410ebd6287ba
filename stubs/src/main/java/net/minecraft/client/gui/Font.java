// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {

    public int width(String text) {
        return text.length() * 6;
    }

    public int m_92852_(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedText text) {
        return m_92852_(text);
    }
}

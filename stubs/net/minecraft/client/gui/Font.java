// Stand-in for Minecraft's net.minecraft.client.gui.Font (plain: every character is 6 pixels wide, lines 9 high).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Measures and wraps text. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(Component text) { return width(text.getString()); }

    /** The text in lines no wider than maxWidth, broken at spaces where possible. */
    public List<String> split(Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            // A word wider than maxWidth stays whole on its own line, whereas the game's splitter
            // breaks such a word inside it.
            if (!line.isEmpty() && width(next) > maxWidth) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        lines.add(line.toString());
        return lines;
    }
}

// Stand-in for Minecraft's Font (not the real game): no font is loaded, so each character is 6 px wide and a line 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Widths count code points after § pairs are removed. plainSubstrByWidth copies § pairs at no
 * width. split wraps each newline-separated paragraph at spaces and cuts a word wider than the
 * line into pieces.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    /** The text without its § formatting codes. */
    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    public int width(String text) {
        return text == null ? 0 : strip(text).codePointCount(0, strip(text).length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        StringBuilder out = new StringBuilder();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                out.append(c).append(text.charAt(++i));
                continue;
            }
            if (width + CHAR_WIDTH > maxWidth) {
                break;
            }
            width += CHAR_WIDTH;
            out.append(c);
        }
        return out.toString();
    }

    /** Wraps the text at spaces (or inside a word that is too long) into lines of at most maxWidth. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(new FormattedCharSequence(line.toString(), text.getStyle()));
                    line.setLength(0);
                }
                while (width(word) > maxWidth && maxWidth >= CHAR_WIDTH) {
                    String head = plainSubstrByWidth(word, maxWidth);
                    lines.add(new FormattedCharSequence(head, text.getStyle()));
                    word = word.substring(head.length());
                }
                line.append(word);
            }
            lines.add(new FormattedCharSequence(line.toString(), text.getStyle()));
        }
        return lines;
    }
}

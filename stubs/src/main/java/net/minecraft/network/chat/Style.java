// Stand-in for Minecraft's Style (not the real game): a text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color) {
    public static final Style EMPTY = new Style(null);

    public Style withColor(TextColor textColor) {
        return new Style(textColor);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style applyFormat(ChatFormatting format) {
        return format.getColor() == null ? this : withColor(format.getColor());
    }
}

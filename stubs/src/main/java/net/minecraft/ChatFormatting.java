// Stand-in for Minecraft's ChatFormatting (not the real game): the named chat colours.
package net.minecraft;

import net.minecraft.network.chat.TextColor;

/**
 * Only nine colours here; the game's enum has all sixteen plus styles.
 */
public enum ChatFormatting {
    BLACK(0x000000),
    DARK_GRAY(0x555555),
    GRAY(0xAAAAAA),
    WHITE(0xFFFFFF),
    GOLD(0xFFAA00),
    RED(0xFF5555),
    GREEN(0x55FF55),
    YELLOW(0xFFFF55),
    AQUA(0x55FFFF);

    private final TextColor color;

    ChatFormatting(int rgb) {
        this.color = TextColor.fromRgb(rgb);
    }

    public Integer getColor() {
        return color.getValue();
    }

    public TextColor textColor() {
        return color;
    }
}

// Stand-in for Minecraft's FormattedCharSequence (not the real game): one line of laid-out text with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(String text, Style style) {
}

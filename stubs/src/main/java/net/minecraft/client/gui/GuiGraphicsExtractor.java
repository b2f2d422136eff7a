// Stand-in for Minecraft's GuiGraphicsExtractor (not the real game): keeps what a screen or the HUD draws as text lines, no pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Each draw call appends one line to drawn, with corners mapped through the pose and rounded.
 * fill, outline, text and the coloured blit record nothing when the colour's alpha byte is zero.
 * The blit overload with uWidth and vHeight drops those values. enableScissor and disableScissor
 * do nothing here, unlike the game, where they clip later drawing, so clipped content is still
 * recorded.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final int guiWidth;
    private final int guiHeight;
    /** What was drawn, one line a call, in GUI coordinates after the pose. */
    public final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private String at(float x, float y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private static String argb(int color) {
        return String.format("#%08X", color);
    }

    private static String rgb(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) != 0) {
            drawn.add("fill " + at(x1, y1) + ".." + at(x2, y2) + " " + argb(color));
        }
    }

    public void outline(int x, int y, int width, int height, int color) {
        if ((color >>> 24) != 0) {
            drawn.add("outline " + at(x, y) + ".." + at(x + width, y + height) + " " + argb(color));
        }
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null && (color >>> 24) != 0) {
            drawn.add("text \"" + Font.strip(text) + "\" " + at(x, y) + " " + rgb(color));
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.text(), x, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        drawn.add("blit " + texture + " " + at(x, y) + " " + width + "x" + height);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        if ((color >>> 24) != 0) {
            drawn.add("blit " + texture + " " + at(x, y) + " " + width + "x" + height + " " + argb(color));
        }
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        drawn.add("sprite " + sprite + " " + at(x, y) + " " + width + "x" + height);
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            drawn.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + at(x, y));
        }
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack != null && stack.getCount() > 1) {
            text(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}

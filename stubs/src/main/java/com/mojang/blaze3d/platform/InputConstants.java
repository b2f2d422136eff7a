// Stand-in for Mojang's InputConstants (not the real game): keys and mouse buttons as bindable keys.
package com.mojang.blaze3d.platform;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return event.key() == -1 ? Type.SCANCODE.getOrCreate(event.scancode()) : Type.KEYSYM.getOrCreate(event.key());
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        /**
         * Each call builds a fresh Key, unlike the game, which caches one Key per type and value;
         * equality still holds because Key is a record.
         */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }

        /**
         * Mouse buttons 0, 1 and 2 get numbered names here, such as key.mouse.1, where the game
         * names them key.mouse.left, key.mouse.right and key.mouse.middle.
         */
        public String getName() {
            return switch (type) {
                case MOUSE -> "key.mouse." + (value + 1);
                case SCANCODE -> "key.scancode." + value;
                case KEYSYM -> value == -1 ? "key.keyboard.unknown" : "key.keyboard." + keyName(value);
            };
        }

        public Component getDisplayName() {
            if (type == Type.MOUSE) {
                return Component.translatable("key.mouse", value + 1);
            }
            if (type == Type.KEYSYM && value >= 32 && value <= 96) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(getName());
        }

        private static String keyName(int key) {
            if (key >= 32 && key <= 96) {
                return switch (key) {
                    case 32 -> "space";
                    case 96 -> "grave.accent";
                    default -> String.valueOf((char) Character.toLowerCase(key));
                };
            }
            return switch (key) {
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                default -> key >= 290 && key <= 314 ? "f" + (key - 289) : String.valueOf(key);
            };
        }
    }
}

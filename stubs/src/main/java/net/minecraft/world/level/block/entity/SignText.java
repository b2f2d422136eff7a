// Stand-in for Minecraft's SignText (not the real game): the four lines of one side of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages = {Component.empty(), Component.empty(), Component.empty(), Component.empty()};

    public Component getMessage(int index, boolean filtered) {
        return messages[index];
    }
}

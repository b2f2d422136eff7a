// Stand-in for Minecraft's SignText (not the real game): the four lines of one side of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    public Component getMessage(int index, boolean filtered) {
        return messages[index];
    }

    public SignText setMessage(int index, Component message) {
        Component[] changed = messages.clone();
        changed[index] = message;
        return new SignText(changed);
    }
}

// Stand-in for Minecraft's PlayerTeam (not the real game): a scoreboard team and its colour.
package net.minecraft.world.scores;

import java.util.Optional;

import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final ChatFormatting color;

    public PlayerTeam(ChatFormatting color) {
        this.color = color;
    }

    public Optional<ChatFormatting> getColor() {
        return Optional.ofNullable(color);
    }
}

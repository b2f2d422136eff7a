// Stand-in for Minecraft's CommandSourceStack (not the real game): who runs a command.
package net.minecraft.commands;

public class CommandSourceStack {
}

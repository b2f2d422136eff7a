// Stand-in for Mojang's Brigadier CommandContext (not the real game): the source and input of a running command.
package com.mojang.brigadier.context;

/**
 * Read with source() and input(), not Brigadier's getSource() and getInput().
 */
public record CommandContext<S>(S source, String input) {
}

// Stand-in for Mojang's Brigadier CommandSyntaxException (not the real game): a command that could not be parsed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's needs an exception type and message, not a string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}

// Stand-in for Mojang's Brigadier Command (not the real game): what a command does when run.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    /**
     * run declares no CommandSyntaxException, unlike Brigadier's.
     */
    int run(CommandContext<S> context);
}

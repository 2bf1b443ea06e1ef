// Stand-in for Mojang's Brigadier (not Mojang's code): only what Custom Discs and the launcher call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A greedy string: the whole rest of the input. */
public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String rest) {
        return rest;
    }
}

// Stand-in for Mojang's Brigadier (not Mojang's code): only what Custom Discs and the launcher call.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Parses the argument from the rest of the input, which it consumes. */
    T parse(String rest);
}

// Stand-in for Mojang's Brigadier (not Mojang's code): only what Custom Discs and the launcher call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /** Parses {@code input} (without the slash) node by node and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        while (pos < input.length()) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                // The first matching child wins with no backtracking, where Brigadier weighs every
                // relevant branch.
                int n = child.getRequirement().test(source) ? child.parse(input.substring(pos), args) : -1;
                if (n >= 0) {
                    next = child;
                    pos += n + 1;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** The suggestions for the last, unfinished word of {@code input}. */
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes raw input and a source and returns plain strings at once, whereas Brigadier's
        // method takes ParseResults and returns a future of Suggestions.
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        descend:
        while (true) {
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal && child.getRequirement().test(source)
                        && input.startsWith(literal.getLiteral() + " ", pos)) {
                    node = child;
                    pos += literal.getLiteral().length() + 1;
                    continue descend;
                }
            }
            break;
        }
        List<String> out = new ArrayList<>();
        String rest = input.substring(pos);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(rest)) {
                out.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> required && required.getSuggestionsProvider() != null) {
                // Providers get a context with no parsed arguments, unlike Brigadier, whose
                // context carries the arguments parsed before the cursor.
                out.addAll(((SuggestionProvider<S>) required.getSuggestionsProvider())
                        .getSuggestions(new CommandContext<>(source, Map.of()), new SuggestionsBuilder(input, pos))
                        .join().getList());
            }
        }
        return out;
    }
}

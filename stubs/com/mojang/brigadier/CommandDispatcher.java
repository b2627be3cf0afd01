// Stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher (plain: parses a command string against the registered trees and runs it).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Brigadier builds and returns a LiteralCommandNode and merges a root whose word is already
     * registered; here the builder itself is the node, and a second root with the same word sits
     * beside the first.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** Runs {@code input} (words split by single spaces, no leading slash) for {@code source}. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(roots, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // Brigadier tries only the literal whose word matches, when one does; here argument nodes
        // are still tried after a matching literal fails further down.
        for (ArgumentBuilder<S, ?> node : literalsFirst(nodes)) {
            if (!node.getRequirement().test(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new HashMap<>(arguments);
            try {
                if (!node.parse(reader, tried)) continue;
                Command<S> found;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument", reader.getCursor());
                } else if (!reader.canRead()) {
                    if (node.getCommand() == null) {
                        throw new CommandSyntaxException("Unknown or incomplete command", reader.getCursor());
                    }
                    found = node.getCommand();
                } else {
                    reader.skip();
                    found = find(node.getChildren(), reader, source, tried);
                }
                arguments.putAll(tried);
                return found;
            } catch (CommandSyntaxException e) {
                // The failure that got furthest into the input explains the best.
                if (failure == null || e.getCursor() > failure.getCursor()) failure = e;
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command", start);
    }

    /** Completions for the last word of {@code input}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<String> out = new ArrayList<>();
        complete(roots, new StringReader(input), source, new HashMap<>(), out);
        return CompletableFuture.completedFuture(new Suggestions(out));
    }

    private void complete(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
            Map<String, Object> arguments, List<String> out) {
        int start = reader.getCursor();
        String input = reader.getString();
        boolean lastWord = input.indexOf(' ', start) < 0;
        for (ArgumentBuilder<S, ?> node : literalsFirst(nodes)) {
            if (!node.getRequirement().test(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new HashMap<>(arguments);
            try {
                if (lastWord) {
                    CommandContext<S> context = new CommandContext<>(source, tried);
                    out.addAll(node.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                } else if (node.parse(reader, tried) && reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    complete(node.getChildren(), reader, source, tried, out);
                }
            } catch (CommandSyntaxException e) {
                // this branch does not fit the input; it offers nothing
            }
        }
    }

    private static <S> List<ArgumentBuilder<S, ?>> literalsFirst(List<ArgumentBuilder<S, ?>> nodes) {
        List<ArgumentBuilder<S, ?>> sorted = new ArrayList<>(nodes);
        sorted.sort(Comparator.comparing(n -> !(n instanceof LiteralArgumentBuilder)));
        return sorted;
    }
}

// Replacement for Mojang's brigadier: holds the command trees, parses, runs and completes lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /** Adds a command tree. */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs a typed line (no leading slash) and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (parse.error != null) {
            throw parse.error;
        }
        if (parse.node == null) {
            throw error("Unknown command");
        }
        // Brigadier reports a line that stops short of a command as Unknown command. Only this
        // stub says Incomplete command.
        if (parse.node.getCommand() == null) {
            throw error("Incomplete command");
        }
        return parse.node.getCommand().run(parse.context);
    }

    /**
     * Walks the tree word by word. At each level a literal equal to the next word wins; otherwise
     * the argument children are tried in order and the first that reads up to a space or the end
     * of the line is taken. Nodes whose requirement fails for the source are not seen.
     */
    public ParseResults<S> parse(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        StringReader reader = new StringReader(input);
        List<ArgumentBuilder<S, ?>> children = roots;
        List<ArgumentBuilder<S, ?>> parentChildren = roots;
        ArgumentBuilder<S, ?> node = null;
        int nodeStart = 0;
        int nodeEnd = -1;
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next;
            try {
                next = parseChild(children, reader, source, arguments);
            } catch (CommandSyntaxException exception) {
                error = exception; // parseChild left the cursor at start
                break;
            }
            parentChildren = children;
            children = next.getArguments();
            node = next;
            nodeStart = start;
            nodeEnd = reader.getCursor();
            if (reader.canRead()) {
                reader.skip(); // the space after the node
            }
        }
        // A line ending inside the last node completes that node; otherwise the next one.
        boolean inLastNode = error == null && node != null && nodeEnd == input.length();
        return new ParseResults<>(context, node, error,
                inLastNode ? parentChildren : children, inLastNode ? nodeStart : reader.getCursor());
    }

    private ArgumentBuilder<S, ?> parseChild(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
                                             Map<String, Object> arguments) throws CommandSyntaxException {
        String input = reader.getString();
        int start = reader.getCursor();
        int space = input.indexOf(' ', start);
        String word = input.substring(start, space < 0 ? input.length() : space);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        CommandSyntaxException failure = null;
        // Here the first argument that parses wins. Brigadier tries every candidate and prefers
        // one that reads to the end of the line.
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw error("Expected whitespace to end one argument, but found trailing data");
                    }
                    arguments.put(argument.getName(), value);
                    return child;
                } catch (CommandSyntaxException exception) {
                    if (failure == null) {
                        failure = exception;
                    }
                }
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : error("Unknown command");
    }

    /**
     * Suggests for the node being typed at the end of the parsed line: literal names that start
     * with what was typed (ignoring case), and what each argument's suggestion provider gives.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.context.getInput();
        S source = parse.context.getSource();
        List<Suggestion> literals = new ArrayList<>();
        List<CompletableFuture<Suggestions>> provided = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : parse.suggestChildren) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, parse.suggestStart);
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    literals.add(new Suggestion(literal.getLiteral()));
                }
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument
                    && argument.getSuggestionsProvider() != null) {
                @SuppressWarnings("unchecked") // the provider was given for this tree's source type
                SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                try {
                    provided.add(provider.getSuggestions(parse.context, builder));
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot suggest for this source gives nothing
                }
            }
        }
        // Here literals come first, then each provider in turn, unsorted and with duplicates kept.
        // Brigadier merges them into one list sorted ignoring case, without duplicates.
        return CompletableFuture.allOf(provided.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestion> all = new ArrayList<>(literals);
            provided.forEach(future -> all.addAll(future.join().getList()));
            return new Suggestions(all);
        });
    }

    private static CommandSyntaxException error(String message) {
        return new CommandSyntaxException(new LiteralMessage(message));
    }
}

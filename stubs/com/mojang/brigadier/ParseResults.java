// Replacement for Mojang's brigadier: how far a typed line got through the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

public class ParseResults<S> {
    final CommandContext<S> context;
    /** The last node matched, null when not even the first word matched. */
    final ArgumentBuilder<S, ?> node;
    /** Why parsing stopped before the end of the line, or null. */
    final CommandSyntaxException error;
    /** The nodes that could be typed at suggestStart, where completion starts. */
    final List<ArgumentBuilder<S, ?>> suggestChildren;
    final int suggestStart;

    ParseResults(CommandContext<S> context, ArgumentBuilder<S, ?> node, CommandSyntaxException error,
                 List<ArgumentBuilder<S, ?>> suggestChildren, int suggestStart) {
        this.context = context;
        this.node = node;
        this.error = error;
        this.suggestChildren = suggestChildren;
        this.suggestStart = suggestStart;
    }
}

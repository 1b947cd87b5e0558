// Replacement for Mojang's brigadier: a sorted list of completion candidates without duplicates.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Suggestions {
    private final List<Suggestion> list;

    /** Sorted ignoring case; a text given twice is kept once. */
    public Suggestions(Collection<Suggestion> suggestions) {
        Map<String, Suggestion> byText = new TreeMap<>(
                String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        for (Suggestion suggestion : suggestions) {
            byText.putIfAbsent(suggestion.getText(), suggestion);
        }
        this.list = List.copyOf(byText.values());
    }

    public List<Suggestion> getList() {
        return list;
    }
}

// Stand-in for Mojang's brigadier com.mojang.brigadier.suggestion.Suggestions (plain: the suggested texts).
package com.mojang.brigadier.suggestion;

import java.util.List;

public final class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}

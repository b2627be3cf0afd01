// Stand-in for Mojang's brigadier com.mojang.brigadier.exceptions.CommandSyntaxException (plain: a message and the input position).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, -1);
    }

    public CommandSyntaxException(String message, int cursor) {
        super(message, null, false, false);
        this.cursor = cursor;
    }

    /** Position in the input where parsing failed, or -1 if not from parsing. */
    public int getCursor() {
        return cursor;
    }
}

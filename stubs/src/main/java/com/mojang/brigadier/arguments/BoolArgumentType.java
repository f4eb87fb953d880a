// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(() -> "Invalid boolean, expected true or false");

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(String word) throws CommandSyntaxException {
        return switch (word) {
            case "true" -> true;
            case "false" -> false;
            // Brigadier's message instead names the word found, as "Invalid bool, expected true or
            // false but found", and an empty word gets "Expected bool".
            default -> throw INVALID.create();
        };
    }
}

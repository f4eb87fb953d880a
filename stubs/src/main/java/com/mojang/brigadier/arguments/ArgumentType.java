// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T> {
    /**
     * Parses one whole word, where Brigadier's parse reads from a StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}

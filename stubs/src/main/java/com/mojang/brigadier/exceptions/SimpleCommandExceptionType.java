// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    /**
     * There is no createWithContext here, unlike Brigadier.
     */
    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }
}

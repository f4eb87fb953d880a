// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        // Holds only the message, without Brigadier's input and cursor.
        super(message.getString());
    }
}

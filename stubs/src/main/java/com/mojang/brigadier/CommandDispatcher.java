// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    /**
     * Brigadier's message reads "Unknown or incomplete command, see below for error".
     */
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Walks the tree along the space-separated words (a literal first, else the first argument
    // that parses) and runs the command of the node reached.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : input.split(" ", -1)) {
            node = next(node, word, arguments);
        }
        if (node.getCommand() == null) {
            throw UNKNOWN.create();
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> next(CommandNode<S> node, String word, Map<String, Object> arguments) throws CommandSyntaxException {
        if (node.getChild(word) instanceof LiteralCommandNode<S> literal) {
            return literal;
        }
        CommandSyntaxException failure = null;
        // Takes the first argument child, in registration order, that parses the word, whereas
        // Brigadier parses every candidate and prefers one that parsed without errors.
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return argument;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        throw failure != null ? failure : UNKNOWN.create();
    }
}

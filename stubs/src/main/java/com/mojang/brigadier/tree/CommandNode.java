// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected CommandNode(Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    // A child with a name already present is merged into the existing node.
    public void addChild(CommandNode<S> node) {
        // Adding a RootCommandNode is not refused here, whereas Brigadier throws
        // UnsupportedOperationException.
        CommandNode<S> existing = children.putIfAbsent(node.getName(), node);
        if (existing == null) {
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> child : node.getChildren()) {
            existing.addChild(child);
        }
    }
}

// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier.tree;

// The dispatcher's root: the registered commands are its children.
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }
}

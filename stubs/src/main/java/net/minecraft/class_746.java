// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_746 extends class_742 {
    public boolean spectator;

    public class_746(class_638 world, String name) {
        super(world, name);
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, String name) {
        super(world, name);
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_1935 {
    class_1792 asItem();
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_9141<O, T> {
    void encode(O buf, T value);
}

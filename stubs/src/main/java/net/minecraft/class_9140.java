// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_9140<I, T> {
    T decode(I buf);
}

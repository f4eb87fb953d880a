// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_7922<T> {
    T method_63535(class_2960 id);
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> of(T value) {
        return () -> value;
    }
}

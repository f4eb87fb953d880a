// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.io.IOException;

public interface class_7367<T> {
    T get() throws IOException;
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.function.Consumer;

public interface class_3285 {
    void method_14453(Consumer<class_3288> adder);
}

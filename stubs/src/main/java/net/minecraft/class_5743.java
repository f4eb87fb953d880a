// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_5743 implements class_2394 {
    /**
     * None of the arguments are stored.
     */
    public class_5743(int fromColor, int toColor, float scale) {
    }
}

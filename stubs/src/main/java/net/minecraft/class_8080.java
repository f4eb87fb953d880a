// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_8080 {
    public float pos;

    public float method_48569() {
        return pos;
    }
}

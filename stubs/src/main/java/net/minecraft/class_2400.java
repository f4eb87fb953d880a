// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_2400 implements class_2394 {
    public class_2400(class_2960 id) {
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_1702 {
    public int foodLevel = 20;

    public int method_7586() {
        return foodLevel;
    }
}

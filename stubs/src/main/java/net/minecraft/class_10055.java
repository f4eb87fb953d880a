// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_10055 extends class_10034 {
    public int field_53528;
    public class_1306 field_55303;
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_12075 {
    public class_243 field_63078 = class_243.field_1353;
}

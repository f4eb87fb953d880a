// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_1802 {
    public static final class_1792 AIR = new class_1792(class_2960.method_60656("air"));
    public static final class_1792 field_8407 = new class_1792(class_2960.method_60656("paper"));
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_1294 {
    public static final class_6880<class_1291> field_5919 = class_6880.of(new class_1291());
    public static final class_6880<class_1291> field_38092 = class_6880.of(new class_1291());
    public static final class_6880<class_1291> field_5925 = class_6880.of(new class_1291());
}

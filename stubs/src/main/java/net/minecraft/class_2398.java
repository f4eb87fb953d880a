// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// Which game particles these are is not known here: each is named after its field.
public class class_2398 {
    public static final class_2400 field_11202 = new class_2400(class_2960.method_60656("field_11202"));
    public static final class_2400 field_11203 = new class_2400(class_2960.method_60656("field_11203"));
    public static final class_2400 field_11205 = new class_2400(class_2960.method_60656("field_11205"));
    public static final class_2400 field_11207 = new class_2400(class_2960.method_60656("field_11207"));
    public static final class_2400 field_11248 = new class_2400(class_2960.method_60656("field_11248"));
    public static final class_2400 field_11251 = new class_2400(class_2960.method_60656("field_11251"));
    public static final class_2400 field_22247 = new class_2400(class_2960.method_60656("field_22247"));
    public static final class_2400 field_23956 = new class_2400(class_2960.method_60656("field_23956"));
    public static final class_2400 field_27783 = new class_2400(class_2960.method_60656("field_27783"));
    public static final class_2400 field_28013 = new class_2400(class_2960.method_60656("field_28013"));
    public static final class_2400 field_29642 = new class_2400(class_2960.method_60656("field_29642"));
    public static final class_2400 field_38002 = new class_2400(class_2960.method_60656("field_38002"));
    public static final class_2400 field_38004 = new class_2400(class_2960.method_60656("field_38004"));
    public static final class_2400 field_46763 = new class_2400(class_2960.method_60656("field_46763"));
    public static final class_2400 field_46911 = new class_2400(class_2960.method_60656("field_46911"));
    public static final class_2400 field_47494 = new class_2400(class_2960.method_60656("field_47494"));
    public static final class_2400 field_50252 = new class_2400(class_2960.method_60656("field_50252"));
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// Which game sounds these are is not known here: each is named after its field.
public class class_3417 {
    public static final class_3414 field_14572 = sound("field_14572");
    public static final class_6880<class_3414> field_14622 = class_6880.of(sound("field_14622"));
    public static final class_3414 field_14709 = sound("field_14709");
    public static final class_6880<class_3414> field_15015 = class_6880.of(sound("field_15015"));
    public static final class_3414 field_15119 = sound("field_15119");
    public static final class_3414 field_15213 = sound("field_15213");
    public static final class_6880<class_3414> field_21866 = class_6880.of(sound("field_21866"));
    public static final class_3414 field_23199 = sound("field_23199");
    public static final class_3414 field_26980 = sound("field_26980");
    public static final class_3414 field_28033 = sound("field_28033");
    public static final class_3414 field_38068 = sound("field_38068");
    public static final class_6880<class_3414> field_49049 = class_6880.of(sound("field_49049"));

    private static class_3414 sound(String name) {
        return class_3414.method_47908(class_2960.method_60656(name));
    }
}

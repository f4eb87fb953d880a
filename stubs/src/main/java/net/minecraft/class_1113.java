// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_1113 {
    default boolean method_4785() {
        return false;
    }

    enum class_1114 {
        field_5478
    }
}

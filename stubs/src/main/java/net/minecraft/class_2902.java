// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13197
    }
}

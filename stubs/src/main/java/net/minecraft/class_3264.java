// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public enum class_3264 {
    field_14188
}

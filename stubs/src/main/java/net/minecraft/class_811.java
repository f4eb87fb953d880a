// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public enum class_811 {
    field_4321, field_4322
}

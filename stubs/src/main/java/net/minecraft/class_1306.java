// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public enum class_1306 {
    field_6182, field_6183
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public enum class_3419 {
    field_15245, field_15248, MASTER
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public enum class_1268 {
    field_5808
}

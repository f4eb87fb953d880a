// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
}

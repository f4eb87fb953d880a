// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_11910(int button, int modifiers) {
}

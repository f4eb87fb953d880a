// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_8030(int x, int y, int width, int height) {
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}

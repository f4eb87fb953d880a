// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_4730(class_2960 atlas, class_2960 texture) {
}

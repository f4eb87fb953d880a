// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_9225(boolean required, class_3288.class_3289 defaultPosition, boolean fixedPosition) {
}

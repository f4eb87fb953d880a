// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_12137 {
}

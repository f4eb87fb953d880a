// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// A block position the host hands to block models; the stand-in makes none.
public class class_2338 {
}

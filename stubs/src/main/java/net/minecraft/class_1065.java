// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public abstract class class_1065 implements class_3285 {
}

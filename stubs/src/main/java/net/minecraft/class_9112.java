// Stand-in for the Minecraft class the mod calls (not the game): the cookies a transfer carries, passed as null.
package net.minecraft;

public class class_9112 {
}

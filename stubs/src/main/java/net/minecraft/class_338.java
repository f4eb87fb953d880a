// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// The chat is drawn by the renderer, which is not rebuilt.
public class class_338 {
    public void method_1812(class_2561 message) {
    }
}

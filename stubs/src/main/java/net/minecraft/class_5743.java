// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_5743 implements class_2394 {
    public final int fromColor;
    public final int toColor;
    public final float scale;

    public class_5743(int fromColor, int toColor, float scale) {
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.scale = scale;
    }
}

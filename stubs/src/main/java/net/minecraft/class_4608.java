// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_4608 {
    // Packed overlay (u, v) = (0, 10): no hurt tint, no white flash.
    public static final int field_21444 = 10 << 16;
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public final class class_630 {
    public float field_3654;
    public float field_3675;
    public float field_3674;
}

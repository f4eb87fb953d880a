// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53446;
    public float field_53447;
    public float field_53448;
    public float field_53451;
    public boolean field_53460;
}

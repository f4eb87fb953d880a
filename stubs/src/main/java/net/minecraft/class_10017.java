// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_10017 {
    public float field_53328;
    public float field_53330;
    public class_2561 field_53337;
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// A sprite's contents, which the host's atlas makes; the stand-in makes none.
public abstract class class_7764 {
    public abstract class_2960 method_45816();
}

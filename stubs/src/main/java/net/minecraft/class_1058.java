// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// A sprite, which the host's atlas makes; the stand-in makes none.
public abstract class class_1058 {
    public abstract class_7764 method_45851();

    public abstract float method_4594();

    public abstract float method_4577();

    public abstract float method_4593();

    public abstract float method_4575();

    public abstract float method_4580(float f);

    public abstract float method_4570(float f);
}

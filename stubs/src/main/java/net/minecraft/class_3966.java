// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// The host's hit on an entity; the stand-in's world, which holds no entity hit, makes none.
public abstract class class_3966 extends class_239 {
    protected class_3966(class_243 pos) {
        super(pos);
    }

    public abstract class_1297 method_17782();
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    public final class_3414 sound;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected float field_5442 = 1.0f;
    protected float field_5441 = 1.0f;
    protected boolean field_5446;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5478;

    /**
     * Category and random are dropped here; the game's sound instance keeps both.
     */
    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
    }
}

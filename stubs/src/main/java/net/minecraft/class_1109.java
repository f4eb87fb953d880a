// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_1109 extends class_1102 {
    class_1109(class_3414 sound, class_3419 category, float volume, float pitch, double x, double y, double z) {
        super(sound, category, class_5819.method_43047());
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_5439 = x;
        this.field_5450 = y;
        this.field_5449 = z;
    }

    /**
     * The game's version also makes the sound listener-relative with no attenuation; this one does
     * not.
     */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, class_3419.MASTER, volume, pitch, 0.0, 0.0, 0.0);
    }

    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4757(sound.comp_349(), pitch, 1.0f);
    }
}

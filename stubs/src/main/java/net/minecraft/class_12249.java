// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// Layers drawing one texture; which game layers these are is not known here, and a layer keeps nothing the mod reads.
public class class_12249 {
    public static class_1921 method_75974(class_2960 texture, float u, float v) {
        return class_1921.method_75940("", null);
    }

    public static class_1921 method_75988(class_2960 texture, boolean outline) {
        return class_1921.method_75940("", null);
    }

    public static class_1921 method_75994(class_2960 texture) {
        return class_1921.method_75940("", null);
    }
}

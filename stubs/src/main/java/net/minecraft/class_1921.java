// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// A render layer; nothing reads back its name or setup.
public class class_1921 {
    private class_1921() {
    }

    public static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921();
    }
}

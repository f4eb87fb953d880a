// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_3414 {
    private class_3414() {
    }

    /**
     * The id is dropped; the game keeps it.
     */
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414();
    }
}

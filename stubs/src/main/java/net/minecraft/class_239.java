// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_17784() {
        return pos;
    }

    /**
     * This lacks the game's third hit type, for entities.
     */
    public enum class_240 {
        field_1333, BLOCK
    }
}

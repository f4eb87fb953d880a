// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_1792 implements class_1935 {
    public final class_2960 id;

    public class_1792(class_2960 id) {
        this.id = id;
    }

    @Override
    public class_1792 asItem() {
        return this;
    }
}

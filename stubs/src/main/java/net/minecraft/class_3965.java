// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_3965 extends class_239 {
    private final boolean missed;

    public class_3965(class_243 pos, boolean missed) {
        super(pos);
        this.missed = missed;
    }

    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.BLOCK;
    }
}

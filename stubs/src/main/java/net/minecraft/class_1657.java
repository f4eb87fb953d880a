// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();

    protected class_1657(class_1937 world, String name) {
        super(world);
        this.name = name;
        this.width = 0.6f;
        this.height = 1.8f;
        this.eyeHeight = 1.62f;
    }

    public String method_5820() {
        return name;
    }

    public abstract boolean method_7325();

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    // Resets the attack cooldown, which the stand-in does not keep.
    public void method_7350() {
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_5352 {
    class_5352 field_25348 = new class_5352() {
    };
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_7775 {
    class_9826 method_65732();
}

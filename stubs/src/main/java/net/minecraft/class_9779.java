// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}

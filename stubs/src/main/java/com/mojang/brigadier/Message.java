// Stand-in for the Brigadier type the mod calls (not Brigadier itself).
package com.mojang.brigadier;

@FunctionalInterface
public interface Message {
    String getString();
}

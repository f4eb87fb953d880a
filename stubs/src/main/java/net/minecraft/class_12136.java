// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

// A sampler keeps nothing the mod reads, so each request gets a new one.
public class class_12136 {
    public class_12137 method_75294(FilterMode filter) {
        return new class_12137();
    }

    public class_12137 method_75297(FilterMode filter) {
        return new class_12137();
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

public class class_12137 {
    public final FilterMode filter;
    public final boolean repeat;

    public class_12137(FilterMode filter, boolean repeat) {
        this.filter = filter;
        this.repeat = repeat;
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.textures.FilterMode;

// One sampler per filter and address mode, made on first use.
public class class_12136 {
    private final Map<FilterMode, class_12137> clamped = new EnumMap<>(FilterMode.class);
    private final Map<FilterMode, class_12137> repeating = new EnumMap<>(FilterMode.class);

    public class_12137 method_75294(FilterMode filter) {
        return clamped.computeIfAbsent(filter, f -> new class_12137());
    }

    public class_12137 method_75297(FilterMode filter) {
        return repeating.computeIfAbsent(filter, f -> new class_12137());
    }
}

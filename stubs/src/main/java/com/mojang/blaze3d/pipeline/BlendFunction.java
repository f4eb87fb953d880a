// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String sourceFactor, String destFactor) {
    public static final BlendFunction LIGHTNING = new BlendFunction("SRC_ALPHA", "ONE");
}

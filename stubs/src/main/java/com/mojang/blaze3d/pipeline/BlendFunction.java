// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.pipeline;

public final class BlendFunction {
    /**
     * Carries no blend factors here, unlike Minecraft's.
     */
    public static final BlendFunction LIGHTNING = new BlendFunction();

    private BlendFunction() {
    }
}

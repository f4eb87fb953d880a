// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface CompiledRenderPipeline {
    boolean isValid();
}

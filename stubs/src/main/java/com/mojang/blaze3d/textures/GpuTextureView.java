// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.textures;

/**
 * Holds no texture or mip range, unlike Minecraft's view.
 */
public abstract class GpuTextureView implements AutoCloseable {
    @Override
    public void close() {
    }
}

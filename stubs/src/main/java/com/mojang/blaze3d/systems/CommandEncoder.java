// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.systems;

import java.nio.ByteBuffer;
import java.util.OptionalInt;
import java.util.function.Supplier;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/**
 * Only these three methods exist here; Minecraft's CommandEncoder declares many more.
 */
public interface CommandEncoder {
    void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY, int sourceX, int sourceY, int width, int height);

    RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor);

    void writeToBuffer(GpuBufferSlice slice, ByteBuffer data);
}

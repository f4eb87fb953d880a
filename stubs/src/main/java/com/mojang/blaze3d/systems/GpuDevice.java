// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/**
 * Only five of Minecraft's GpuDevice methods exist here, without getMaxTextureSize and the rest.
 */
public interface GpuDevice {
    GpuBuffer createBuffer(Supplier<String> label, int usage, int size);

    CommandEncoder createCommandEncoder();

    GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels);

    GpuTextureView createTextureView(GpuTexture texture);

    CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline);
}

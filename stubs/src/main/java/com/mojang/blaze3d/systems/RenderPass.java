// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import net.minecraft.class_12137;

/**
 * Minecraft's RenderPass also sets vertex and index buffers and draws indexed; this one can't.
 */
public interface RenderPass extends AutoCloseable {
    void setPipeline(RenderPipeline pipeline);

    void bindTexture(String samplerName, GpuTextureView view, class_12137 sampler);

    void setUniform(String name, GpuBuffer buffer);

    void draw(int firstVertex, int vertexCount);

    @Override
    void close();
}

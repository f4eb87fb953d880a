// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.systems;

import java.nio.ByteBuffer;
import java.util.OptionalInt;
import java.util.function.Supplier;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import net.minecraft.class_12136;
import net.minecraft.class_12137;
import net.minecraft.class_2960;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new Device();
    private static final class_12136 SAMPLER_CACHE = new class_12136();

    /**
     * Always returns the device here, while Minecraft's throws IllegalStateException when called
     * before the device is initialized.
     */
    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static class_12136 getSamplerCache() {
        return SAMPLER_CACHE;
    }

    // No renderer is rebuilt: buffers and textures hold their sizes, GPU commands draw nothing.
    private static final class Device implements GpuDevice, CommandEncoder {
        @Override
        public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
            // The buffer keeps no label, usage or size here, unlike Minecraft's GpuBuffer, which
            // reports its size and usage.
            return new GpuBuffer() {
            };
        }

        @Override
        public CommandEncoder createCommandEncoder() {
            return this;
        }

        @Override
        public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
            // Only format, width and height are kept, while Minecraft's texture also records
            // label, usage, depth or layers and mip levels.
            return new GpuTexture(format, width, height) {
            };
        }

        @Override
        public GpuTextureView createTextureView(GpuTexture texture) {
            return new GpuTextureView() {
            };
        }

        // A pipeline compiles when both of its shaders are found where the game reads them:
        // assets/<namespace>/shaders/<path>.vsh and .fsh on the class path.
        @Override
        public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
            boolean valid = shaderExists(pipeline.vertexShader, ".vsh") && shaderExists(pipeline.fragmentShader, ".fsh");
            return () -> valid;
        }

        private static boolean shaderExists(class_2960 shader, String extension) {
            return shader != null && RenderSystem.class.getClassLoader()
                    .getResource("assets/" + shader.method_12836() + "/shaders/" + shader.method_12832() + extension) != null;
        }

        @Override
        public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY, int sourceX, int sourceY, int width, int height) {
        }

        @Override
        public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor) {
            return new Pass();
        }

        @Override
        public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        }
    }

    private static final class Pass implements RenderPass {
        @Override
        public void setPipeline(RenderPipeline pipeline) {
        }

        @Override
        public void bindTexture(String samplerName, GpuTextureView view, class_12137 sampler) {
        }

        @Override
        public void setUniform(String name, GpuBuffer buffer) {
        }

        @Override
        public void draw(int firstVertex, int vertexCount) {
        }

        @Override
        public void close() {
        }
    }
}

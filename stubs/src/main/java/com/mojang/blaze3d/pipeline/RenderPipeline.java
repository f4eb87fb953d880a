// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_10789;
import net.minecraft.class_2960;

// Keeps only the two shaders, which the device looks up when it compiles the pipeline; nothing reads the other settings.
public class RenderPipeline {
    public final class_2960 vertexShader;
    public final class_2960 fragmentShader;

    private RenderPipeline(Builder builder) {
        vertexShader = builder.vertexShader;
        fragmentShader = builder.fragmentShader;
    }

    // The stand-in's snippets (class_10799) name no shaders, so a builder starts from none.
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public record Snippet() {
    }

    public static class Builder {
        private class_2960 vertexShader;
        private class_2960 fragmentShader;

        private Builder() {
        }

        /**
         * The location is dropped here, while Minecraft's pipeline keeps it.
         */
        public Builder withLocation(class_2960 location) {
            return this;
        }

        // A shader named by its path alone is the game's own.
        public Builder withVertexShader(String vertexShader) {
            this.vertexShader = class_2960.method_60656(vertexShader);
            return this;
        }

        public Builder withFragmentShader(class_2960 fragmentShader) {
            this.fragmentShader = fragmentShader;
            return this;
        }

        public Builder withSampler(String sampler) {
            return this;
        }

        public Builder withShaderDefine(String define) {
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.class_5596 drawMode) {
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTestFunction) {
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            return this;
        }

        public Builder withoutBlend() {
            return this;
        }

        /**
         * Always succeeds here, while Minecraft's build throws IllegalStateException when the
         * location, either shader or the vertex format was never set.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }

        // For the shared snippets in class_10799.
        public Snippet buildSnippet() {
            return new Snippet();
        }
    }
}

// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_10789;
import net.minecraft.class_2960;

// Holds what the builder was given; blend null means no blending.
public class RenderPipeline {
    public final class_2960 location;
    public final String vertexShader;
    public final class_2960 fragmentShader;
    public final List<String> samplers;
    public final List<String> shaderDefines;
    public final Map<String, class_10789> uniforms;
    public final VertexFormat vertexFormat;
    public final VertexFormat.class_5596 drawMode;
    public final DepthTestFunction depthTestFunction;
    public final boolean depthWrite;
    public final boolean cull;
    public final BlendFunction blend;

    private RenderPipeline(Builder builder) {
        location = builder.location;
        vertexShader = builder.vertexShader;
        fragmentShader = builder.fragmentShader;
        samplers = List.copyOf(builder.samplers);
        shaderDefines = List.copyOf(builder.shaderDefines);
        uniforms = Map.copyOf(builder.uniforms);
        vertexFormat = builder.vertexFormat;
        drawMode = builder.drawMode;
        depthTestFunction = builder.depthTestFunction;
        depthWrite = builder.depthWrite;
        cull = builder.cull;
        blend = builder.blend;
    }

    // The builder starts from the snippets' settings, later snippets overriding earlier ones.
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.copy(snippet.setup());
        }
        return builder;
    }

    public record Snippet(RenderPipeline setup) {
    }

    public static class Builder {
        private class_2960 location;
        private String vertexShader;
        private class_2960 fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private final List<String> shaderDefines = new ArrayList<>();
        private final Map<String, class_10789> uniforms = new LinkedHashMap<>();
        private VertexFormat vertexFormat;
        private VertexFormat.class_5596 drawMode;
        private DepthTestFunction depthTestFunction;
        private boolean depthWrite = true;
        private boolean cull = true;
        private BlendFunction blend;

        private Builder() {
        }

        private void copy(RenderPipeline setup) {
            if (setup.location != null) {
                location = setup.location;
            }
            if (setup.vertexShader != null) {
                vertexShader = setup.vertexShader;
            }
            if (setup.fragmentShader != null) {
                fragmentShader = setup.fragmentShader;
            }
            samplers.addAll(setup.samplers);
            shaderDefines.addAll(setup.shaderDefines);
            uniforms.putAll(setup.uniforms);
            if (setup.vertexFormat != null) {
                vertexFormat = setup.vertexFormat;
                drawMode = setup.drawMode;
            }
            if (setup.depthTestFunction != null) {
                depthTestFunction = setup.depthTestFunction;
            }
            depthWrite = setup.depthWrite;
            cull = setup.cull;
            if (setup.blend != null) {
                blend = setup.blend;
            }
        }

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String vertexShader) {
            this.vertexShader = vertexShader;
            return this;
        }

        public Builder withFragmentShader(class_2960 fragmentShader) {
            this.fragmentShader = fragmentShader;
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public Builder withShaderDefine(String define) {
            shaderDefines.add(define);
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            uniforms.put(name, type);
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.class_5596 drawMode) {
            this.vertexFormat = vertexFormat;
            this.drawMode = drawMode;
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTestFunction) {
            this.depthTestFunction = depthTestFunction;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            this.depthWrite = depthWrite;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = blend;
            return this;
        }

        public Builder withoutBlend() {
            this.blend = null;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }

        // For the shared snippets in class_10799.
        public Snippet buildSnippet() {
            return new Snippet(build());
        }
    }
}

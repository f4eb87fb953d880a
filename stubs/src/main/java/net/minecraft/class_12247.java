// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_12247 {
    public final RenderPipeline pipeline;
    public final Map<String, class_2960> textures;

    private class_12247(RenderPipeline pipeline, Map<String, class_2960> textures) {
        this.pipeline = pipeline;
        this.textures = textures;
    }

    public static class_12248 method_75927(RenderPipeline pipeline) {
        return new class_12248(pipeline);
    }

    public static class class_12248 {
        private final RenderPipeline pipeline;
        private final Map<String, class_2960> textures = new LinkedHashMap<>();

        class_12248(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public class_12248 method_75934(String sampler, class_2960 texture) {
            textures.put(sampler, texture);
            return this;
        }

        public class_12247 method_75938() {
            return new class_12247(pipeline, Map.copyOf(textures));
        }
    }
}

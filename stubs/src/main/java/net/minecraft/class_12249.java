// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.pipeline.RenderPipeline;

// Layers drawing one texture; which game layers these are is not known here, so each is named after its factory.
public class class_12249 {
    private static final Map<String, RenderPipeline> PIPELINES = new ConcurrentHashMap<>();

    public static class_1921 method_75974(class_2960 texture, float u, float v) {
        return layer("method_75974", texture);
    }

    public static class_1921 method_75988(class_2960 texture, boolean outline) {
        return layer("method_75988", texture);
    }

    public static class_1921 method_75994(class_2960 texture) {
        return layer("method_75994", texture);
    }

    private static class_1921 layer(String name, class_2960 texture) {
        RenderPipeline pipeline = PIPELINES.computeIfAbsent(name,
                n -> RenderPipeline.builder().withLocation(class_2960.method_60656("pipeline/" + n)).withSampler("Sampler0").build());
        return class_1921.method_75940(name, class_12247.method_75927(pipeline).method_75934("Sampler0", texture).method_75938());
    }
}

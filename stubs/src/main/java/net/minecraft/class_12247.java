// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

// A layer's setup; nothing reads back its pipeline or textures.
public class class_12247 {
    private class_12247() {
    }

    public static class_12248 method_75927(RenderPipeline pipeline) {
        return new class_12248();
    }

    public static class class_12248 {
        public class_12248 method_75934(String sampler, class_2960 texture) {
            return this;
        }

        public class_12247 method_75938() {
            return new class_12247();
        }
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

// Which game pipelines these are is not known here, so they name no shaders.
public class class_10799 {
    public static final RenderPipeline.Snippet field_56855 = RenderPipeline.builder().buildSnippet();
    public static final RenderPipeline.Snippet field_56864 = RenderPipeline.builder().buildSnippet();
    public static final RenderPipeline field_56883 = RenderPipeline.builder().build();
}

/*
 * Plays a full-screen flash effect whose state is all static: start sets the level and time window
 * and plays a sound, and stop ends the effect by zeroing the end time. Each render call before the
 * end time draws one shader pass. That pass combines a screen copy, a blurred capture and a flash
 * texture, with fade alpha and blur strength packed into the vertex color. When
 * AnimationUtils.disabled is set, render instead draws an edge fade and a small centred icon.
 */
package gr.renrenix;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12137;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;

import org.joml.Matrix3x2f;

final class FlashOverlay {
    // Declared first so the static initializers below can use it
    private static final String[] encodedStrings = {StringCipher.decode("", -866525239),
            StringCipher.decode("", -298490010),
            StringCipher.decode("",
            1437166899),
            StringCipher.decode("",
            654938950), StringCipher.decode("", -1260478875),
            StringCipher.decode("", 1516487276),
            StringCipher.decode("",
            -1517057212), StringCipher.decode("", -127316168)};
    /**
     * The pipeline is built once, with a custom fragment shader and two named samplers. The
     * texture setup built in render supplies three views for it.
     */
    private static final RenderPipeline pipeline = RenderPipeline.builder(new RenderPipeline.Snippet[]{class_10799.field_56864}).withLocation(class_2960.method_60655(encodedStrings[1], encodedStrings[2])).withFragmentShader(class_2960.method_60655(encodedStrings[1], encodedStrings[3])).withSampler(encodedStrings[4]).withSampler(encodedStrings[5]).build();
    private static final class_2960 flashTexture = class_2960.method_60655(encodedStrings[1], encodedStrings[6]);
    private static final class_3414 flashSound = class_3414.method_47908(class_2960.method_60655(encodedStrings[1], encodedStrings[7]));
    private static final float[] blurLevels;
    private static final int FLASH_IN_MS = 300;
    private static final int FLASH_OUT_MS = 400;
    private static final int FADE_MS = 600;
    private static final BackgroundBlur target;
    private static long startTime;
    private static long endTime;
    private static int level;

    private FlashOverlay() {
    }

    static void start(int flashLevel, int durationMs) {
        // Level is clamped to 1 to 3 to index blurLevels, and duration to 500 to 6000 ms. For
        // example, start(5, 100) gives level 3 and a 500 ms window.
        level = Math.clamp(flashLevel, 1, 3);
        startTime = System.currentTimeMillis();
        endTime = startTime + Math.clamp(durationMs, 500, 6000);
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(flashSound, 1.0F, 0.9F));
    }

    static void stop() {
        endTime = 0L;
    }

    static void render(class_332 graphics) {
        long now = System.currentTimeMillis();
        // After stop, or before any start, endTime is 0, so nothing is drawn.
        if (now >= endTime) {
            return;
        }
        if (AnimationUtils.disabled) {
            renderFade(graphics, now);
            return;
        }
        float flashIn = AnimationUtils.easeOutCubic(AnimationUtils.clamp01((now - startTime) / (float) FLASH_IN_MS));
        float fadeOut = AnimationUtils.clamp01((endTime - now) / (float) FLASH_OUT_MS);
        // Alpha ramps in over the first 120 ms and eases out over the last 400 ms.
        float alpha = Math.min(1.0F, AnimationUtils.clamp01((now - startTime) / 120.0F)) * AnimationUtils.easeOutCubic(fadeOut);
        // Blur starts at −0.15, which packs as 0, and reaches the level's value once the 300 ms
        // flash-in ends. It gains up to 0.08 more while fading out, so level 2 at mid-flash gives
        // 0.66.
        float blur = -0.15F + (blurLevels[level - 1] + 0.15F) * flashIn + 0.08F * (1.0F - fadeOut);
        // The capture must run before its view is read. If either view is missing, the frame draws
        // nothing.
        target.capture(true);
        GpuTextureView blurView = target.getBlurView();
        GpuTextureView sourceView = SnapshotCache.copyScreenView();
        if (blurView == null || sourceView == null) {
            return;
        }
        GpuTextureView imageView = class_310.method_1551().method_1531().method_4619(flashTexture).method_71659();
        class_12137 linearSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        class_12137 flashSampler = RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR);
        class_11231 textureSetup = new class_11231(sourceView, blurView, imageView, linearSampler, linearSampler, flashSampler);
        float time = now % 100000L / 1000.0F;
        // Alpha goes in the top byte and blur in the red byte, with green and blue fixed at 255.
        // Alpha 1 and blur 0.66 pack to 255 and 168.
        int color = (Math.round(alpha * 255.0F) << 24) | (Math.round(AnimationUtils.clamp01(blur) * 255.0F) << 16) | 0xffff;
        graphics.field_59826.method_70919(new class_11241(pipeline, textureSetup, new Matrix3x2f(), 0, 0, graphics.method_51421(), graphics.method_51443(), time, time + 1.0F, 0.0F, 1.0F, color, null));
    }

    private static void renderFade(class_332 graphics, long now) {
        float progress = AnimationUtils.clamp01((now - startTime) / (float) FADE_MS);
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        if (progress < 1.0F) {
            // The amount rises over the first 100 ms (one sixth of FADE_MS), then falls linearly.
            // At progress 0.5 it is 0.5.
            float amount = Math.min(1.0F, progress * 6.0F) * (1.0F - progress);
            // At least 8 one-pixel bands are drawn inward from each edge, each fainter than the
            // last, forming a vignette.
            int layers = Math.max(8, height / 9);
            for (int i = 0; i < layers; i++) {
                int color = AnimationUtils.withAlpha(-16119282, 0.4F * amount * (1.0F - (float) i / layers));
                graphics.method_25294(0, i, width, i + 1, color);
                graphics.method_25294(0, height - i - 1, width, height - i, color);
                graphics.method_25294(i, 0, i + 1, height, color);
                graphics.method_25294(width - i - 1, 0, width - i, height, color);
            }
        }
        HudPainter hud = new HudPainter(graphics);
        // The icon fades out over the last 400 ms, the same window as the shader fade.
        hud.setAlpha(AnimationUtils.clamp01((endTime - now) / (float) FLASH_OUT_MS));
        hud.drawSquareTexture(encodedStrings[0], width / 2.0F - 6.0F, height / 2.0F + 9.0F, 12.0F, -3618094);
    }

    static {
        // These are the blur strengths reached after flash-in, indexed by level − 1.
        blurLevels = new float[]{0.62F, 0.66F, 0.7F};
        target = new BackgroundBlur();
        level = 1;
    }
}

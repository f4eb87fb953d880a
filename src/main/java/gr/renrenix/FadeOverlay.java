/*
 * Draws a full-screen shader pass from two timed effects: a short pop started by markHoldStart and
 * a fade started by startFade. Each frame, render asks computeFade for an alpha and a mode, copies
 * the screen colour texture into a reused texture, and submits one state that samples that copy
 * and a fixed texture. The effects share only static timestamps. The pop wins while both are live,
 * and each effect lapses once its window passes.
 */
package gr.renrenix;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12137;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2f;

final class FadeOverlay {
    /**
     * Read by index: 0 labels the copy texture, and 1 is the namespace of every id built here.
     */
    private static final String[] strings = {StringDecoderFifteen.decode("", -29593182),StringDecoderFifteen.decode("", -469217236),StringDecoderFifteen.decode("", 1025809869),StringDecoderFifteen.decode("", 841778837),StringDecoderFifteen.decode("", 1984049956),StringDecoderFifteen.decode("", 952095811)};
    private static final RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56864).withLocation(class_2960.method_60655(strings[1], strings[2])).withFragmentShader(class_2960.method_60655(strings[1], strings[3])).withSampler(strings[4]).build();
    private static final class_2960 texture = class_2960.method_60655(strings[1], strings[5]);
    /**
     * Sets the length of the pop only; startFade sets the fade's length.
     */
    private static final int FADE_DURATION_MS = 950;
    /**
     * Zero means the matching effect was never started.
     */
    private static long startTimeMs;
    private static long endTimeMs;
    private static long popTimeMs;
    private static GpuTexture copyTexture;
    private static GpuTextureView copyTextureView;

    private FadeOverlay() {
    }

    /**
     * Lengths below 50 ms become 50, which keeps the divisor in computeFade positive.
     */
    static void startFade(int durationMs) {
        startTimeMs = System.currentTimeMillis();
        endTimeMs = startTimeMs + (long)Math.max(durationMs, 50);
    }

    static void markHoldStart() {
        popTimeMs = System.currentTimeMillis();
    }

    // Returns {alpha, mode} for the current frame, or null when no effect is active.
    private static float[] computeFade(long now) {
        // Alpha rises as t times 12, capped at 1 from about 79 ms, then decays as (1 - t) to the
        // power 1.6. For example, t = 0.05 gives 0.6 times about 0.92, roughly 0.55.
        if (popTimeMs != 0L && now - popTimeMs < FADE_DURATION_MS) {
            float t = (float)(now - popTimeMs) / FADE_DURATION_MS;
            float alpha = Math.min(1.0f, t * 12.0f) * (float)Math.pow(1.0f - t, 1.6);
            return new float[]{alpha, 1.0f};
        }
        // For 80 ms after endTimeMs, t stays clamped at 1, so alpha holds its final value.
        if (startTimeMs != 0L && now < endTimeMs + 80L) {
            float t = AnimationUtils.clamp01((float)(now - startTimeMs) / (float)(endTimeMs - startTimeMs));
            return new float[]{0.35f * AnimationUtils.easeOutCubic(t), 0.0f};
        }
        return null;
    }

    static void render(class_332 context) {
        if (AnimationUtils.disabled) {
            return;
        }
        long now = System.currentTimeMillis();
        float[] fade = FadeOverlay.computeFade(now);
        // A nearly invisible effect skips the screen copy as well as the draw.
        if (fade == null || fade[0] < 0.01f) {
            return;
        }
        if (!FadeOverlay.copyScreenTexture()) {
            return;
        }
        GpuTextureView shaderTex = class_310.method_1551().method_1531().method_4619(texture).method_71659();
        class_12137 blurSampler = RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR);
        class_12137 sharpSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        class_11231 textureSetup = new class_11231(copyTextureView, shaderTex, null, sharpSampler, blurSampler, null);
        float time = now % 100000L / 1000.0f;
        // Alpha and mode travel in the colour's top two bytes: alpha 0.5 with mode 1 gives
        // 0x80FFFFFF, and with mode 0 gives 0x8000FFFF.
        float alphaByte = Math.round(fade[0] * 255.0f);
        float modeByte = Math.round(fade[1] * 255.0f);
        int color = (int)alphaByte << 24 | (int)modeByte << 16 | 0xffff;
        class_11241 state = new class_11241(pipeline, textureSetup, new Matrix3x2f(), 0, 0, context.method_51421(), context.method_51443(), time, time + 1.0f, 0.0f, 1.0f, color, null);
        context.field_59826.method_70919(state);
    }

    // Copies the main framebuffer's colour texture into a reusable texture the shader can sample.
    private static boolean copyScreenTexture() {
        GpuTexture screenTexture = class_310.method_1551().method_1522().method_30277();
        if (screenTexture == null || screenTexture.isClosed()) {
            return false;
        }
        int width = screenTexture.getWidth(0);
        int height = screenTexture.getHeight(0);
        if (width <= 0 || height <= 0) {
            return false;
        }
        GpuDevice device = RenderSystem.getDevice();
        // The copy is remade, with its view closed first, only when it is missing, closed, or
        // differs in size or format.
        if (copyTexture == null || copyTexture.isClosed() || copyTexture.getWidth(0) != width || copyTexture.getHeight(0) != height || copyTexture.getFormat() != screenTexture.getFormat()) {
            if (copyTextureView != null) {
                copyTextureView.close();
            }
            if (copyTexture != null) {
                copyTexture.close();
            }
            copyTexture = device.createTexture(strings[0], 5, screenTexture.getFormat(), width, height, 1, 1);
            copyTextureView = device.createTextureView(copyTexture);
        }
        // The copy is made on every visible frame, so the shader always samples the current frame.
        device.createCommandEncoder().copyTextureToTexture(screenTexture, copyTexture, 0, 0, 0, 0, 0, width, height);
        return true;
    }
}

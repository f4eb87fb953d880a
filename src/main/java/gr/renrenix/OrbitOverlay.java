package gr.renrenix;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1060;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12137;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2f;

/**
 * Screen-space overlay of a few textured orbs arranged around the screen
 * centre, fading in quickly and fading out slowly before the effect expires.
 * When animations are disabled it falls back to a static frame around the
 * screen edges.
 */
final class OrbitOverlay {
    private static final RenderPipeline orbPipeline;
    private static final int ORB_TEXTURE_COUNT = 4;
    private static final int FADE_IN_MS = 70;
    // Long fade-out so the overlay drains back to clarity slowly.
    private static final int FADE_OUT_MS = 400;
    private static final class_2960[] orbTextures;
    private static final List<Orbiter> orbs;
    private static long startTime;
    private static long endTime;
    private static int tier;
    private static final String[] strings = {StringCipher.decode("", -163951454),
            StringCipher.decode("", -1628094639),
            StringCipher.decode("",
            427110729),
            StringCipher.decode("",
            -365515618), StringCipher.decode("", -1776673959)};

    static {
        orbPipeline = RenderPipeline.builder(new RenderPipeline.Snippet[]{class_10799.field_56864})
                .withLocation(class_2960.method_60655(strings[1], strings[2]))
                .withFragmentShader(class_2960.method_60655(strings[1], strings[3])).withSampler(strings[4]).build();
        orbTextures = new class_2960[ORB_TEXTURE_COUNT];
        for (int i = 0; i < ORB_TEXTURE_COUNT; i++) {
            orbTextures[i] = class_2960.method_60655(strings[1], "" + i + "");
        }
        orbs = new ArrayList<>();
    }

    private OrbitOverlay() {
    }

    static void start(int levelTier, int durationMs) {
        long now = System.currentTimeMillis();
        tier = Math.clamp(levelTier, 1, 3);
        startTime = now;
        endTime = now + Math.clamp(durationMs, 500, 6000);
        orbs.clear();
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // One orb near the centre, the rest spread around a ring at jittered angles.
        int count = tier + 2;
        double angleOffset = r.nextDouble(Math.PI * 2);
        for (int i = 0; i < count; i++) {
            boolean central = (i == 0);
            double angle = angleOffset + (Math.PI * 2) * i / count + r.nextDouble(-0.3, 0.3);
            double radius = central ? r.nextDouble(0.1, 0.16) : r.nextDouble(0.3, 0.48);
            orbs.add(new Orbiter(r.nextInt(ORB_TEXTURE_COUNT),
                    (float) (Math.cos(angle) * radius), (float) (Math.sin(angle) * radius),
                    central ? (float) r.nextDouble(1.0, 1.2) : (float) r.nextDouble(0.6, 0.85),
                    (float) r.nextDouble(Math.PI * 2), r.nextBoolean()));
        }
    }

    static void stop() {
        orbs.clear();
        endTime = 0;
    }

    /** Overlay-wide alpha: 0 when idle, easing in at the start and out at the end. */
    private static float computeAlpha(long now) {
        if (now >= endTime) {
            return 0.0f;
        }
        return Math.min(Math.min(1.0f, (now - startTime) / (float) FADE_IN_MS),
                Math.min(1.0f, (endTime - now) / (float) FADE_OUT_MS));
    }

    static void render(class_332 graphics) {
        long now = System.currentTimeMillis();
        float alpha = computeAlpha(now);
        if (alpha <= 0.0f || orbs.isEmpty()) {
            return;
        }
        // Animations disabled: a static frame carries the state instead,
        // fading with the same envelope.
        if (AnimationUtils.disabled) {
            renderFallback(graphics, alpha);
            return;
        }
        var snapshot = SnapshotCache.copyScreenView();
        if (snapshot == null) {
            return;
        }
        class_1060 textureManager = class_310.method_1551().method_1531();
        // Shared sampler per frame.
        class_12137 sampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        float screenW = graphics.method_51421();
        float screenH = graphics.method_51443();
        // Packed ARGB: cyan, white at the top tier.
        int orbColor = Math.round(alpha * 255.0f) << 24 | (tier >= 3 ? 0xFF : 0x00) << 16 | 0xFFFF;

        for (Orbiter orb : orbs) {
            GpuTextureView texture = textureManager.method_4619(
                    orbTextures[orb.textureIndex()]).method_71659();
            // Screen copy in the first slot, the orb texture in the second.
            class_11231 textureSetup = new class_11231(snapshot, texture, null, sampler, sampler, null);
            // Offsets are ×height on BOTH axes, so circles stay circular.
            float cx = screenW / 2.0f + orb.currentOffsetX() * screenH;
            float cy = screenH / 2.0f + orb.currentOffsetY() * screenH;
            Matrix3x2f transformMatrix = new Matrix3x2f()
                    .translate(cx, cy)
                    .rotate(orb.currentAngle());
            int half = Math.round(orb.currentSize() * screenH / 2.0f);
            float flipU = orb.isFlipped() ? 1.0f : 0.0f;
            graphics.field_59826.method_70919(new class_11241(orbPipeline, textureSetup, transformMatrix, -half, -half, half, half,
                    flipU, 1.0f - flipU, 0, 1.0f, orbColor, null));
        }
    }

    /** Static frame around the screen edges used while animations are disabled. */
    private static void renderFallback(class_332 graphics, float alpha) {
        int w = graphics.method_51421();
        int h = graphics.method_51443();
        int frameColor = (-4329473);
        int vignette = AnimationUtils.withAlpha(frameColor, 0.55f * alpha);
        int anchorLine = AnimationUtils.withAlpha(0xFFFFFFFF, 0.25f * alpha);
        graphics.method_25294(0, 0, w, 2, vignette);
        graphics.method_25294(0, h - 2, w, h, vignette);
        graphics.method_25294(0, 2, 2, h - 2, vignette);
        graphics.method_25294(w - 2, 2, w, h - 2, vignette);
        graphics.method_25294(2, 2, w - 2, 3, anchorLine);
        // Marker just below the screen centre.
        HudPainter hudRenderer = new HudPainter(graphics);
        hudRenderer.setAlpha(alpha);
        hudRenderer.drawSquareTexture(strings[0], w / 2.0f - 6f, h / 2.0f + 9f, 12f, frameColor);
    }

    /**
     * One orb: texture slot, offset from the screen centre as proportions of
     * screen height, size as a proportion of screen height, rotation in
     * radians, and whether its texture is drawn flipped.
     */
    private record Orbiter(int textureSlot, float offsetX, float offsetY, float sizeFactor, float angle,
                           boolean flipped) {
        public int textureIndex() {
            return textureSlot;
        }

        public float currentOffsetX() {
            return offsetX;
        }

        public float currentOffsetY() {
            return offsetY;
        }

        public float currentSize() {
            return sizeFactor;
        }

        public float currentAngle() {
            return angle;
        }

        public boolean isFlipped() {
            return flipped;
        }
    }
}

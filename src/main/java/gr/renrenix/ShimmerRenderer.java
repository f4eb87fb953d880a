/*
 * Paints an animated HUD backdrop and an optional burst of glyphs. render draws the nebula
 * background and frame, then, if animations are enabled, clips to a 6 px inset and draws drifting
 * sparkles. Every sparkle's path, size and colour comes from mixHash of its index and the current
 * time, so no state is kept between frames. drawRing draws a one-shot ring for a caller-supplied
 * progress.
 */
package gr.renrenix;

import org.joml.Matrix3x2fStack;

final class ShimmerRenderer {
    private ShimmerRenderer() {
    }

    static void render(HudPainter hud, int w, int h, double mouseX, double mouseY) {
        // With animations off the tint is a fixed 0.92; otherwise it is 0.80 plus 0.20 times the
        // pulse value.
        float boost = AnimationUtils.disabled ? 0.92f : 0.80f + 0.20f * AnimationUtils.pulse(0.12, 0.0);
        int tint = AnimationUtils.withAlpha(0xFFFFFFFF, boost * hud.getAlpha());
        BackdropPainter.renderNebulaBackground(hud.graphics, w, h, AnimationUtils.withAlpha(0xFFFFFFFF, hud.getAlpha()));
        GuiDrawCache.drawScreenFrame(hud.graphics, w, h, 0, tint);
        if (AnimationUtils.disabled) {
            return;
        }

        int pad = 6;
        // method_44379 and method_44380 bracket the sparkles with a rectangle inset by pad on
        // every side, so drifting glyphs stay off the frame's edge.
        hud.graphics.method_44379(pad, pad, w - pad, h - pad);
        drawSparkles(hud, w, h, mouseX, mouseY);
        hud.graphics.method_44380();
    }

    /**
     * Takes 10 bits starting at offset and maps them to 0..1; all ones gives 1023 / 1023 = 1.0.
     * The largest offset used, 50, reads bits 50 to 59.
     */
    private static float extractBits(long value, int offset) {
        return ((value >>> offset) & 1023) / 1023f;
    }

    // 64-bit avalanche mixer for deterministic pseudo-random values
    private static long mixHash(long value) {
        long hashed = (value ^ (value >>> 33)) * -49064778989728563L;
        hashed = (hashed ^ (hashed >>> 33)) * -4265267296055464877L;
        return hashed ^ (hashed >>> 33);
    }

    private static void drawSparkles(HudPainter hud, int w, int h, double mouseX, double mouseY) {
        boolean trail = false;
        double time = AnimationUtils.now() / 1000.0;
        // Ten sparkles per 967680 px of area, with a minimum of 6; at 1920x1080 this is 10 ×
        // 2073600 / 967680 ≈ 21.4, so 21.
        int count = Math.max(6, 10 * w * h / 967680);
        double lean = 0.55 + 0.45 * Math.sin(time * 0.11) + 0.25 * Math.sin(time * 0.37 + 1.3);
        Matrix3x2fStack pose = hud.graphics.method_51448();

        for (int i = 0; i < count; i++) {
            long seed = mixHash(i * 7919L + (trail ? 104729L : 0L));
            double lanePeriod = trail ? 11 + extractBits(seed, 0) * 6 : 14 + extractBits(seed, 0) * 9;
            // Each sparkle falls once per lanePeriod seconds. When cycle steps up, shaped is
            // reseeded, so every pass gets a new column, depth and size.
            double progress = time / lanePeriod + extractBits(seed, 10);
            long cycle = (long) Math.floor(progress);
            double phase = progress - cycle;
            long shaped = mixHash(seed + cycle * 31L);
            float depth = trail ? 1.0f : 0.45f + 0.55f * extractBits(shaped, 20);
            float side = extractBits(shaped, 0);
            float size = trail ? 14.0f + 6.0f * extractBits(shaped, 10) : (10.0f + 7.0f * extractBits(shaped, 10)) * (0.75f + 0.25f * depth);
            float x = (float) (-60.0f + (w + 60) * side + phase * i * 0.18 * lean * depth
                    + Math.sin(time * (0.55 + 0.5 * extractBits(seed, 20)) + i * 1.7) * (10.0f + 18.0f * extractBits(seed, 30)) * depth);
            // Phase 0..1 carries y from -40 to h + 40, so each pass starts and ends off screen.
            float y = (float) (-40.0 + (h + 80) * phase);
            // push sparkles away from the mouse cursor
            double dx = x - mouseX;
            double dy = y - mouseY;
            double distance = Math.hypot(dx, dy);
            // The push is 22 × depth px at the cursor and falls linearly to zero at 80 px;
            // near-zero distances are skipped to avoid dividing by almost nothing.
            if (distance < 80.0 && distance > 0.01) {
                double push = (80.0 - distance) / 80.0 * 22.0 * depth;
                x += (float) (dx / distance * push);
                y += (float) (dy / distance * push);
            }
            // Fades in over the first seventh and out over the last seventh of a pass, then scales
            // by 0.20..0.44 with depth; faint results are not drawn.
            float edge = (float) Math.min(1.0, Math.min(phase * 7.0, (1.0 - phase) * 7.0)) * (0.20f + 0.24f * depth);
            if (edge <= 0.02f) {
                continue;
            }

            // Every sixth sparkle uses glyph 3. The others take two bits mod 3, which maps 0, 1,
            // 2, 3 to 0, 1, 2, 0, so glyph 0 comes up twice as often.
            int glyph = i % 6 == 5 ? 3 : (int) ((shaped >>> 40) & 3) % 3;
            double spin = (0.30 + 0.80 * extractBits(seed, 40)) * ((seed & 1) == 0 ? 1 : -1);
            float wave = (float) Math.cos(time * (0.7 + 1.2 * extractBits(seed, 50)) + i * 2.1);
            // Horizontal scale swings between 0.18 and 1 with the wave, so glyphs seem to flip
            // while brightness follows the same wave.
            float stretch = 0.18f + 0.82f * Math.abs(wave);
            int value = Math.round(255f * (0.66f + 0.34f * Math.abs(wave)));
            int color = AnimationUtils.withAlpha(0xFF000000 | (value << 16) | (value << 8) | value, edge * hud.getAlpha());

            pose.pushMatrix();
            pose.translate(x, y);
            pose.rotate((float) (time * spin + extractBits(seed, 30) * Math.PI * 2.0));
            pose.scale(stretch, 1f);
            GuiDrawCache.drawPresetIcon(hud.graphics, glyph, size, color);
            pose.popMatrix();
        }
    }

    static void drawRing(HudPainter hud, float cx, float cy, float progress, int count,
                         float maxRadius, long seed) {
        // Draws only for progress strictly between 0 and 1.
        if (AnimationUtils.disabled || progress <= 0f || progress >= 1f)
            return;
        Matrix3x2fStack pose = hud.graphics.method_51448();
        float eased = AnimationUtils.easeOutCubic(progress);
        // At progress 0.5, alpha is 0.75 and glyphs have dropped 40 × 0.25 = 10 px below the ring.
        float alpha = 1f - progress * progress;
        for (int i = 0; i < count; i++) {
            long h = mixHash(seed * 131L + i);
            // Glyphs are spread evenly around the circle, each moved forward by up to 0.8 of its
            // slot.
            double angle = (i + extractBits(h, 0) * 0.8) * Math.PI * 2 / count;
            float radius = maxRadius * (0.55f + 0.45f * extractBits(h, 10)) * eased;
            float x = cx + (float) Math.cos(angle) * radius;
            float y = cy + (float) Math.sin(angle) * radius + 40f * progress * progress;
            float squash = (float) Math.cos(progress * 9f + i);
            int glyph = i % 5 == 4 ? 3 : (i % 3);
            float size = 14f + 8f * extractBits(h, 30);
            pose.pushMatrix();
            pose.translate(x, y);
            pose.rotate((float) (angle + progress * (3f + 4f * extractBits(h, 20))
                    * (i % 2 == 0 ? 1 : -1)));
            pose.scale(0.2f + 0.8f * Math.abs(squash), 1f);
            GuiDrawCache.drawPresetIcon(hud.graphics, glyph, size, AnimationUtils.withAlpha(0xFFFFFFFF, alpha * hud.getAlpha()));
            pose.popMatrix();
        }
    }
}

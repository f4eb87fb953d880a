/*
 * Builds an animated beam out of quads around a vertical axis: three translucent tubes up to
 * height 258, three spiralling ribbons, three rings that expand and fade on a loop, and two fixed
 * bands near the base. renderOrb is the entry point and drives every shape from one time value and
 * a three-entry color array (primary, secondary, highlight). All shapes go through addVertex,
 * which places points on horizontal circles and takes alpha in 0 to 255 units.
 */
package gr.renrenix;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

final class OrbRenderer {
    private static final int SEGMENTS = 40;
    /**
     * Ring heights for the tubes, spaced wider toward the top; 258 is also the divisor in
     * waveAlpha, so the tubes fade to zero there.
     */
    private static final float[] HEIGHTS = {0, 0.4f, 1.2f, 3, 7, 16, 32, 56, 90, 135, 190, 258};
    /**
     * Color triples for the colors argument; the top byte must stay zero because addVertex ORs
     * alpha in without masking.
     */
    static final int[] PRIMARY_COLORS = {0xFF3C85, 0xC22DFF, 0xFFB6DE};
    static final int[] SECONDARY_COLORS = {0xFFB020, 0xFF7A1A, 0xFFF0B0};

    private static final String[] STRINGS = {
            TextDecoder.decode("", 1144225451),
    };

    private OrbRenderer() {
    }

    static void renderOrb(
        class_4587.class_4665 pose,
        class_4588 consumer,
        float time,
        String state,
        float fade,
        int[] colors
    ) {
        int primary = colors[0];
        int secondary = colors[1];
        int highlight = colors[2];
        // Only when state equals STRINGS[0] does fade dim the effect, e.g. fade 0.25 gives
        // strength 0.75; any other state keeps full strength whatever fade is.
        float strength = state.equals(STRINGS[0]) ? 1f - fade : 1f;
        // pulse runs from 0 to 1 with a period of 2.5 time units.
        float pulse = wave(time * 6.283185307179586 / 2.5);
        for (int layer = 0; layer < 3; ++layer) {
            renderLayer(pose, consumer, time, strength, layer, pulse, colors);
        }
        for (int ray = 0; ray < 3; ++ray) {
            renderRays(pose, consumer, time, strength, ray, colors);
        }
        for (int ring = 0; ring < 3; ++ring) {
            // Rings are staggered by a third of a 2-unit loop. For example, at time 0.5 ring 1 has
            // progress 0.583, radius 0.93 + 1.604 = 2.534 and alpha factor 0.417; as progress
            // grows the ring also rises from height 0.11 to 0.33.
            float progress = (time / 2f + (float) ring / 3f) % 1f;
            float radius = 0.93f + progress * 2.75f;
            float ringAlpha = (1f - progress) * strength;
            renderBand(pose, consumer, 0.11f + progress * 0.22f, radius, 0.075f, primary, ringAlpha * 92f);
            renderBand(pose, consumer, 0.115f + progress * 0.22f, radius, 0.023f, highlight, ringAlpha * 165f);
        }
        // Static bands at radius 0.94: the wide secondary band's alpha ranges from 70 to 116 and
        // the thin highlight band's from 115 to 187 as pulse moves.
        renderBand(pose, consumer, 0.066f, 0.94f, 0.105f, secondary, strength * (70f + pulse * 46f));
        renderBand(pose, consumer, 0.07f, 0.94f, 0.028f, highlight, strength * (115f + pulse * 72f));
    }

    private static void renderLayer(
        class_4587.class_4665 pose,
        class_4588 consumer,
        float time,
        float strength,
        int layer,
        float pulse,
        int[] colors
    ) {
        int primary = colors[0];
        int secondary = colors[1];
        int highlight = colors[2];
        // The outer layer is widest and faintest (1.54, alpha 18), the inner one narrowest and
        // brightest (0.47, alpha 74).
        float width = layer == 0 ? 1.54f : layer == 1 ? 1.12f : 0.47f;
        float baseAlpha = layer == 0 ? 18f : layer == 1 ? 41f : 74f;
        int color = layer == 0 ? secondary : layer == 1 ? primary : highlight;
        for (int segment = 0; segment < SEGMENTS; ++segment) {
            double angle = 6.283185307179586 * (double) segment / SEGMENTS;
            double nextAngle = 6.283185307179586 * (double) (segment + 1) / SEGMENTS;
            // 11 height steps × 40 segments gives 440 quads per layer.
            for (int step = 0; step < HEIGHTS.length - 1; ++step) {
                float y = HEIGHTS[step];
                float nextY = HEIGHTS[step + 1];
                float radius = width * radiusScale(y, pulse);
                float nextRadius = width * radiusScale(nextY, pulse);
                addVertex(pose, consumer, angle, radius, y, color, baseAlpha * strength * waveAlpha(angle, y, time, layer));
                addVertex(pose, consumer, nextAngle, radius, y, color, baseAlpha * strength * waveAlpha(nextAngle, y, time, layer));
                addVertex(pose, consumer, nextAngle, nextRadius, nextY, color, baseAlpha * strength * waveAlpha(nextAngle, nextY, time, layer));
                addVertex(pose, consumer, angle, nextRadius, nextY, color, baseAlpha * strength * waveAlpha(angle, nextY, time, layer));
            }
        }
    }

    /**
     * The tube pinches a little above the base: at height 0 the scale is 1.04 + 0.075 × pulse, at
     * 3 about 0.965 and from 16 up about 1.03.
     */
    private static float radiusScale(float height, float pulse) {
        return 0.84f
            + 0.19f * Math.min(1f, height / 8f)
            + 0.2f * (float) Math.exp(height * -0.44f)
            + pulse * 0.075f;
    }

    /**
     * swirl has layer + 2 bright lobes around the circle and drifts with period 4, while ripple
     * travels upward with period 2.5. boost reaches 1.5 at the base, so the peak at height 0 is
     * 1.5 × 1.33 ≈ 2, and layer 2 can reach alpha ≈ 148.
     */
    private static float waveAlpha(double angle, float height, float time, int layer) {
        float swirl = wave(
            angle * (double) (layer + 2) - (double) height * 0.13 - time * 6.283185307179586 / 4.0
        );
        float ripple = wave((double) height * 0.22 - time * 6.283185307179586 / 2.5);
        float boost = 1f + 0.5f * (float) Math.exp(height * -0.25f);
        return Math.max(0f, 1f - height / 258f) * boost * (0.38f + 0.67f * swirl + 0.28f * ripple * ripple);
    }

    private static void renderRays(
        class_4587.class_4665 pose,
        class_4588 consumer,
        float time,
        float strength,
        int ray,
        int[] colors
    ) {
        int primary = colors[0];
        int highlight = colors[2];
        // Each ribbon has 42 steps of 1.5 from 0.35 up to 63.35, starts 2π/3 apart from the
        // others, and twists 0.16 rad per unit of height. Each quad spans 0.21 rad, and its top
        // edge sits 0.24 rad further along.
        for (int step = 0; step < 42; ++step) {
            float y = 0.35f + (float) step * 1.5f;
            float nextY = y + 1.5f;
            double angle = (double) ray * 6.283185307179586
                / 3.0
                + (double) y * 0.16
                - time * 6.283185307179586 / 4.0;
            double nextAngle = angle + 0.24;
            int color = ray == 1 ? highlight : primary;
            // Fades linearly from full at step 0 to 1/42 at step 41, times a travelling wave
            // between 38 and 173.
            float alpha = strength * (1f - (float) step / 42f)
                * (38f + 135f * wave((double) y * 0.26 - time * 6.283185307179586 / 2.0));
            // Radius wobbles between 1.17 and 1.23.
            float radius = 1.17f + 0.06f * wave((double) y * 0.2 + time * 6.283185307179586 / 5.0);
            addVertex(pose, consumer, angle - 0.105, radius, y, color, alpha);
            addVertex(pose, consumer, angle + 0.105, radius, y, color, alpha);
            addVertex(pose, consumer, nextAngle + 0.105, radius, nextY, color, alpha);
            addVertex(pose, consumer, nextAngle - 0.105, radius, nextY, color, alpha);
        }
    }

    /**
     * A flat annulus at one height, opaque at the inner edge and at 18% alpha at the outer edge,
     * so it fades outward.
     */
    private static void renderBand(
        class_4587.class_4665 pose,
        class_4588 consumer,
        float height,
        float radius,
        float thickness,
        int color,
        float alpha
    ) {
        for (int segment = 0; segment < SEGMENTS; ++segment) {
            double angle = 6.283185307179586 * (double) segment / SEGMENTS;
            double nextAngle = 6.283185307179586 * (double) (segment + 1) / SEGMENTS;
            addVertex(pose, consumer, angle, radius - thickness, height, color, alpha);
            addVertex(pose, consumer, angle, radius + thickness, height, color, alpha * 0.18f);
            addVertex(pose, consumer, nextAngle, radius + thickness, height, color, alpha * 0.18f);
            addVertex(pose, consumer, nextAngle, radius - thickness, height, color, alpha);
        }
    }

    /**
     * Maps a sine onto 0 to 1; phase 0 gives 0.5.
     */
    private static float wave(double phase) {
        return (float) (0.5 + 0.5 * Math.sin(phase));
    }

    private static void addVertex(
        class_4587.class_4665 pose,
        class_4588 consumer,
        double angle,
        float radius,
        float y,
        int color,
        float alpha
    ) {
        // Unlike MarkerRenderer, alpha already arrives in byte units and is only rounded and
        // clamped, so 74.4 gives 74.
        consumer.method_56824(
                pose,
                (float) Math.cos(angle) * radius,
                y,
                (float) Math.sin(angle) * radius
            )
            .method_39415(color | Math.clamp(Math.round(alpha), 0, 255) << 24)
            .method_22913(0.5f, 0.5f)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(pose, 0f, 1f, 0f);
    }
}

/*
 * Draws timed trail effects for entities from JSON data: a beam along the stored path with a
 * bright band that travels from the first point to the last, box figures at every second point,
 * and dial-like rings at both ends. loadTrail stores one TrailData per entity id, and when that id
 * is the tracked player's it also starts a screen flash. Each frame, render draws the world trails
 * through the context's command queue, and renderOverlay draws the flash as a full-screen shader
 * pass plus text. The static trails map and the flash fields are the only shared state, and all
 * timing comes from System.currentTimeMillis. Every shape is built from drawBeamSegment and
 * drawQuadFace.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix3x2f;

final class TrailRenderer2 {
    static final String name;
    private static final class_2960 beamTexture;
    private static final class_2960 glowTexture;
    private static final RenderPipeline beamPipeline;
    private static final int goldColor = 16767370;
    private static final int blueColor = 9431295;
    /**
     * Keyed by entity id, so loading a new trail for the same entity replaces the old one; render
     * removes expired entries.
     */
    private static final Map<Integer, TrailData> trails;
    /**
     * Zero means no flash is active; renderOverlay returns at once on zero and writes zero back
     * once the flash alpha reaches 0.
     */
    private static long flashStartTime;
    private static int flashDuration;
    /**
     * Must be declared above the static block, because static initializers run in textual order
     * and the block reads this array. Index 6 is the first argument to every
     * class_2960.method_60655 call below.
     */
    private static final String[] encryptedStrings = new String[] {
            StringDecoderThirteen.decode("", 1404518490),
            StringDecoderThirteen.decode("", -711150867),
            StringDecoderThirteen.decode("", 1243067001),
            StringDecoderThirteen.decode("", -76003287),
            StringDecoderThirteen.decode("", -220275092),
            StringDecoderThirteen.decode("", 699505774),
            StringDecoderThirteen.decode("", -365925962),
            StringDecoderThirteen.decode("", 16422164),
            StringDecoderThirteen.decode("", -323927300),
            StringDecoderThirteen.decode("", 1190694405),
            StringDecoderThirteen.decode("", 264682073),
            StringDecoderThirteen.decode("", 1334934521)
    };

    static {
        name = encryptedStrings[0];
        beamTexture = class_2960.method_60655(encryptedStrings[6], encryptedStrings[7]);
        glowTexture = class_2960.method_60655(encryptedStrings[6], encryptedStrings[8]);
        // The overlay pass in renderOverlay uses this pipeline, and its sampler name is the one
        // the texture setup there is bound to.
        beamPipeline = RenderPipeline.builder(class_10799.field_56864)
                .withLocation(class_2960.method_60655(encryptedStrings[6], encryptedStrings[9]))
                .withFragmentShader(class_2960.method_60655(encryptedStrings[6], encryptedStrings[10]))
                .withSampler(encryptedStrings[11])
                .build();
        trails = new HashMap<>();
    }

    private TrailRenderer2() {
    }

    static void clear() {
        trails.clear();
        flashStartTime = 0L;
    }

    /**
     * Expects an array of [x, y, z] number arrays, an integer entity id and an integer duration in
     * milliseconds. A missing key or a malformed entry throws before the map is changed.
     */
    static void loadTrail(final JsonObject json) {
        final ArrayList<class_243> positions = new ArrayList<>();
        for (final JsonElement element : json.getAsJsonArray(encryptedStrings[1])) {
            final JsonArray array = element.getAsJsonArray();
            positions.add(new class_243(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble()));
        }

        final int entityId = json.get(encryptedStrings[2]).getAsInt();
        final class_310 client = class_310.method_1551();
        // Falls back to yaw 0 when no world is loaded or the entity is not present, so figures
        // then face a fixed direction.
        final float yaw = client.field_1687 != null && client.field_1687.method_8469(entityId) != null
                ? client.field_1687.method_8469(entityId).method_36454() : 0.0f;

        trails.put(entityId, new TrailData(positions, System.currentTimeMillis(), json.get(encryptedStrings[3]).getAsInt(), yaw));
        // The flash reuses the trail's duration, so the overlay's progress and the trail's
        // progress advance together.
        if (entityId == TrackedPlayerState.getTrackedPlayerId()) {
            flashStartTime = System.currentTimeMillis();
            flashDuration = json.get(encryptedStrings[3]).getAsInt();
        }
    }

    /**
     * Draws nothing while no world is loaded, and prunes expired trails before checking whether
     * any remain.
     */
    static void render(final WorldRenderContext context) {
        if (class_310.method_1551().field_1687 == null) {
            return;
        }

        final long currentTime = System.currentTimeMillis();
        trails.values().removeIf(trail -> isExpired(currentTime, trail));
        if (trails.isEmpty()) {
            return;
        }

        final class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) {
            return;
        }

        final class_4587 matrices = context.matrices();
        // Every early return above comes before this push, so each push is matched by the pop at
        // the end. Translating by the negative camera position lets the drawing code work in world
        // coordinates.
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        // One layer, built from beamTexture, is shared by every trail drawn this frame.
        final class_1921 layer = class_12249.method_75974(beamTexture, 0.0f, 0.0f);
        for (final TrailData trail : List.copyOf(trails.values())) {
            // Progress runs from 0 to 1 over the duration, and Math.max guards against a zero
            // duration. Fade stays 1 until the duration ends and then falls to 0 over 900 ms. For
            // example, with a 1000 ms duration and 1450 ms elapsed, progress is 1 and fade is 1 -
            // 450/900 = 0.5.
            final float progress = AnimationUtils.clamp01((currentTime - trail.startTime) / (float) Math.max(1, trail.duration));
            final float fade = 1.0f - AnimationUtils.clamp01((currentTime - trail.startTime - trail.duration) / 900.0f);
            context.commandQueue().method_73483(matrices, layer, (entry, consumer) -> drawTrail(trail, progress, fade, cameraPos, currentTime, entry, consumer));
        }

        matrices.method_22909();
    }

    static void renderOverlay(final class_332 graphics) {
        if (flashStartTime == 0L) {
            return;
        }

        final long now = System.currentTimeMillis();
        // Unlike the trail progress, this value is not clamped, so it keeps growing after the
        // duration and drives the fade-out below.
        final float progress = (now - flashStartTime) / (float) Math.max(1, flashDuration);
        // Flash alpha stays 1 until progress reaches 1 and then drops linearly. At progress 1.3 it
        // is 1 - 0.3 * 1.6 = 0.52, and it reaches 0 at progress 1.625.
        final float flash = progress < 1.0f ? 1.0f : Math.max(0.0f, 1.0f - (progress - 1.0f) * 1.6f);
        if (flash <= 0.0f) {
            flashStartTime = 0L;
            return;
        }

        final class_310 client = class_310.method_1551();
        final GpuTextureView background = SnapshotCache.copyScreenView();
        // The shader pass is skipped when no screen copy is available or AnimationUtils.disabled
        // is set, but the text below is still drawn.
        if (background != null && !AnimationUtils.disabled) {
            final GpuTextureView glowView = client.method_1531().method_4619(TrailRenderer2.glowTexture).method_71659();
            final class_11231 textureSetup = new class_11231(
                    background,
                    glowView,
                    null,
                    RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR),
                    RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR),
                    null
            );
            // Packs the flash alpha into the top byte, the clamped progress into bits 8 to 15, and
            // 0xFF into the low byte, so the shader receives both values through the tint.
            final int tint = Math.round(flash * 255.0f) << 24 | (Math.round(AnimationUtils.clamp01(progress) * 255.0f) << 8) | 0xFF;
            // Seconds within a 100-second window, so the value stays small and wraps back to 0
            // every 100 s.
            final float time = (now % 100000L) / 1000.0f;
            graphics.field_59826.method_70919(new class_11241(
                    beamPipeline,
                    textureSetup,
                    new Matrix3x2f(),
                    0,
                    0,
                    graphics.method_51421(),
                    graphics.method_51443(),
                    time,
                    time + 1.0f,
                    0.0f,
                    1.0f,
                    tint,
                    null
            ));
        }

        final HudPainter hud = new HudPainter(graphics);
        hud.setAlpha(flash);
        // Toggles every 250 ms between full strength and 0.55.
        final float pulse = (now / 250L % 2L == 0L) ? 1.0f : 0.55f;
        hud.drawText(encryptedStrings[4], 18.0f, 18.0f, 22, AnimationUtils.withAlpha(-6480, pulse), true);
        // Counts from 3 down to 0 over the flash duration, whatever that duration is. At progress
        // 0.5 it shows 1.5.
        final float seconds = 3.0f * (1.0f - AnimationUtils.clamp01(progress));
        hud.drawText(String.format(Locale.ROOT, encryptedStrings[5], seconds),
                62.0f, 22.0f, 16, -6480, true);
        // Restores full alpha so later users of the same graphics object are not dimmed.
        hud.setAlpha(1.0f);
    }

    private static void drawTrail(final TrailData trail, final float progress, final float fade, final class_243 cameraPos, final long now,
                                  final class_4587.class_4665 entry, final class_4588 consumer) {
        final List<class_243> points = trail.positions;

        // Each segment's highlight is a Gaussian of the distance between its position ratio and
        // the progress. At the front (difference 0) it is 1, giving width 0.13 and alpha 0.95 *
        // fade; at a difference of 0.1 it is exp(-0.36), about 0.70.
        for (int i = 1; i < points.size(); i++) {
            final float ratio = (float) i / (points.size() - 1);
            final float segmentProgress = (float) Math.exp(-Math.pow((ratio - progress) * 6.0f, 2.0));
            drawBeamSegment(entry, consumer, points.get(i - 1).method_1031(0.0, 0.1, 0.0),
                    points.get(i).method_1031(0.0, 0.1, 0.0),
                    0.05 + 0.08 * segmentProgress, (0.35f + 0.60f * segmentProgress) * fade, TrailRenderer2.goldColor, cameraPos);
        }

        // Figures go only on even indices that the front has already passed. Indices divisible by
        // 4 get gold and the others get blue.
        for (int i = 0; i < points.size(); i += 2) {
            final float ratio = (float) i / (points.size() - 1);
            if (ratio > progress) {
                continue;
            }

            // A figure's strength starts at 0.45 and drops by 0.5 per unit of ratio it lags behind
            // the front. After the duration, the time past the end divided by 900 is added to that
            // lag. With progress 0.5, the figure at ratio 0 gets 0.45 - 0.25 = 0.2.
            final float fadeOut = Math.max(0.0f, 0.45f - (progress - ratio + (now - trail.startTime - trail.duration) / 900.0f * (progress >= 1.0f ? 1 : 0)) * 0.5f);
            if (fadeOut * fade > 0.02f) {
                drawFigure(entry, consumer, points.get(i), trail.yaw, fadeOut * fade,
                        i % 4 == 0 ? TrailRenderer2.goldColor : TrailRenderer2.blueColor, now, cameraPos);
            }
        }

        // Needs at least one position, since getFirst and getLast throw on an empty list. The end
        // ring's radius and opacity grow with progress, while the start ring only fades.
        drawRing(entry, consumer, points.getFirst().method_1031(0.0, 1.2, 0.0), 0.55 * fade, now, true, fade, cameraPos);
        drawRing(entry, consumer, points.getLast().method_1031(0.0, 1.2, 0.0), 0.55 * (progress * fade), now, true, progress * fade, cameraPos);
    }

    private static void drawFigure(final class_4587.class_4665 entry, final class_4588 consumer, final class_243 center, final float yaw,
                                    final float fade, final int color, final long now, final class_243 cameraPos) {
        // Distance fade is measured at one unit above the figure's base point.
        final float alpha = fade * computeFade(center.method_1031(0.0, 1.0, 0.0), cameraPos);
        if (alpha < 0.02f) {
            return;
        }

        final double radians = Math.toRadians(-yaw);
        // Forward and left are horizontal unit vectors built from the negated yaw, so the figure
        // turns with the entity's stored yaw.
        final class_243 forward = new class_243(Math.sin(radians), 0.0, Math.cos(radians));
        final class_243 left = new class_243(Math.cos(radians), 0.0, -Math.sin(radians));
        // Dims to 0.55 for one 70 ms slot out of every nine, that is, once per 630 ms.
        final float pulse = (now / 70L % 9L == 0L) ? 0.55f : 1.0f;
        // Each row gives offsets along left, up and forward from the base point, followed by
        // half-extents along those same three axes, because drawBox extends each axis both ways.
        final double[][] boxes = new double[][] {
                {0.0, 1.5, 0.0, 0.25, 0.25, 0.25},
                {0.0, 1.12, 0.0, 0.25, 0.37, 0.13},
                {0.37, 1.12, 0.0, 0.12, 0.37, 0.12},
                {-0.37, 1.12, 0.0, 0.12, 0.37, 0.12},
                {0.13, 0.38, 0.0, 0.12, 0.38, 0.12},
                {-0.13, 0.38, 0.0, 0.12, 0.38, 0.12}
        };

        for (final double[] box : boxes) {
            final class_243 offset = center.method_1019(left.method_1021(box[0])).method_1031(0.0, box[1], 0.0).method_1019(forward.method_1021(box[2]));
            drawBox(entry, consumer, offset, left.method_1021(box[3]), new class_243(0.0, box[4], 0.0),
                    forward.method_1021(box[5]), alpha * pulse, color, cameraPos);
        }

        // A 0.9-wide white bar that climbs from the base point to 1.9 units above it every 1200
        // ms. Its alpha times 1.4 may exceed 1 and is clamped in drawQuadFace.
        final class_243 pillarStart = center.method_1031(0.0, (now % 1200L) / 1200.0 * 1.9, 0.0);
        drawBeamSegment(entry, consumer, pillarStart.method_1020(left.method_1021(0.45)), pillarStart.method_1019(left.method_1021(0.45)), 0.02, alpha * 1.4f, 0xFFFFFF, cameraPos);
    }

    // Fades geometry out as it gets close to the camera.
    private static float computeFade(final class_243 point, final class_243 cameraPos) {
        // Distances of 1.4 or less give 0 and distances of 3.0 or more give 1; at 2.2 the result
        // is 0.5.
        return AnimationUtils.clamp01((float) (point.method_1022(cameraPos) - 1.4) / 1.6f);
    }

    private static void drawBox(final class_4587.class_4665 entry, final class_4588 consumer, final class_243 center, final class_243 side,
                                final class_243 up, final class_243 back, final float alpha, final int color, final class_243 cameraPos) {
        final class_243[] corners = new class_243[8];
        // Bits 0, 1 and 2 of the index pick the sign along side, up and back. For example, corner
        // 5 (binary 101) is +side, -up, +back.
        for (int i = 0; i < corners.length; i++) {
            corners[i] = center
                    .method_1019(side.method_1021((i & 1) == 0 ? -1 : 1))
                    .method_1019(up.method_1021((i & 2) == 0 ? -1 : 1))
                    .method_1019(back.method_1021((i & 4) == 0 ? -1 : 1));
        }

        // Six faces filled at 22% of alpha, with the twelve edges drawn over them as thin
        // full-alpha beams.
        final int[][] faces = new int[][] {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        for (final int[] face : faces) {
            drawQuadFace(entry, consumer, corners[face[0]], corners[face[1]], corners[face[2]], corners[face[3]], color, alpha * 0.22f);
        }

        final int[][] edges = new int[][] {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (final int[] edge : edges) {
            drawBeamSegment(entry, consumer, corners[edge[0]], corners[edge[1]], 0.012, alpha, color, cameraPos);
        }
    }

    private static void drawRing(final class_4587.class_4665 entry, final class_4588 consumer, final class_243 center, final double radius,
                                 final long now, final boolean rotate, final float opacity, final class_243 cameraPos) {
        final float fade = opacity * computeFade(center, cameraPos);
        // Skipping faint or tiny rings also avoids the 50 beam segments each ring costs.
        if (fade < 0.02f || radius < 0.02) {
            return;
        }

        final class_243 toCamera = cameraPos.method_1020(center).method_1029();
        final class_243 rightBase = toCamera.method_1036(new class_243(0.0, 1.0, 0.0));
        // When the camera is straight above or below the center, the product with the vertical
        // axis is near zero, so a fixed x axis is used to keep the ring's basis defined.
        final class_243 right = rightBase.method_1027() < 1.0E-6 ? new class_243(1.0, 0.0, 0.0) : rightBase.method_1029();
        final class_243 up = right.method_1036(toCamera).method_1029();
        // 36 segments, each spanning 10 degrees, with a thickness proportional to the radius.
        final int segments = 36;
        for (int i = 0; i < segments; i++) {
            final double a1 = (Math.PI * 2.0) * i / segments;
            final double a2 = (Math.PI * 2.0) * (i + 1) / segments;
            drawBeamSegment(entry, consumer,
                    center.method_1019(right.method_1021(Math.cos(a1) * radius)).method_1019(up.method_1021(Math.sin(a1) * radius)),
                    center.method_1019(right.method_1021(Math.cos(a2) * radius)).method_1019(up.method_1021(Math.sin(a2) * radius)),
                    radius * 0.04, fade, goldColor, cameraPos);
        }

        // Twelve tick marks running from 80% to 92% of the radius.
        for (int i = 0; i < 12; i++) {
            final double angle = (Math.PI * 2.0) * i / 12.0;
            final class_243 dir = right.method_1021(Math.cos(angle)).method_1019(up.method_1021(Math.sin(angle)));
            drawBeamSegment(entry, consumer, center.method_1019(dir.method_1021(radius * 0.8)),
                    center.method_1019(dir.method_1021(radius * 0.92)), radius * 0.03, fade, 0xFFF4D6, cameraPos);
        }

        // Every call shown passes rotate as true, which turns the needle once per 2π × 90, about
        // 565 ms. The dial hand moves at one-twelfth of that speed.
        final double spin = rotate ? -now / 90.0 : -now / 1000.0;
        final double needleAngle = Math.PI / 2.0 + spin;
        final double dialAngle = Math.PI / 2.0 + spin / 12.0;
        drawBeamSegment(entry, consumer, center,
                center.method_1019(right.method_1021(Math.cos(needleAngle) * radius * 0.75)).method_1019(up.method_1021(Math.sin(needleAngle) * radius * 0.75)),
                radius * 0.035, fade, 0xFFFFFF, cameraPos);
        drawBeamSegment(entry, consumer, center,
                center.method_1019(right.method_1021(Math.cos(dialAngle) * radius * 0.5)).method_1019(up.method_1021(Math.sin(dialAngle) * radius * 0.5)),
                radius * 0.05, fade, goldColor, cameraPos);
    }

    // Widens the segment perpendicular to both its direction and the view direction.
    private static void drawBeamSegment(final class_4587.class_4665 entry, final class_4588 consumer, final class_243 start,
                                        final class_243 end, final double width, final float fade, final int color, final class_243 cameraPos) {
        // The width vector is only a half-width, so the drawn beam is 2 × width across.
        final class_243 normal = end.method_1020(start).method_1036(start.method_1020(cameraPos));
        // A zero-length segment, or one lying along the line of sight, gives a near-zero product,
        // so a fixed x offset is used instead.
        final class_243 side = normal.method_1027() < 1.0E-9 ? new class_243(width, 0.0, 0.0) : normal.method_1029().method_1021(width);
        drawQuadFace(entry, consumer,
                start.method_1020(side),
                end.method_1020(side),
                end.method_1019(side),
                start.method_1019(side),
                color,
                fade);
    }

    // Emits the quad in both windings so it is visible from either side.
    private static void drawQuadFace(final class_4587.class_4665 entry, final class_4588 consumer, final class_243 a, final class_243 b,
                                     final class_243 c, final class_243 d, final int color, final float fade) {
        // The color is ORed below the alpha byte, so it must fit in 24 bits. A fade of 0.5 gives
        // alpha 128 (0x80).
        final int argb = (Math.round(AnimationUtils.clamp01(fade) * 255.0f) << 24) | color;
        vertex(entry, consumer, a, 0.0f, 0.0f, argb);
        vertex(entry, consumer, b, 1.0f, 0.0f, argb);
        vertex(entry, consumer, c, 1.0f, 1.0f, argb);
        vertex(entry, consumer, d, 0.0f, 1.0f, argb);
        vertex(entry, consumer, d, 0.0f, 1.0f, argb);
        vertex(entry, consumer, c, 1.0f, 1.0f, argb);
        vertex(entry, consumer, b, 1.0f, 0.0f, argb);
        vertex(entry, consumer, a, 0.0f, 0.0f, argb);
    }

    private static void vertex(final class_4587.class_4665 entry, final class_4588 consumer, final class_243 position,
                               final float u, final float v, final int color) {
        consumer.method_56824(entry, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
                .method_39415(color)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(entry, 0.0f, 1.0f, 0.0f);
    }

    // A trail lingers for 900 ms after its duration while it fades out.
    private static boolean isExpired(final long now, final TrailData trail) {
        // With a 1000 ms duration, the trail is removed once more than 1900 ms have elapsed since
        // it started.
        return now - trail.startTime > trail.duration + 900;
    }

    private record TrailData (List<class_243> positions, long startTime, int duration, float yaw) {
    }
}

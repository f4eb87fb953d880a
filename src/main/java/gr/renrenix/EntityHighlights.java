/*
 * Keeps a timed highlight window per entity id and uses it to draw world and screen effects.
 * registerFromJson stores a start and end time in a static HashMap. While the local player's
 * window is open, applyLookInput turns four held keys into fixed view rotation. renderHighlights
 * queues spinning wireframe cubes above each listed entity and prunes expired entries.
 * renderOverlay draws a full-screen shader pass, or plain bands when animations are off, for the
 * id from TrackedPlayerState. Every fade ramps in from the start time and out toward the end time.
 */
package gr.renrenix;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.joml.Matrix3x2f;

public final class EntityHighlights {
    private static final RenderPipeline highlightPipeline;
    private static final class_2960 glowTexture;
    private static final class_2960 beamTexture;
    /**
     * Amount added to one axis for each held key; opposite keys add and subtract the same value,
     * so holding both gives zero on that axis.
     */
    private static final double lookStep = 21.333333333333336;
    private static final int colorPrimary = 0x40FFF0;
    private static final int colorSecondary = 0xFF40E0;

    // entity id -> {start time, end time} in milliseconds
    private static final Map<Integer, long[]> activeUntil;

    /**
     * Index 0 and 1 are the JSON keys read by registerFromJson. Index 2 is the namespace of every
     * identifier built here; 3 to 7 feed the pipeline location, fragment shader, sampler name and
     * the two texture paths.
     */
    private static final String[] strings = {
            StringDecoderSeven.decode("", -1973877766),
            StringDecoderSeven.decode("", 1389209728),
            StringDecoderSeven.decode("", -1032749328),
            StringDecoderSeven.decode("", 49861006),
            StringDecoderSeven.decode("", -1881953203),
            StringDecoderSeven.decode("", 11501889),
            StringDecoderSeven.decode("", 1924533920),
            StringDecoderSeven.decode("", 1823757786)
    };

    static {
        // This must stay after the strings initializer: static initializers run in text order, and
        // moving it earlier would read a null array.
        highlightPipeline = RenderPipeline
                .builder(new RenderPipeline.Snippet[]{class_10799.field_56864})
                .withLocation(class_2960.method_60655(strings[2], strings[3]))
                .withFragmentShader(class_2960.method_60655(strings[2], strings[4]))
                .withSampler(strings[5])
                .build();
        glowTexture = class_2960.method_60655(strings[2], strings[6]);
        beamTexture = class_2960.method_60655(strings[2], strings[7]);
        activeUntil = new HashMap<>();
    }

    private EntityHighlights() {
    }

    /**
     * A repeated id replaces its window, which restarts the fade-in. The duration is clamped to
     * 200..5000 ms, so 50 becomes 200 and 10000 becomes 5000. A missing key makes get return null
     * and the call throw.
     */
    static void registerFromJson(JsonObject o) {
        long now = System.currentTimeMillis();
        int entityId = o.get(strings[0]).getAsInt();
        int durationMs = Math.clamp(o.get(strings[1]).getAsInt(), 200, 5000);
        activeUntil.put(entityId, new long[]{now, now + durationMs});
    }

    private static boolean isActive(int entityId, long now) {
        long[] state = activeUntil.get(entityId);
        // Active only strictly before the end time; an expired entry stays in the map until
        // renderHighlights prunes it.
        return state != null && now < state[1];
    }

    public static boolean isLocalPlayerActive() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && isActive(mc.field_1724.method_5628(), System.currentTimeMillis());
    }

    /**
     * Does nothing without a player, while mc.field_1755 is non-null, or outside the player's
     * window. With field_1894 and field_1913 held, method_5872 receives (21.33, 21.33).
     */
    static void applyLookInput(class_310 mc) {
        class_746 self = mc.field_1724;
        if (self == null || mc.field_1755 != null || !isLocalPlayerActive())
            return;
        class_315 game = mc.field_1690;
        double dx = 0;
        double dy = 0;
        if (game.field_1894.method_1434())
            dy += lookStep;
        if (game.field_1881.method_1434())
            dy -= lookStep;
        if (game.field_1913.method_1434())
            dx += lookStep;
        if (game.field_1849.method_1434())
            dx -= lookStep;
        // Skipped when both axes are zero, including when opposite keys cancel.
        if (dx != 0 || dy != 0)
            self.method_5872(dx, dy);
    }

    static void renderHighlights(WorldRenderContext context) {
        if (activeUntil.isEmpty())
            return;
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        long now = System.currentTimeMillis();
        // Entries are dropped once they are more than 100 ms past their end. This runs before the
        // world check, so pruning also happens with no world loaded.
        activeUntil.entrySet().removeIf(e -> now > e.getValue()[1] + 100);
        if (world == null)
            return;

        float tickDelta = mc.method_61966().method_60637(false);
        class_243 camera = context.worldState().field_63082.field_63078;
        if (camera == null)
            return;

        class_4587 stack = context.matrices();
        // Every early return comes before this push, so the pop at the end always pairs with it.
        stack.method_22903();
        // Shifting by minus the camera position lets the vertices below be given in absolute world
        // coordinates.
        stack.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_1921 layer = class_12249.method_75974(beamTexture, 0.0F, 0.0F);
        // Draw calls are queued as lambdas that capture anchor, fade and now per entity. Iterating
        // a copy means a registerFromJson call during the loop cannot upset the iteration.
        for (Map.Entry<Integer, long[]> entry : Map.copyOf(activeUntil).entrySet()) {
            class_1297 entity = world.method_8469(entry.getKey());
            if (entity == null)
                continue;
            // A tracked entity is skipped only when the method_31044().method_31034() check is
            // also true.
            if (TrackedPlayerState.isTrackedEntity(entity) && mc.field_1690.method_31044().method_31034())
                continue;
            class_243 anchor = entity.method_30950(tickDelta).method_1031(0.0, entity.method_5751(), 0.0);
            long[] state = entry.getValue();
            // Fade is the lesser of a 120 ms ramp-in and a 200 ms ramp-out. At 60 ms after start
            // with 1000 ms left it is min(0.5, 1) = 0.5; at 50 ms before the end it is min(1,
            // 0.25) = 0.25.
            float fade = Math.min(AnimationUtils.clamp01((now - state[0]) / 120f),
                    AnimationUtils.clamp01((state[1] - now) / 200f));
            context.commandQueue().method_73483(stack, layer,
                    (entryRef, consumer) -> drawSparksAt(anchor, camera, fade, now, entryRef, consumer));
        }
        stack.method_22909();
    }

    private static void drawSparks(class_4587.class_4665 entry, class_4588 consumer,
                                   class_243 anchor, class_243 camera, float fade, long now) {
        // The layout changes every 70 ms. The seed depends only on frame and layer, so every
        // entity drawn in the same frame gets the same jitter, colours and dropped edges.
        long frame = now / 70L;
        for (int layer = 0; layer < 3; layer++) {
            Random random = new Random(frame * 31L + layer);
            // Each layer is a little larger than the last; layer 2, for example, spans 0.44 to
            // 0.49.
            double radius = 0.32 + layer * 0.06 + random.nextDouble() * 0.05;
            class_243 jitter = new class_243((random.nextDouble() - 0.5) * 0.14,
                    (random.nextDouble() - 0.5) * 0.10,
                    (random.nextDouble() - 0.5) * 0.14);
            int color = scaleBrightness(layer == 1 ? colorSecondary : colorPrimary,
                    fade * (0.55f + 0.4f * random.nextFloat()));
            class_243 origin = anchor.method_1019(jitter);
            // Layers 0 and 2 turn at 1.7 rad/s and layer 1 at -2.3 rad/s, so neighbouring cubes
            // spin against each other.
            double spin = now / 1000.0 * (layer % 2 == 0 ? 1.7 : -2.3);
            // corners of a cube rotated around the vertical axis
            class_243[] corners = new class_243[8];
            for (int i = 0; i < 8; i++) {
                // Bits 0, 1 and 2 of i choose the sign on x, y and z; i = 5 (binary 101) gives
                // (+r, -r, +r) before rotation.
                double lx = (i & 1) == 0 ? -radius : radius;
                double ly = (i & 2) == 0 ? -radius : radius;
                double lz = (i & 4) == 0 ? -radius : radius;
                corners[i] = origin.method_1031(
                        lx * Math.cos(spin) - lz * Math.sin(spin),
                        ly,
                        lx * Math.sin(spin) + lz * Math.cos(spin));
            }
            // Each pair differs in one bit: the first four edges run along x, the next four along
            // y and the last four along z.
            int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
            for (int[] edge : edges) {
                // About 18% of edges are left out per layer each frame, which makes the cube
                // flicker.
                if (random.nextFloat() < 0.18f)
                    continue;
                renderQuad(entry, consumer, corners[edge[0]], corners[edge[1]], camera, 0.022, color);
            }
        }
    }

    private static void renderQuad(class_4587.class_4665 entry, class_4588 consumer,
                                   class_243 start, class_243 end, class_243 camera,
                                   double width, int color) {
        // offset perpendicular to both the segment and the view direction
        class_243 perp = end.method_1020(start).method_1036(camera.method_1020(start)).method_1029().method_1021(width);
        class_243[] corners = {
                start.method_1020(perp), end.method_1020(perp),
                end.method_1019(perp), start.method_1019(perp)
        };
        // The start corners get v = 1 and the end corners v = 0, so the texture runs along the
        // segment.
        float[][] uvs = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int i : new int[]{0, 1, 2, 3}) {
            consumer.method_56824(entry, (float) corners[i].field_1352,
                    (float) corners[i].field_1351, (float) corners[i].field_1350)
                    .method_39415(color)
                    .method_22913(uvs[i][0], uvs[i][1])
                    .method_22922(class_4608.field_21444)
                    .method_60803(0xF000F0)
                    .method_60831(entry, 0.0f, 1.0f, 0.0f);
        }
    }

    /**
     * Alpha is always forced to 0xFF and input alpha is dropped; fading darkens RGB instead. For
     * 0x40FFF0 at 0.5: r = 32, g = round(127.5) = 128, b = 120, giving 0xFF208078.
     */
    private static int scaleBrightness(int color, float factor) {
        factor = AnimationUtils.clamp01(factor);
        int alpha = 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (alpha << 24) | (Math.round(r * factor) << 16) | (Math.round(g * factor) << 8) | Math.round(b * factor);
    }

    static void renderOverlay(class_332 drawContext) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player or while mc.field_1690.field_1842 is set.
        if (mc.field_1724 == null || mc.field_1690.field_1842)
            return;
        long[] state = activeUntil.get(TrackedPlayerState.getTrackedPlayerId());
        long now = System.currentTimeMillis();
        if (state == null || now > state[1] + 150)
            return;
        // Ramps in over 80 ms and out over the 250 ms ending 150 ms after the end time. At the end
        // time itself, the second term is 150 / 250 = 0.6.
        float progress = Math.min(AnimationUtils.clamp01((now - state[0]) / 80f),
                AnimationUtils.clamp01((state[1] + 150 - now) / 250f));
        if (AnimationUtils.disabled) {
            int width = drawContext.method_51421();
            int height = drawContext.method_51443();
            // The band is at least 8 rows or a tenth of the height. At height 480 there are 48
            // rows, and alpha falls linearly from 0.4 × progress at the edge toward zero inward,
            // mirrored at the bottom.
            int bandHeight = Math.max(8, height / 10);
            for (int y = 0; y < bandHeight; y++) {
                int band = AnimationUtils.withAlpha(0xFF30E0D0, 0.4f * progress * (1f - (float) y / bandHeight));
                drawContext.method_25294(0, y, width, y + 1, band);
                drawContext.method_25294(0, height - y - 1, width, height - y, band);
            }
            return;
        }
        // With no copy of the screen available, the overlay is skipped for this frame.
        GpuTextureView screen = SnapshotCache.copyScreenView();
        if (screen == null)
            return;
        GpuTextureView glow = mc.method_1531().method_4619(glowTexture).method_71659();
        class_11231 textureSet = new class_11231(screen, glow, null,
                RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR),
                RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR),
                null);
        // Time wraps every 100 s, so the value stays within 0..100 and is passed as the u range
        // uTime..uTime+1.
        float uTime = (now % 100000L) / 1000f;
        // Only alpha varies; RGB stays white, so progress alone sets the overlay's strength.
        int alpha = Math.round(AnimationUtils.clamp01(progress) * 255f) << 24;
        int color = alpha | 0xFFFFFF;
        drawContext.field_59826.method_70919(new class_11241(highlightPipeline, textureSet,
                new Matrix3x2f(), 0, 0, drawContext.method_51421(), drawContext.method_51443(),
                uTime, uTime + 1f, 0f, 1f, color, null));
    }

    /**
     * Adapts the queue's (entry, consumer) argument order to drawSparks.
     */
    private static void drawSparksAt(class_243 anchor, class_243 camera, float fade,
                                     long now, class_4587.class_4665 entry, class_4588 consumer) {
        drawSparks(entry, consumer, anchor, camera, fade, now);
    }
}

/*
 * Keeps two kinds of short-lived combat effects in static state keyed by entity id and draws them
 * every frame. handleEvent reads a JsonObject and either stores a start/end time window for one
 * entity in hitTimes or appends an attacker/target Hit to hits, playing sounds and spawning
 * particles at once. renderWorld prunes expired entries and queues, through the context's command
 * queue, spark prisms around each windowed living entity and trail quads between each hit's two
 * entities. renderOverlay reads the tracked player's window and lastHitTime to tint the screen,
 * and the two render methods iterate copies of the collections.
 */
package gr.renrenix;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix3x2f;

/**
 * Combat feedback effects:
 * - timed spark shells around entities, with sounds and a screen overlay for the tracked player;
 * - short trails between an attacker and a target, with sounds and particles.
 */
public final class CombatEffects {
    // Encoded string table
    private static final String[] strings = {
            StringDecoderOne.decode("", 630410276),
            StringDecoderOne.decode("", -1232331308),
            StringDecoderOne.decode("", 1304945158),
            StringDecoderOne.decode("", 1635045622),
            StringDecoderOne.decode("", -1479260417),
            StringDecoderOne.decode("", 759650195),
            StringDecoderOne.decode("", 1449233447),
            StringDecoderOne.decode("", -623229524),
            StringDecoderOne.decode("", 1958638069),
            StringDecoderOne.decode("", -1109027259),
            StringDecoderOne.decode("", -2113371176),
            StringDecoderOne.decode("", -110096052),
            StringDecoderOne.decode("", 1447325619),
            StringDecoderOne.decode("", -1767623213),
            StringDecoderOne.decode("", -1262092911),
            StringDecoderOne.decode("", 1636447194)
    };

    /**
     * Built once from class_10799.field_56864 with a location, a fragment shader and a sampler
     * named by table entries; only renderOverlay uses it, for its full-screen blit.
     */
    private static final RenderPipeline hitPipeline = RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655(strings[7], strings[8]))
            .withFragmentShader(class_2960.method_60655(strings[7], strings[9]))
            .withSampler(strings[10])
            .build();

    /**
     * Every identifier here and below takes strings[7] as its first argument; hitTexture is the
     * overlay texture, while the trail and spark textures feed the two world layers.
     */
    private static final class_2960 hitTexture = class_2960.method_60655(strings[7], strings[11]);
    private static final class_2960 trailTexture = class_2960.method_60655(strings[7], strings[12]);
    private static final class_2960 sparkTexture = class_2960.method_60655(strings[7], strings[13]);
    /**
     * hitSound plays on timed single-entity events and strikeSound on attacker/target hit events.
     */
    private static final class_3414 hitSound = class_3414.method_47908(class_2960.method_60655(strings[7], strings[14]));
    private static final class_3414 strikeSound = class_3414.method_47908(class_2960.method_60655(strings[7], strings[15]));

    // Effect durations in milliseconds
    private static final int FADE_IN_MS = 260;
    /**
     * Both computeAlpha and renderOverlay fade out over the last 260 ms before a window's end
     * time; the overlay fades in over FADE_IN_MS + 40, so 300 ms.
     */
    private static final int FADE_OUT_MS = 260;
    /**
     * Hits older than this are pruned in renderWorld, so a trail's progress (age / 320) runs from
     * 0 to about 1 before removal.
     */
    private static final int TRAIL_LIFE_MS = 320;

    // Trail colors
    private static final int COLOR_A = 0xA070FF;
    /**
     * Plain 24-bit RGB values: blendColor scales their channels and forces the alpha byte to 0xFF,
     * and even trail segments use COLOR_B while odd ones use COLOR_A.
     */
    private static final int COLOR_B = 0xE8D8FF;

    // Precomputed spark particle positions
    private static final List<Spark> sparks = createSparks();

    // Active effects
    private static final Map<Integer, long[]> hitTimes = new HashMap<>();
    /**
     * Ordered and allowing duplicates: several Hits for the same pair each draw their own trail
     * until they age out.
     */
    private static final List<Hit> hits = new ArrayList<>();
    /**
     * Set only when the tracked player is the attacker; it starts at 0, so hitGlow in
     * renderOverlay stays near zero until the first such hit.
     */
    private static long lastHitTime;

    /**
     * Never instantiated; everything is static.
     */
    private CombatEffects() {
    }

    /**
     * With the fixed seed 600 the same 46 sparks come out on every run. Each one gets a height t
     * in [0.1, 1.9), ellipse radii picked by height band, an angle, a length factor, a vertical
     * slant and a start delay.
     */
    private static List<Spark> createSparks() {
        List<Spark> list = new ArrayList<>();
        Random random = new Random(600);
        for (int i = 0; i < 46; i++) {
            double t = 0.1 + random.nextDouble() * 1.8;
            double rx, ry;
            // Three bands: above 1.5 a 0.27 circle, from 0.72 to 1.5 a wider 0.36 by 0.2 ellipse,
            // and below that a 0.26 by 0.17 ellipse.
            if (t > 1.5) {
                rx = 0.27;
                ry = 0.27;
            } else if (t > 0.72) {
                rx = 0.36;
                ry = 0.2;
            } else {
                rx = 0.26;
                ry = 0.17;
            }
            double angle = random.nextDouble() * Math.PI * 2;
            // This becomes the spark's amplitude (spike length scale): 0.28 to 0.54 in the top
            // band and 0.34 to 0.60 elsewhere.
            double psi = (t > 1.5 ? 0.28 : 0.34) + random.nextDouble() * 0.26;
            // (r - 0.3) * 0.5 with r in [0, 1) gives [-0.15, 0.35). It becomes yOffset, the
            // vertical part of the spike direction before normalizing.
            double slant = (random.nextDouble() - 0.3) * 0.5;
            // Sparks near height 1.1 start first. For example, t = 1.1 gives 0 plus up to 49 ms,
            // and t = 1.9 gives 0.8 * 140 = 112 plus up to 49 ms.
            int delay = (int) (Math.abs(t - 1.1) * 140 + random.nextInt(50));
            // Argument order maps t to height, psi to amplitude and slant to yOffset.
            list.add(new Spark(t, angle, rx, ry, psi, slant, delay));
        }
        return list;
    }

    /**
     * Handles incoming combat events.
     * Records visual effects and plays sound effects based on the event type.
     */
    static void handleEvent(JsonObject event) {
        // The world may be null, yet the window or Hit below is still recorded; only sounds and
        // particles need it.
        class_638 world = class_310.method_1551().field_1687;
        long now = System.currentTimeMillis();

        // Timed effect on a single entity
        if (event.get(strings[0]).getAsString().equals(strings[1])) {
            // A missing key makes JsonObject.get return null and the following getAs call throws,
            // so each event branch needs all of its fields present.
            int id = event.get(strings[2]).getAsInt();
            // The duration is clamped to 300 to 10000 ms, so a 50 ms request gives the window
            // [now, now + 300]. A new event for the same id replaces the old window and restarts
            // its fade-in.
            hitTimes.put(id, new long[]{now, now + Math.clamp(event.get(strings[3]).getAsInt(), 300, 10000)});
            class_1297 entity = world == null ? null : world.method_8469(id);
            if (entity != null) {
                class_243 pos = entity.method_73189();
                world.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, hitSound,
                        class_3419.field_15248, 1, 1, false);
                // A second, built-in sound at the same spot, at volume 0.7 and pitch 0.6.
                world.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_28033,
                        class_3419.field_15248, 0.7f, 0.6f, false);
            }
            // Returning here keeps timed events from ever creating a Hit.
            return;
        }

        // Hit between two entities - record the trail, play a sound and spawn particles
        int attackerId = event.get(strings[4]).getAsInt();
        int targetId = event.get(strings[5]).getAsInt();
        boolean isKill = event.get(strings[6]).getAsBoolean();

        // isKill is stored as critical, which later draws 7 trail segments instead of 3.
        hits.add(new Hit(attackerId, targetId, isKill, now));
        // Only the tracked player's own hits refresh lastHitTime, which drives the overlay's
        // hitGlow.
        if (TrackedPlayerState.getTrackedPlayerId() == attackerId) {
            lastHitTime = now;
        }

        class_1297 target = world == null ? null : world.method_8469(targetId);
        if (target != null) {
            // The 1.1 upward offset matches the trail endpoints in renderWorld, so sound and
            // particles come from where trails end.
            class_243 pos = target.method_73189().method_1031(0, 1.1, 0);
            // A kill is louder and lower (volume 1.1, pitch 1.0) than a normal hit (0.6, 1.25).
            world.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, strikeSound,
                    class_3419.field_15248, isKill ? 1.1f : 0.6f, isKill ? 1.0f : 1.25f, false);
            class_5819 random = world.method_8409();
            // When animations are disabled the count is 3 whatever the kill flag; otherwise 14 for
            // kills and 5 for hits.
            int particleCount = AnimationUtils.disabled ? 3 : isKill ? 14 : 5;
            for (int i = 0; i < particleCount; i++) {
                world.method_8406(class_2398.field_11205,
                        pos.field_1352,
                        pos.field_1351,
                        pos.field_1350,
                        (random.method_43058() - 0.5) * 0.5,
                        random.method_43058() * 0.3,
                        (random.method_43058() - 0.5) * 0.5);
            }
        }
    }

    /**
     * Calculates the alpha value for a spark effect based on its lifecycle.
     * Implements fade-in and fade-out with easing.
     */
    private static float computeAlpha(long[] times, long now, int delay) {
        // Time since start, minus this spark's delay, over 260 ms. For example, start 1000, delay
        // 100 and now 1230 give 130 / 260 = 0.5 before easing.
        float tin = AnimationUtils.easeOutBack(AnimationUtils.clamp01((now - times[0] - delay) / (float) FADE_IN_MS));
        // Remaining time over 260 ms: 130 ms left gives 0.5, and past the end time it clamps to 0.
        float tout = AnimationUtils.clamp01((times[1] - now) / (float) FADE_OUT_MS);
        // The smaller of fade-in and fade-out, floored at 0; renderSparks skips anything at or
        // below 0.01.
        return Math.max(0, Math.min(tin, tout));
    }

    /**
     * Renders all active combat effects in the world.
     * Handles sparks and trail effects.
     */
    static void renderWorld(WorldRenderContext ctx) {
        // Nothing active means no client access at all.
        if (hitTimes.isEmpty() && hits.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        // Without a world, every recorded effect is dropped and nothing is drawn.
        if (world == null) {
            hitTimes.clear();
            hits.clear();
            return;
        }

        long now = System.currentTimeMillis();
        float tickDelta = mc.method_61966().method_60637(false);
        class_243 cam = ctx.worldState().field_63082.field_63078;
        // This return and those above come before the matrix push, so the push at 210 and pop at
        // 244 always pair up.
        if (cam == null) return;

        // Clean up expired effects
        hitTimes.entrySet().removeIf(entry -> now > entry.getValue()[1] + 50);
        // hitTimes entries live 50 ms past their end time, by which point their alpha is already
        // 0; hits go once older than TRAIL_LIFE_MS.
        hits.removeIf(hit -> (now - hit.startTime) > TRAIL_LIFE_MS);

        class_4587 matrices = ctx.matrices();
        // Translating by the negated camera position lets all geometry below be given in world
        // coordinates.
        matrices.method_22903();
        matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);

        // Render spark particles
        class_1921 sparkLayer = class_12249.method_75994(sparkTexture);
        // Iterates a copy; entries whose entity is missing or not a class_1309 are skipped this
        // frame but stay until they expire.
        for (Map.Entry<Integer, long[]> entry : Map.copyOf(hitTimes).entrySet()) {
            class_1297 entity = world.method_8469(entry.getKey());
            if (!(entity instanceof class_1309 living)) continue;
            // The tracked entity gets no sparks when this options check returns true; the screen
            // overlay still applies to it.
            if (TrackedPlayerState.isTrackedEntity(entity) && mc.field_1690.method_31044().method_31034()) continue;

            // Position, yaw, sneak state and times are captured into locals so the queued lambda
            // draws with this frame's values.
            class_243 basePos = living.method_30950(tickDelta);
            double yaw = Math.toRadians(living.method_60951(tickDelta));
            boolean sneaking = living.method_18276();
            long[] times = entry.getValue();
            
            // One submission per entity per frame, all on the spark layer.
            ctx.commandQueue().method_73483(matrices, sparkLayer, (stack, consumer) ->
                    renderSparkCommand(basePos, yaw, sneaking, times, now, stack, consumer));
        }

        // Render trails
        class_1921 trailLayer = class_12249.method_75974(trailTexture, 0, 0);
        // Both ends must resolve; if either is gone the trail is skipped this frame but the Hit
        // stays until it ages out.
        for (Hit hit : List.copyOf(hits)) {
            class_1297 attacker = world.method_8469(hit.attackerId);
            class_1297 target = world.method_8469(hit.targetId);
            if (attacker == null || target == null) continue;

            class_243 from = attacker.method_30950(tickDelta).method_1031(0, 1.1, 0);
            class_243 to = target.method_30950(tickDelta).method_1031(0, 1.1, 0);
            // For example, 160 ms after the hit gives progress 0.5.
            float progress = (now - hit.startTime) / (float) TRAIL_LIFE_MS;

            ctx.commandQueue().method_73483(matrices, trailLayer, (stack, consumer) ->
                    renderTrailCommand(from, to, cam, progress, hit, stack, consumer));
        }

        matrices.method_22909();
    }

    /**
     * Adapters from the queue's callback shape to the render methods; hit.critical arrives as big.
     */
    private static void renderTrailCommand(class_243 from, class_243 to, class_243 cam, float progress, Hit hit, class_4587.class_4665 stack, class_4588 consumer) {
        renderTrail(stack, consumer, from, to, cam, progress, hit.critical);
    }

    private static void renderSparkCommand(class_243 basePos, double yaw, boolean sneaking, long[] times, long now, class_4587.class_4665 stack, class_4588 consumer) {
        renderSparks(stack, consumer, basePos, yaw, sneaking, times, now);
    }

    /**
     * Renders spark particle effect around an entity.
     * Creates 3D geometric shapes that rotate and pulse.
     */
    private static void renderSparks(class_4587.class_4665 stack, class_4588 consumer,
                                     class_243 basePos, double yaw, boolean sneaking, long[] times, long now) {
        double cosY = Math.cos(yaw);
        double sinY = Math.sin(yaw);
        double heightScale = sneaking ? 0.85 : 1.0;
        // Shared pulse at 6 rad/s, a period of about 1.05 s.
        float pulse = (float) Math.sin((now / 1000.0) * 6.0);

        for (int i = 0; i < sparks.size(); i++) {
            Spark spark = sparks.get(i);
            float alpha = computeAlpha(times, now, spark.delay);
            if (alpha <= 0.01f) continue;

            // Calculate spark position in 3D space
            double localX = Math.cos(spark.angle) * spark.radiusX;
            // localX/localZ is the point on the ellipse. (cos / radiusX, sin / radiusY),
            // normalized, is the ellipse's outward normal there; angle 0 gives (1, 0).
            double localZ = Math.sin(spark.angle) * spark.radiusY;
            double normX = Math.cos(spark.angle) / spark.radiusX;
            double normZ = Math.sin(spark.angle) / spark.radiusY;
            double len = Math.hypot(normX, normZ);
            normX /= len;
            normZ /= len;

            // Apply rotation based on yaw
            double worldX = localX * cosY - localZ * sinY;
            double worldZ = localX * sinY + localZ * cosY;
            // Position and normal go through the same yaw rotation; height shrinks to 85 % while
            // sneaking.
            class_243 position = basePos.method_1031(worldX, spark.height * heightScale, worldZ);

            // Calculate direction with animated slant
            class_243 direction = new class_243(
                    normX * cosY - normZ * sinY,
                    spark.yOffset + 0.04 * pulse * ((i % 3) - 1),
                    normX * sinY + normZ * cosY
            ).method_1029();

            // Render spark with pulsing length
            double size = 0.055 + spark.amplitude * 0.08;
            // The direction above tilts by yOffset plus 0.04 * pulse, positive or negative for i %
            // 3 of 0 or 2 and absent for 1. Thickness is 0.055 + amplitude * 0.08, and length is
            // amplitude * alpha with a ±5 % wobble at 9 rad/s phased by index.
            renderPrism(stack, consumer, position, direction,
                    spark.amplitude * alpha * (1.0 + 0.05 * Math.sin((now / 1000.0) * 9.0 + i)), size);
        }
    }

    /**
     * Renders a 3D prism (triangular spike) for spark effects.
     */
    private static void renderPrism(class_4587.class_4665 stack, class_4588 consumer,
                                    class_243 base, class_243 axis, double height, double radius) {
        // The caller passes a normalized axis, so height is the spike's length.
        class_243 tip = base.method_1019(axis.method_1021(height));
        // Switches reference when the axis is nearly vertical, so the cross product below never
        // nears zero length.
        class_243 reference = Math.abs(axis.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 u = axis.method_1036(reference).method_1029();
        // u and v are unit vectors perpendicular to the axis and to each other, spanning the
        // prism's base plane.
        class_243 v = axis.method_1036(u).method_1029();

        // Create 3 base vertices for the triangular prism
        class_243[] ring = new class_243[3];
        // Three corners 120° apart at distance radius, set back 0.6 * radius along the axis so the
        // base sits behind the given point.
        for (int i = 0; i < 3; i++) {
            double theta = Math.PI * 2 * i / 3.0;
            ring[i] = base.method_1019(u.method_1021(Math.cos(theta) * radius))
                    .method_1019(v.method_1021(Math.sin(theta) * radius))
                    .method_1020(axis.method_1021(radius * 0.6));
        }

        // Render triangular faces
        for (int i = 0; i < 3; i++) {
            class_243 current = ring[i];
            class_243 next = ring[(i + 1) % 3];
            // Face normal from the cross product of the base edge and the edge to the tip.
            class_243 normal = next.method_1020(current).method_1036(tip.method_1020(current)).method_1029();
            addVertex(stack, consumer, current, 0, 1, normal);
            addVertex(stack, consumer, next, 1, 1, normal);
            addVertex(stack, consumer, tip, 0.5f, 0, normal);
            // The tip is emitted twice, so each of the three side faces is four vertices with the
            // last two coinciding; no base face is emitted.
            addVertex(stack, consumer, tip, 0.5f, 0, normal);
        }
    }

    /**
     * Every spark vertex is opaque white with fixed light and overlay values; only position, UV
     * and normal vary.
     */
    private static void addVertex(class_4587.class_4665 stack, class_4588 consumer, class_243 pos, float u, float v, class_243 normal) {
        consumer.method_56824(stack, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_39415(0xFFFFFFFF)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(0xF000F0)
                .method_60831(stack, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
    }

    /**
     * Renders the trail between attacker and target.
     * Creates multiple quad segments with color gradients and wave motion.
     */
    private static void renderTrail(class_4587.class_4665 stack, class_4588 consumer,
                                    class_243 from, class_243 to, class_243 cam, float progress, boolean big) {
        // Kills draw 7 staggered segments and normal hits draw 3.
        int segments = big ? 7 : 3;
        class_243 forward = to.method_1020(from);

        for (int segment = 0; segment < segments; segment++) {
            // Each segment lags the previous one by 0.06, and the 1.4 factor lets segment 0 reach
            // 1 at progress about 0.714, around 229 ms. At progress 0.5, segment 2 sits at 0.7 -
            // 0.12 = 0.58. Segments are hidden at 0 and once they reach 1.
            float segmentProgress = AnimationUtils.clamp01(progress * 1.4f - segment * 0.06f);
            if (segmentProgress <= 0 || segmentProgress >= 1) continue;

            // Calculate wave motion
            double leftRight = Math.sin(segment * 2.4) * 0.35;
            double upDown = Math.cos(segment * 1.7) * 0.25;
            class_243 side = forward.method_1036(new class_243(0, 1, 0)).method_1029();
            class_243 mid = from.method_1019(forward.method_1021(segmentProgress))
                    .method_1019(side.method_1021(leftRight * Math.sin(Math.PI * segmentProgress)))
                    .method_1031(0, upDown * Math.sin(Math.PI * segmentProgress), 0);
            // edge lies 0.45 back along the travel direction, making each segment a streak whose
            // head is at mid.
            class_243 edge = mid.method_1020(forward.method_1029().method_1021(0.45));
            // Perpendicular to both travel direction and view direction, with length 0.05, so the
            // quad is about 0.1 wide and roughly faces the camera.
            class_243 facing = forward.method_1036(cam.method_1020(mid)).method_1029().method_1021(0.05);

            // Color gradient that darkens with segment progress
            int color = blendColor(segment % 2 == 0 ? COLOR_B : COLOR_A, 1.0f - segmentProgress * 0.5f);
            
            // Render quad segment for the trail body
            addQuad(stack, consumer, edge.method_1020(facing), mid.method_1020(facing),
                    mid.method_1019(facing), edge.method_1019(facing), color);
        }
    }

    /**
     * Corners go a, b, c, d and then back d, c, b, a, giving both windings. UVs come from identity
     * comparison: a (0,1), b (1,1), c (1,0), d (0,0).
     */
    private static void addQuad(class_4587.class_4665 stack, class_4588 consumer, class_243 a, class_243 b, class_243 c, class_243 d, int color) {
        for (class_243 point : new class_243[]{a, b, c, d, d, c, b, a}) {
            float u = (point == a || point == d) ? 0 : 1;
            float v = (point == a || point == b) ? 1 : 0;
            consumer.method_56824(stack, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
                    .method_39415(color)
                    .method_22913(u, v)
                    .method_22922(class_4608.field_21444)
                    .method_60803(0xF000F0)
                    .method_60831(stack, 0, 1, 0);
        }
    }

    /**
     * Dims the RGB channels by the clamped factor while alpha stays 0xFF. Trails call it with 1 -
     * segmentProgress * 0.5, so at 0.5 the factor is 0.75 and a 0xE8 (232) channel becomes 174.
     */
    private static int blendColor(int color, float alpha) {
        float a = AnimationUtils.clamp01(alpha);
        int r = Math.round(((color >> 16) & 0xFF) * a);
        int g = Math.round(((color >> 8) & 0xFF) * a);
        int b = Math.round((color & 0xFF) * a);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Renders a full-screen overlay while the tracked player has an active timed effect.
     * Falls back to drawing bands along the screen edges when animations are disabled.
     */
    static void renderOverlay(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player or while field_1842 is set.
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;

        // With no window for the tracked id, intensity is 0 and the method returns below.
        long[] times = hitTimes.get(TrackedPlayerState.getTrackedPlayerId());
        long now = System.currentTimeMillis();
        // Decays with a 220 ms time constant: 1 at the moment of the hit, about 0.37 after 220 ms,
        // about 0.05 after 660 ms.
        float hitGlow = (float) Math.exp(-(now - lastHitTime) / 220.0);
        // Eased-cubic fade-in over 300 ms, capped by the linear 260 ms fade-out.
        float intensity = times == null ? 0 : Math.min(
                AnimationUtils.easeOutCubic(AnimationUtils.clamp01((now - times[0]) / (FADE_IN_MS + 40f))),
                AnimationUtils.clamp01((times[1] - now) / (float) FADE_OUT_MS));

        // Below this the overlay would be invisible, so the snapshot and draw are skipped.
        if (intensity <= 0.003f) return;

        // Simple fallback for disabled mode
        if (AnimationUtils.disabled) {
            int width = ctx.method_51421();
            int height = ctx.method_51443();
            // At least 8 bands, otherwise a tenth of the height; 480 px gives 48. Band i is a
            // one-pixel line i pixels in from every edge, fading linearly inward, with strength
            // 0.5 to 0.9 set by hitGlow.
            int bands = Math.max(8, height / 10);
            for (int i = 0; i < bands; i++) {
                int color = AnimationUtils.withAlpha(0xFF5A2A90,
                        (0.5f + 0.4f * hitGlow) * intensity * (1.0f - (float) i / bands));
                ctx.method_25294(0, i, width, i + 1, color);
                ctx.method_25294(0, height - i - 1, width, height - i, color);
                ctx.method_25294(i, 0, i + 1, height, color);
                ctx.method_25294(width - i - 1, 0, width - i, height, color);
            }
            return;
        }

        // Without a copy of the screen there is nothing to feed the shader, so the overlay is
        // skipped.
        GpuTextureView screenTexture = SnapshotCache.copyScreenView();
        if (screenTexture == null) return;

        GpuTextureView overlayTexture = mc.method_1531().method_4619(hitTexture).method_71659();
        class_11231 textureSetup = new class_11231(
                screenTexture,
                overlayTexture,
                null,
                RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR),
                RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR),
                null
        );

        // Wraps every 100 000 ms, so time stays within 0 to 100 seconds.
        float time = (now % 100000L) / 1000.0f;
        // The top byte carries intensity and the next byte hitGlow, with the low two bytes at
        // 0xFF; intensity 0.5 rounds to 128, giving 0x80 in the top byte.
        int packedColor = (Math.round(AnimationUtils.clamp01(intensity) * 255.0f) << 24) |
                (Math.round(AnimationUtils.clamp01(hitGlow) * 255.0f) << 16) | 0xFFFF;

        // One element covering the whole GUI area with an identity transform, drawn with
        // hitPipeline and both textures.
        ctx.field_59826.method_70919(new class_11241(
                hitPipeline,
                textureSetup,
                new Matrix3x2f(),
                0, 0,
                ctx.method_51421(), ctx.method_51443(),
                time, time + 1.0f,
                0, 1,
                packedColor,
                null
        ));
    }

    /**
     * Represents a single spark particle in the 3D effect.
     */
    private record Spark(double height, double angle, double radiusX, double radiusY,
                         double amplitude, double yOffset, int delay) {
    }

    /**
     * Represents an active hit between an attacker and target.
     */
    private record Hit(int attackerId, int targetId, boolean critical, long startTime) {
    }
}

/*
 * Turns trail packets into timed sounds, particles and textured geometry anchored to an entity
 * that is looked up by id each frame. loadTrail parses a JSON packet into a TrailEntry and stores
 * it in the shared static trails list, replacing any earlier entry for the same entity id.
 * renderTrails runs every frame: it first calls pruneTrails to advance each entry's state and drop
 * expired ones, then queues draw callbacks. Those callbacks build geometry in renderHead,
 * renderTail and renderTrailBody, which all come down to renderBeam, renderRing, emitQuad and
 * emitVertex.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_638;

/**
 * Renders entity trail effects through the world render command queue.
 *
 * Per-frame behavior: prunes finished trails, plays impact sounds and particles
 * when the trigger delay elapses, records the path of the followed entity,
 * then renders the head at the entity, the beam along the received path, and
 * the recorded trail segments.
 */
final class TrailRenderer {

    /**
     * The colours are 24-bit RGB with no alpha byte; scaleColor supplies full alpha and fades an
     * effect by darkening its channels.
     */
    static final int headColor = 0xFFB52E;
    static final int ribbonColor = 0xFFE7A8;
    static final int sparkColor = 0xFFF6DD;

    /**
     * One texture identifier built from two decoded strings; it backs both the head and the ribbon
     * render types.
     */
    private static final class_2960 trailTexture = class_2960.method_60655(
            StringDecoderFive.decode("", 415904579),
            StringDecoderFive.decode("", -294714075)
    );
    /**
     * Played once per trail when it loads; releaseSound or chargedReleaseSound plays instead at
     * the trigger, chosen by the packet's charged flag.
     */
    private static final class_3414 pingSound = class_3414.method_47908(class_2960.method_60655(StringDecoderFive.decode("", 415904579), StringDecoderFive.decode("", -373204230)));
    private static final class_3414 releaseSound = class_3414.method_47908(class_2960.method_60655(StringDecoderFive.decode("", 415904579), StringDecoderFive.decode("", -1513260371)));
    private static final class_3414 chargedReleaseSound = class_3414.method_47908(class_2960.method_60655(StringDecoderFive.decode("", 415904579), StringDecoderFive.decode("", -1889095374)));
    /**
     * fadeDurationMs sets how long recorded body points take to fade. Minus 360 (160 ms) it is the
     * head's fade after the trigger, and plus 200 (720 ms) it is the grace period before an ended
     * entry is removed. maxIdleMs ends a trail 2200 ms after its trigger even if the entity never
     * meets the grounded check.
     */
    private static final int fadeDurationMs = 520, maxIdleMs = 2200;

    private static final List<TrailEntry> trails = new ArrayList<>();

    private TrailRenderer() {}

    /**
     * The id, delay and points fields must be present, because Gson's get returns null for a
     * missing key and getAsInt then throws. The charged flag is optional and defaults to false.
     * The delay is clamped to 0..1000 ms, so a packet value of 1500 becomes 1000.
     */
    static void loadTrail(JsonObject packet) {
        TrailEntry trail = new TrailEntry(
                packet.get(StringDecoderFive.decode("", -806705480)).getAsInt(),
                System.currentTimeMillis(),
                Math.clamp(packet.get(StringDecoderFive.decode("", 372130764)).getAsInt(), 0, 1000),
                packet.has(StringDecoderFive.decode("", -1475534396)) && packet.get(StringDecoderFive.decode("", -1475534396)).getAsBoolean()
        );

        // Each element must be an array of at least three numbers, read as x, y and z.
        for (JsonElement element : packet.getAsJsonArray(StringDecoderFive.decode("", -1459728723))) {
            JsonArray point = element.getAsJsonArray();
            trail.points.add(new class_243(point.get(0).getAsDouble(), point.get(1).getAsDouble(), point.get(2).getAsDouble()));
        }

        // A path with fewer than two points is dropped before any replacement, so an existing
        // trail for that entity stays untouched. Because every stored path has at least two
        // points, later divisions by points.size() - 1 are safe.
        if (trail.points.size() < 2) return;

        // Only one trail per entity at a time
        trails.removeIf(existing -> existing.entityId == trail.entityId);
        trails.add(trail);
        // The ping sounds at the first path point, which is where the trail starts.
        playSound(trail.points.getFirst(), pingSound, 0.9f, 1.0f);

        // The overlay is only started for the tracked player's own trail, and it gets the same
        // delay the head uses.
        if (isOwnedByPlayer(trail)) FadeOverlay.startFade(trail.triggerDelay);
    }

    private static boolean isOwnedByPlayer(TrailEntry trail) {
        return TrackedPlayerState.getTrackedPlayerId() == trail.entityId;
    }

    private static void playSound(class_243 pos, class_3414 sound, float volume, float pitch) {
        // Without a loaded client world the sound is skipped silently.
        class_638 world = class_310.method_1551().field_1687;
        if (world != null) world.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, sound, class_3419.field_15248, volume, pitch, false);
    }

    /**
     * Each entry moves through three stages: pending, then triggered once sinceStart reaches
     * triggerDelay, then ended once endedAt is set. After that it is removed. When there is no
     * world, every entry is cleared.
     */
    private static void pruneTrails(class_310 client, long now, float partialTick) {
        class_638 world = client.field_1687;
        if (world == null) {
            trails.clear();
            return;
        }

        trails.removeIf(trail -> {
            long sinceStart = now - trail.startTime;
            class_1297 entity = world.method_8469(trail.entityId);

            // The trigger fires only once. The impact goes at the entity's interpolated position,
            // or at the first path point if the entity is not loaded.
            if (!trail.triggered && sinceStart >= trail.triggerDelay) {
                trail.triggered = true;
                playImpact(client, trail, entity == null ? trail.points.getFirst() : entity.method_30950(partialTick));
            }

            if (trail.triggered && trail.endedAt == 0L) {
                if (entity != null) {
                    class_243 p = entity.method_30950(partialTick).method_1031(0.0, entity.method_17682() * 0.5, 0.0);
                    // 0.0025 is a squared distance, so a new point is recorded only once the
                    // entity has moved more than 0.05 blocks. trailPoints and trailTimes are
                    // appended together, so their indices always match.
                    if (trail.trailPoints.isEmpty() || trail.trailPoints.getLast().method_1025(p) > 0.0025) {
                        trail.trailPoints.add(p);
                        trail.trailTimes.add(now);
                    }
                    long sinceTrigger = sinceStart - trail.triggerDelay;
                    // Example: with a 300 ms delay, at sinceStart 600 the sinceTrigger is 300.
                    // That is past the 220 ms minimum, so the trail ends as soon as method_24828
                    // reports true.
                    if ((sinceTrigger > 220L && entity.method_24828()) || sinceTrigger > maxIdleMs) {
                        trail.endedAt = now;
                    }
                } else {
                    // If the entity disappears, recording stops at once, but the points already
                    // recorded still fade out in renderTrailBody.
                    trail.endedAt = now;
                }
            }

            // Example: a trail that ended at 1000 ms is removed once now - endedAt exceeds 720,
            // around 1720 ms. The 4700 ms limit removes an entry whatever its state.
            return (trail.endedAt != 0L && now - trail.endedAt > fadeDurationMs + 200L) || sinceStart > 4700L;
        });
    }

    /**
     * This is only called from pruneTrails after the world was found to be non-null, so the world
     * is used here without a check. The sounds play even when animations are disabled; only the
     * particles are skipped.
     */
    private static void playImpact(class_310 client, TrailEntry trail, class_243 pos) {
        playSound(pos, trail.charged ? chargedReleaseSound : releaseSound, 1.0f, trail.charged ? 1.1f : 1.0f);
        playSound(pos, class_3417.field_49049.comp_349(), 0.38f, 1.3f);
        if (isOwnedByPlayer(trail)) FadeOverlay.markHoldStart();
        if (AnimationUtils.disabled) return;

        class_638 world = client.field_1687;
        class_243 dir = getInitialDirection(trail);
        if (!trail.charged) {
            // The uncharged impact adds one particle 0.3 above the position and a ring of 10
            // particles at radius 0.5. Each ring particle moves outward at 0.12; for example, i =
            // 0 sits at +x and moves along +x.
            world.method_8406(class_2398.field_47494, pos.field_1352, pos.field_1351 + 0.3, pos.field_1350, 0, 0, 0);
            for (int i = 0; i < 10; i++) {
                double d = Math.PI * 2.0 * i / 10.0;
                world.method_8406(class_2398.field_46763, pos.field_1352 + Math.cos(d) * 0.5, pos.field_1351 + 0.1, pos.field_1350 + Math.sin(d) * 0.5, Math.cos(d) * 0.12, 0.03, Math.sin(d) * 0.12);
            }
        }
        // Four particles step backwards against the initial direction, 0.35 horizontally and 0.15
        // upward per step, starting 0.5 above the position.
        for (int i = 0; i < 4; i++) {
            world.method_8406(class_2398.field_50252, pos.field_1352 - dir.field_1352 * i * 0.35, pos.field_1351 + 0.5 + i * 0.15, pos.field_1350 - dir.field_1350 * i * 0.35, 0, 0, 0);
        }
    }

    /**
     * The direction is horizontal, from the first path point to the fourth, or to the last one if
     * the path is shorter. Example: from (0,0,0) to (3,5,4) gives (3,0,4), normalized to
     * (0.6,0,0.8). A run shorter than 0.01 falls back to +x.
     */
    private static class_243 getInitialDirection(TrailEntry trail) {
        class_243 first = trail.points.getFirst();
        class_243 fourth = trail.points.get(Math.min(3, trail.points.size() - 1));
        class_243 dir = new class_243(fourth.field_1352 - first.field_1352, 0.0, fourth.field_1350 - first.field_1350);
        return dir.method_1027() < 1.0E-4 ? new class_243(1.0, 0.0, 0.0) : dir.method_1029();
    }

    /**
     * Pruning runs before the empty check so state keeps advancing every frame. The matrix push
     * and the translation by the negative camera position let all geometry use world coordinates.
     * The pop at the end pairs with that push, and both early returns happen before it.
     */
    static void renderTrails(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        long now = System.currentTimeMillis();
        float partialTick = client.method_61966().method_60637(false);
        pruneTrails(client, now, partialTick);
        if (trails.isEmpty()) return;

        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) return;

        // The clock wraps every 100 seconds, which keeps the float small enough for smooth scroll
        // offsets and rotation angles.
        float time = (now % 100_000L) / 1000.0F;
        class_4587 matrices = context.matrices();
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        class_638 world = client.field_1687;
        for (TrailEntry trail : trails) {
            long age = now - trail.startTime;
            class_1297 entity = world == null ? null : world.method_8469(trail.entityId);
            class_243 entityPos = entity == null ? trail.points.getFirst() : entity.method_30950(partialTick);
            boolean owned = isOwnedByPlayer(trail);
            // Each trail gets render types whose u offset scrolls over time. The head scrolls
            // forward at 0.9 per second and the ribbon backward at 1.6, both wrapped to one
            // texture width.
            class_1921 headRenderType = class_12249.method_75974(trailTexture, (time * 0.9F) % 1.0F, 0.0F);
            class_1921 ribbonRenderType = class_12249.method_75974(trailTexture, (-time * 1.6F) % 1.0F, 0.0F);

            if (!AnimationUtils.disabled) {
                // headProgress rises from 0 to 1 across the delay. Math.max(1, ...) avoids a
                // division by zero when the delay is 0.
                float headProgress = AnimationUtils.clamp01((float) age / Math.max(1, trail.triggerDelay));
                // The head fades in before the trigger and fades out linearly over 160 ms after
                // it. Example: with a 500 ms delay at age 580, headAlpha is 1 - 80/160 = 0.5.
                if (!trail.triggered || age < trail.triggerDelay + fadeDurationMs - 360) {
                    float headAlpha = trail.triggered ? 1.0F - AnimationUtils.clamp01((age - trail.triggerDelay) / (float) (fadeDurationMs - 360)) : AnimationUtils.easeOutCubic(headProgress);
                    context.commandQueue().method_73483(matrices, headRenderType, (entry, consumer) -> renderHead(entry, consumer, entityPos, time, headProgress, headAlpha, owned));
                }

                // The tail fades in over its first 120 ms, then fades out over 400 ms once the
                // trail has ended.
                float tailAlpha = trail.endedAt == 0L
                        ? AnimationUtils.easeOutCubic(AnimationUtils.clamp01(age / 120.0F))
                        : 1.0F - AnimationUtils.clamp01((now - trail.endedAt) / 400.0F);
                // After triggering, the path is consumed from its start at one point per 50 ms
                int tailIndex = trail.triggered ? Math.min(trail.points.size() - 1, (int) ((age - trail.triggerDelay) / 50L)) : 0;
                // Example: with a 300 ms delay at age 550, the tail starts at index 5. Once
                // tailIndex reaches the last index, renderTail draws only the rings at the end
                // point. Trails owned by the tracked player are drawn at 70% brightness.
                if (tailAlpha > 0.01F) {
                    context.commandQueue().method_73483(matrices, ribbonRenderType, (entry, consumer) -> renderTail(entry, consumer, trail.points, tailIndex, cameraPos, tailAlpha * (owned ? 0.7F : 1.0F), time));
                }
            }

            // The recorded body needs at least two points and is drawn even when animations are
            // disabled.
            if (trail.trailPoints.size() > 1) {
                context.commandQueue().method_73483(matrices, ribbonRenderType, (entry, consumer) -> renderTrailBody(entry, consumer, trail, cameraPos, now, time));
            }
        }

        matrices.method_22909();
    }

    /**
     * Three spiral arms, 120 degrees apart and spinning with time, each rise from 0.05 to 1.8
     * while sweeping 4.4 radians. Their radius narrows from 1.05 to 0.55 and shrinks by up to
     * another 35% as progress nears 1. Brightness follows sin(pi * t0), so each arm is dark at
     * both ends and brightest midway. Arm 1 uses the spark colour, and the owner's view is dimmed
     * to 60%.
     */
    private static void renderHead(class_4587.class_4665 entry, class_4588 consumer, class_243 center, float time, float progress, float alpha, boolean owned) {
        int segments = 26;
        float brightness = alpha * (owned ? 0.6F : 1.0F);
        for (int arm = 0; arm < 3; arm++) {
            double angle = arm * (Math.PI * 2.0) / 3.0 + time * 9.0F;
            for (int step = 0; step < segments; step++) {
                float t0 = (float) step / segments;
                float t1 = (float) (step + 1) / segments;
                double a0 = angle + t0 * 4.4, a1 = angle + t1 * 4.4;
                float r0 = (1.05F - 0.5F * t0) * (1.0F - 0.35F * progress);
                float r1 = (1.05F - 0.5F * t1) * (1.0F - 0.35F * progress);
                float y0 = 0.05F + t0 * 1.75F;
                float y1 = 0.05F + t1 * 1.75F;
                float halfW = 0.1F + 0.1F * (1.0F - t0);
                int color = scaleColor(arm == 1 ? sparkColor : headColor, brightness * (float) Math.sin(Math.PI * t0) * 0.95F);
                emitQuad(entry, consumer,
                        center.method_1031(Math.cos(a0) * r0, y0 - halfW, Math.sin(a0) * r0),
                        center.method_1031(Math.cos(a1) * r1, y1 - halfW, Math.sin(a1) * r1),
                        center.method_1031(Math.cos(a1) * r1, y1 + halfW, Math.sin(a1) * r1),
                        center.method_1031(Math.cos(a0) * r0, y0 + halfW, Math.sin(a0) * r0),
                        t0 * 2, t1 * 2, color);
            }
        }
        // The outer ring shrinks from radius 1.35 to 0.8 as progress goes from 0 to 1.
        float ringRadius = 1.35F - 0.55F * progress;
        renderRing(entry, consumer, center.method_1031(0, 0.04, 0), ringRadius, 0.16F, scaleColor(headColor, brightness * 0.8F), time);
        renderRing(entry, consumer, center.method_1031(0, 0.045, 0), ringRadius * 0.62F, 0.07F, scaleColor(sparkColor, brightness * 0.6F), time);
    }

    /**
     * Each remaining path segment, raised 0.35, is drawn twice: a wide ribbon (half width 0.24)
     * and a thin spark core (0.07). Both brighten toward the end of the path through t1. Indices
     * below zero are clamped to the start.
     */
    private static void renderTail(class_4587.class_4665 entry, class_4588 consumer, List<class_243> points, int startIndex, class_243 cameraPos, float alpha, float time) {
        int lastIndex = points.size() - 1;
        for (int index = Math.max(0, startIndex); index < lastIndex; index++) {
            float t0 = (float) index / lastIndex;
            float t1 = (float) (index + 1) / lastIndex;
            int color = scaleColor(ribbonColor, alpha * (0.35F + 0.45F * t1));
            renderBeam(entry, consumer, points.get(index).method_1031(0, 0.35, 0), points.get(index + 1).method_1031(0, 0.35, 0), cameraPos, 0.24F, t0 * 3, t1 * 3, color);
            renderBeam(entry, consumer, points.get(index).method_1031(0, 0.35, 0), points.get(index + 1).method_1031(0, 0.35, 0), cameraPos, 0.07F, t0 * 5, t1 * 5, scaleColor(sparkColor, alpha * (0.4F + 0.5F * t1)));
        }
        class_243 lastPoint = points.getLast();
        // pulse swings between 0.5 and 1.0, so the outer end ring's radius swings between 0.425
        // and 0.85.
        float pulse = 0.75F + 0.25F * (float) Math.sin(time * 9.0F);
        renderRing(entry, consumer, lastPoint.method_1031(0, 0.05, 0), 0.85F * pulse, 0.1F, scaleColor(headColor, alpha * 0.95F), time);
        renderRing(entry, consumer, lastPoint.method_1031(0, 0.055, 0), 0.45F, 0.05F, scaleColor(sparkColor, alpha * 0.8F), time);
    }

    /**
     * Each segment's alpha comes from its fresher endpoint, fading over 520 ms, or 260 ms when
     * animations are disabled. A segment is skipped once both endpoints have fully faded.
     */
    private static void renderTrailBody(class_4587.class_4665 entry, class_4588 consumer, TrailEntry trail, class_243 cameraPos, long now, float time) {
        int fadeMs = AnimationUtils.disabled ? fadeDurationMs / 2 : fadeDurationMs;
        List<class_243> points = trail.trailPoints;
        for (int index = 0; index < points.size() - 1; index++) {
            float fadeA = 1.0F - AnimationUtils.clamp01((float) (now - trail.trailTimes.get(index)) / fadeMs);
            float fadeB = 1.0F - AnimationUtils.clamp01((float) (now - trail.trailTimes.get(index + 1)) / fadeMs);
            if (fadeA <= 0.0F && fadeB <= 0.0F) continue;

            // Segments close to the camera are faded out
            float nearFactor = AnimationUtils.clamp01((float) (points.get(index).method_1022(cameraPos) - 1.5) / 3.0F);
            // Example: a segment start 3 blocks from the camera gives nearFactor (3 - 1.5) / 3 =
            // 0.5. Below 1.5 blocks the factor is 0, and from 4.5 blocks it is full.
            float alpha = Math.max(fadeA, fadeB) * nearFactor;
            if (alpha <= 0.01F) continue;

            // The v coordinates grow with the index, so the texture runs along the whole recorded
            // path rather than repeating per segment.
            float w0 = index * 0.35F;
            float w1 = (index + 1) * 0.35F;
            // The half width shrinks with alpha, from 0.5 down to 0.08, so the body thins as it
            // fades.
            renderBeam(entry, consumer, points.get(index), points.get(index + 1), cameraPos, 0.42F * alpha + 0.08F, w0, w1, scaleColor(headColor, alpha * 0.9F));
            renderBeam(entry, consumer, points.get(index), points.get(index + 1), cameraPos, 0.16F * alpha + 0.04F, w0 * 1.7F, w1 * 1.7F, scaleColor(sparkColor, alpha));

            // The orbiting strands are skipped when animations are disabled or the segment is
            // shorter than 0.2 blocks (squared 0.04).
            if (AnimationUtils.disabled || points.get(index).method_1025(points.get(index + 1)) < 0.04) continue;

            for (int side = 0; side < 2; side++) {
                class_243 sideStart = getOffsetPoint(points, index, side, time);
                class_243 sideEnd = getOffsetPoint(points, index + 1, side, time);
                // A strand piece longer than about 1.1 blocks (squared 1.2) is skipped, so the
                // strand does not stretch across sharp turns.
                if (sideStart.method_1025(sideEnd) > 1.2) continue;
                renderBeam(entry, consumer, sideStart, sideEnd, cameraPos, 0.04F, w0 * 2.0F, w1 * 2.0F, scaleColor(headColor, alpha * 0.65F));
            }
        }
    }

    /**
     * The tangent comes from the neighbouring points on either side, clamped at the list ends. A
     * fixed x-axis vector stands in when that tangent, or the frame built from it, has near-zero
     * length. The returned point orbits the path point at radius 0.36. The two sides are half a
     * turn apart, and the angle advances 0.9 radians per index and 6 per unit of time.
     */
    private static class_243 getOffsetPoint(List<class_243> points, int index, int side, float time) {
        class_243 point = points.get(index);
        class_243 tangent = points.get(Math.min(points.size() - 1, index + 1)).method_1020(points.get(Math.max(0, index - 1)));
        if (tangent.method_1027() < 1.0E-6) {
            tangent = new class_243(1.0, 0.0, 0.0);
        }
        class_243 forward = tangent.method_1029();
        class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0));
        if (right.method_1027() < 1.0E-6) {
            right = new class_243(1.0, 0.0, 0.0);
        }
        class_243 rightUnit = right.method_1029();
        class_243 up = rightUnit.method_1036(forward).method_1029();
        double angle = index * 0.9 + side * Math.PI + time * 6.0F;
        double radius = 0.36;
        return point.method_1019(rightUnit.method_1021(Math.cos(angle) * radius)).method_1019(up.method_1021(Math.sin(angle) * radius));
    }

    private static void renderBeam(class_4587.class_4665 entry, class_4588 consumer, class_243 a, class_243 b, class_243 camera, float halfWidth, float v0, float v1, int color) {
        // Widen the segment perpendicular to both its direction and the view direction
        class_243 side = b.method_1020(a).method_1036(a.method_1019(b).method_1021(0.5).method_1020(camera));
        // A zero-length segment, or one that lies along the line of sight, gives no usable side
        // vector and is skipped. Otherwise the quad's full width is twice halfWidth.
        if (side.method_1027() < 1.0E-8) return;
        class_243 offset = side.method_1029().method_1021(halfWidth);
        emitQuad(entry, consumer, a.method_1020(offset), b.method_1020(offset), b.method_1019(offset), a.method_1019(offset), v0, v1, color);
    }

    /**
     * The ring is 36 flat quads in the horizontal plane, spanning radius - thickness to radius +
     * thickness and rotating 2 radians per unit of time. The u coordinate runs from 0 to 4 around
     * the ring.
     */
    private static void renderRing(class_4587.class_4665 entry, class_4588 consumer, class_243 center, float radius, float thickness, int color, float time) {
        int segments = 36;
        for (int seg = 0; seg < segments; seg++) {
            double a0 = Math.PI * 2.0 * seg / segments + time * 2.0F;
            double a1 = Math.PI * 2.0 * (seg + 1) / segments + time * 2.0F;
            float inner = radius - thickness, outer = radius + thickness;
            emitQuad(entry, consumer,
                    center.method_1031(Math.cos(a0) * inner, 0.0, Math.sin(a0) * inner),
                    center.method_1031(Math.cos(a1) * inner, 0.0, Math.sin(a1) * inner),
                    center.method_1031(Math.cos(a1) * outer, 0.0, Math.sin(a1) * outer),
                    center.method_1031(Math.cos(a0) * outer, 0.0, Math.sin(a0) * outer),
                    seg / (float) segments * 4.0F, (seg + 1) / (float) segments * 4.0F,
                    color);
        }
    }

    private static int scaleColor(int color, float brightness) {
        // Example: headColor at brightness 0.5 gives channels 128, 91 and 23, which is 0xFF805B17.
        // Brightness outside 0..1 is clamped first, and the alpha byte is always 0xFF.
        float factor = AnimationUtils.clamp01(brightness);
        return 0xFF000000 | Math.round(((color >> 16) & 0xFF) * factor) << 16 | Math.round(((color >> 8) & 0xFF) * factor) << 8 | Math.round((color & 0xFF) * factor);
    }

    // Emits the quad with both windings so it is visible from either side
    private static void emitQuad(class_4587.class_4665 entry, class_4588 consumer, class_243 a, class_243 b, class_243 c, class_243 d, float u0, float u1, int color) {
        // The first four vertices run a, b, c, d, with v = 1 on the a-b edge and v = 0 on the c-d
        // edge. The last four repeat them in reverse order.
        emitVertex(entry, consumer, a, u0, 1.0F, color);
        emitVertex(entry, consumer, b, u1, 1.0F, color);
        emitVertex(entry, consumer, c, u1, 0.0F, color);
        emitVertex(entry, consumer, d, u0, 0.0F, color);
        emitVertex(entry, consumer, d, u0, 0.0F, color);
        emitVertex(entry, consumer, c, u1, 0.0F, color);
        emitVertex(entry, consumer, b, u1, 1.0F, color);
        emitVertex(entry, consumer, a, u0, 1.0F, color);
    }

    private static void emitVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 pos, float u, float v, int color) {
        // Positions are in world space; the camera translation pushed in renderTrails arrives
        // through entry.
        consumer.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350).method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(0x00F000F0).method_60831(entry, 0.0F, 1.0F, 0.0F);
    }

    /**
     * One active effect per entity id. points is the path received in the packet, while
     * trailPoints and trailTimes are recorded in pruneTrails as parallel lists.
     */
    private static final class TrailEntry {
        final int entityId;
        final List<class_243> points = new ArrayList<>();
        /**
         * This is wall-clock milliseconds at load, and every age, delay and fade is measured from
         * it.
         */
        final long startTime;
        final int triggerDelay;
        final boolean charged;
        final List<class_243> trailPoints = new ArrayList<>();
        final List<Long> trailTimes = new ArrayList<>();
        boolean triggered;
        /**
         * An endedAt of 0 means the trail has not ended; pruneTrails sets it once, to the
         * millisecond the trail ended.
         */
        long endedAt;

        TrailEntry(int entityId, long startTime, int triggerDelay, boolean charged) {
            this.entityId = entityId;
            this.startTime = startTime;
            this.triggerDelay = triggerDelay;
            this.charged = charged;
        }
    }
}

/*
 * Turns JSON effect updates into short-lived lightning visuals drawn in the world, plus a
 * flickering glow around the screen edges. applyUpdate parses each payload into one of three
 * shared static collections (beams keyed by effect id, a list of chains and a list of fades) and
 * may stamp lastFlashTime. render runs per frame: it prunes entries by wall-clock age, then queues
 * one draw callback per entry, and these build every shape from camera-facing quads via segments,
 * rings and orbits. renderFlash reads only lastFlashTime and draws on a 2D context, and clear
 * empties the three collections but leaves lastFlashTime untouched.
 */
package gr.renrenix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

final class BeamRenderer {
    /**
     * Lookup table read by position. Entries 0 to 4 and 8 to 10 are payload field names, 5 to 7
     * are the type tags compared in applyUpdate, and 11 and 12 build the texture, so reordering
     * entries changes meaning.
     */
    private static final String[] keys = {StringCipher.decode("", 806933110), StringCipher.decode("", -329524395),
            StringCipher.decode("", 478246464), StringCipher.decode("", -662660795),
            StringCipher.decode("", 1080723771), StringCipher.decode("", 1524796178),
            StringCipher.decode("", -792348685),
            StringCipher.decode("", 1202258356), StringCipher.decode("", 406366762),
            StringCipher.decode("", -1395359284), StringCipher.decode("", -1920978769),
            StringCipher.decode("", -1311037549),
            StringCipher.decode("", -845136914)};
    private static final class_2960 texture = class_2960.method_60655(keys[11], keys[12]);
    /**
     * Lifetime of a chain; render also divides chain age by this to get a 0..1 fade.
     */
    private static final long CHAIN_MS = 280L;
    /**
     * Radius of the faint ground circle drawn 1.5 units below each beam origin.
     */
    private static final double RING_RADIUS = 10.0;
    /**
     * Keyed by effect id, so a second beam update with the same id replaces the earlier beam
     * instead of adding another.
     */
    private static final Map<Integer, Beam> beams = new HashMap<Integer, Beam>();
    private static final List<Chain> chains = new ArrayList<Chain>();
    /**
     * Each entry is {origin, start time as Long}; the casts in render depend on exactly this
     * layout.
     */
    private static final List<Object[]> fades = new ArrayList<Object[]>();
    /**
     * Starts at 0, so renderFlash finds a huge age and draws nothing until a chain hits the
     * tracked player.
     */
    private static long lastFlashTime;

    private BeamRenderer() {
    }

    static void clear() {
        beams.clear();
        chains.clear();
        fades.clear();
    }

    /**
     * Fields 0 to 4 are read for every type, and Gson's get returns null for an absent member, so
     * a payload missing any of them throws before the type is checked. A beam update stores or
     * replaces, a chain update appends, a fade update swaps the beam for a burst at the payload
     * origin, and any other type only removes the beam.
     */
    static void applyUpdate(JsonObject payload) {
        int effectId = payload.get(keys[0]).getAsInt();
        class_243 origin = new class_243(payload.get(keys[1]).getAsDouble(), payload.get(keys[2]).getAsDouble(),
                payload.get(keys[3]).getAsDouble());
        long now = System.currentTimeMillis();
        String type = payload.get(keys[4]).getAsString();
        if (type.equals(keys[5])) {
            // Duration and linger are read only for beam updates and are treated as milliseconds
            // in render.
            beams.put(effectId, new Beam(origin, now, payload.get(keys[8]).getAsInt(),
                    payload.get(keys[9]).getAsInt()));
        } else if (type.equals(keys[6])) {
            // Ids are kept in payload order, including duplicates; render draws arcs between
            // consecutive ids in this order.
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (JsonElement id : payload.getAsJsonArray(keys[10])) {
                ids.add(id.getAsInt());
            }
            chains.add(new Chain(origin, ids, now));
            // flash the screen when the tracked player is part of the chain
            if (ids.contains(TrackedPlayerState.getTrackedPlayerId())) {
                lastFlashTime = now;
            }
        } else if (type.equals(keys[7])) {
            beams.remove(effectId);
            // The burst is placed at the payload origin, not the removed beam's position.
            fades.add(new Object[]{origin, now});
        } else {
            beams.remove(effectId);
        }
    }

    static void render(WorldRenderContext ctx) {
        class_310 minecraft = class_310.method_1551();
        // Returning here also skips pruning, so entries stay stored while no world is loaded.
        if (minecraft.field_1687 == null || beams.isEmpty() && chains.isEmpty() && fades.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // A beam lives for its duration plus linger plus 500 ms; duration 1000 and linger 200 drop
        // it once it is more than 1700 ms old.
        beams.values().removeIf(beam -> now - beam.getStartTime() > beam.getDuration() + beam.getLinger() + 500);
        chains.removeIf(chain -> now - chain.getStartTime() > CHAIN_MS);
        // Fades live 600 ms, matching the divisor used for their age below.
        fades.removeIf(fade -> now - (Long) fade[1] > 600L);
        class_243 camera = ctx.worldState().field_63082.field_63078;
        if (camera == null) {
            return;
        }
        float frameDelta = minecraft.method_61966().method_60637(false);
        class_4587 matrices = ctx.matrices();
        // The stack is offset by the negative camera position so the callbacks can pass absolute
        // world coordinates; the last call in this method undoes it.
        matrices.method_22903();
        matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_1921 renderLayer = class_12249.method_75974(texture, 0.0f, 0.0f);
        for (Beam beam : List.copyOf(beams.values())) {
            // Duration is floored at 1 to avoid dividing by zero; 250 ms into a 1000 ms beam gives
            // 0.25, and past the end it stays at 1.
            float progress = AnimationUtils.clamp01((float) (now - beam.getStartTime()) / (float) Math.max(1, beam.getDuration()));
            ctx.commandQueue().method_73483(matrices, renderLayer,
                    (entry, consumer) -> renderBeaconFrame(beam, progress, now, camera, entry, consumer));
        }
        for (Chain chain : List.copyOf(chains)) {
            // Pruning keeps age in 0..1; the power curve eases the fade, so age 0.5 gives about
            // 0.66 instead of 0.5.
            float age = (float) (now - chain.getStartTime()) / CHAIN_MS;
            float fadeProgress = (float) Math.pow(1.0f - age, 0.6);
            // The chain starts at its origin, then each entity still present at 0.55 of its height
            // above its interpolated position; ids not found are skipped, so the arc jumps
            // straight to the next entity found.
            ArrayList<class_243> points = new ArrayList<class_243>();
            points.add(chain.getOrigin());
            for (int id : chain.getEntityIds()) {
                class_1297 entity = minecraft.field_1687.method_8469(id);
                if (entity == null) continue;
                points.add(entity.method_30950(frameDelta).method_1031(0.0, entity.method_17682() * 0.55, 0.0));
            }
            // Changes every 50 ms, so the jagged arc shape holds steady for that long and then
            // reshuffles.
            long frame = now / 50L;
            ctx.commandQueue().method_73483(matrices, renderLayer,
                    (entry, consumer) -> renderChain(points, fadeProgress, frame, camera, age, entry, consumer));
        }
        for (Object[] fade : List.copyOf(fades)) {
            class_243 origin = (class_243) fade[0];
            float age = (float) (now - (Long) fade[1]) / 600.0f;
            ctx.commandQueue().method_73483(matrices, renderLayer,
                    (entry, consumer) -> renderBurst(origin, age, camera, entry, consumer));
        }
        matrices.method_22909();
    }

    private static void renderBeaconFrame(Beam beam, float progress, long now, class_243 camera,
                                           class_4587.class_4665 entry, class_4588 buf) {
        renderBeacon(entry, buf, beam, progress, now, camera);
    }

    /**
     * Draws one arc per consecutive pair of points and a halo at every point after the origin;
     * with only the origin left, nothing is drawn. Seeding with frameSeed * 31 + i gives each link
     * its own shape that stays stable within one 50 ms window.
     */
    private static void renderChain(ArrayList<class_243> points, float fadeProgress, long frameSeed,
                                     class_243 camera, float age,
                                     class_4587.class_4665 entry, class_4588 buf) {
        for (int i = 1; i < points.size(); ++i) {
            renderArc(entry, buf, points.get(i - 1), points.get(i), fadeProgress, new Random(frameSeed * 31L + (long) i), camera, true);
            renderHalo(entry, buf, points.get(i), fadeProgress, age, camera);
        }
    }

    /**
     * Ten short rays of length 0.25 move outward from 0 to 1.5 units as progress goes 0 to 1 while
     * alpha falls to 0. The y part of each direction is never negative, so rays point sideways or
     * upward.
     */
    private static void renderBurst(class_243 origin, float progress, class_243 camera,
                                     class_4587.class_4665 entry, class_4588 buf) {
        // fixed seed so the burst rays keep the same directions every frame
        Random rng = new Random(7L);
        for (int i = 0; i < 10; ++i) {
            class_243 dir = new class_243(rng.nextDouble() - 0.5, rng.nextDouble() * 0.6, rng.nextDouble() - 0.5).method_1029();
            double dist = (double) progress * 1.5;
            renderSegment(entry, buf, origin.method_1019(dir.method_1021(dist)), origin.method_1019(dir.method_1021(dist + 0.25)),
                    0.03, 1.0f - progress, 10479871, camera);
        }
        renderHalo(entry, buf, origin, 1.0f - progress, progress, camera);
    }

    /**
     * Layers three tilted orbits, a pulsing inner ring, a wider faint ring, random arcs and a slow
     * ground circle around the beam origin, with brightness and speed rising as progress charges.
     */
    private static void renderBeacon(class_4587.class_4665 entry, class_4588 buf, Beam beam, float progress,
                                      long now, class_243 camera) {
        class_243 origin = beam.getStart();
        // Quadratic ramp from 0.4 at progress 0 to 3.0 at progress 1.
        double orbitSpeed = 0.4 + 2.6 * (double) progress * (double) progress;
        for (int i = 0; i < 3; ++i) {
            double radius = 0.42 + (double) i * 0.07;
            double tilt = 0.5 + (double) i * 0.45;
            // Odd-numbered orbits spin the other way at 1.3 times the speed, and adding i offsets
            // each orbit's starting angle.
            double phase = (double) now / 1000.0 * orbitSpeed * (i % 2 == 0 ? 1.0 : -1.3) + (double) i;
            int color = i == 1 ? 16777215 : 8378623;
            // At full progress the first orbit reaches 0.8 alpha and the other two 0.56.
            float alpha = (0.35f + 0.45f * progress) * (i == 0 ? 1.0f : 0.7f);
            renderOrbit(entry, buf, origin, radius, tilt, phase, 0.018, alpha, color, camera);
        }
        // Radius swings between 0.29 and 0.35, one cycle roughly every 565 ms.
        double pulse = 0.32 + 0.03 * Math.sin((double) now / 90.0);
        renderRing(entry, buf, origin, pulse, 0.45f + 0.35f * progress, 13629183, camera);
        renderRing(entry, buf, origin, 0.7, 0.16f + 0.12f * progress, 4897023, camera);
        // The seed changes every 70 ms, and the origin's hash makes beams at different places
        // jitter differently.
        Random rng = new Random(now / 70L + origin.hashCode());
        // Two arcs while charging, four once progress reaches 1.
        int arcs = progress < 1.0f ? 2 : 4;
        for (int i = 0; i < arcs; ++i) {
            class_243 base = origin.method_1019(randomDirection(rng).method_1021(0.25));
            class_243 tip = origin.method_1019(randomDirection(rng).method_1021(0.55 + rng.nextDouble() * 0.35));
            // core is false, so these arcs get no sparks; the shared rng keeps advancing across
            // loop passes, so each arc differs.
            renderArc(entry, buf, base, tip, 0.7f * progress, rng, camera, false);
        }
        // Oscillates between 0.04 and 0.16 and is then scaled by progress, so the circle is
        // invisible at progress 0.
        float groundAlpha = 0.1f + 0.06f * (float) Math.sin((double) now / 400.0);
        // Tilt 0 keeps both basis vectors horizontal, so this draws a flat circle that turns
        // slowly with time.
        renderOrbit(entry, buf, origin.method_1031(0.0, -1.5, 0.0), RING_RADIUS, 0.0,
                (double) now / 6000.0, 0.035, groundAlpha * progress, 8378623, camera);
    }

    /**
     * Uses three draws from rng, so call order decides which values later callers get.
     */
    private static class_243 randomDirection(Random rng) {
        return new class_243(rng.nextDouble() - 0.5, rng.nextDouble() - 0.5, rng.nextDouble() - 0.5).method_1029();
    }

    /**
     * Traces a circle in the plane spanned by u, a horizontal direction at angle phase, and v,
     * which leans up from horizontal by tilt.
     */
    private static void renderOrbit(class_4587.class_4665 entry, class_4588 buf, class_243 center,
                                     double radius, double tilt, double phase, double halfWidth,
                                     float alpha, int color, class_243 camera) {
        // With 40 segments indices 0, 8, 16, 24 and 32 are skipped, giving five gaps; with 20 only
        // 0, 8 and 16 are skipped.
        int segments = AnimationUtils.disabled ? 20 : 40;
        class_243 u = new class_243(Math.cos(phase), 0.0, Math.sin(phase));
        class_243 v = new class_243(-Math.sin(phase) * Math.cos(tilt), Math.sin(tilt), Math.cos(phase) * Math.cos(tilt));
        for (int i = 0; i < segments; ++i) {
            // every eighth segment is left out to give the orbit gaps
            if (i % 8 == 0) continue;
            double a0 = Math.PI * 2 * (double) i / (double) segments;
            double a1 = Math.PI * 2 * (double) (i + 1) / (double) segments;
            class_243 p1 = center.method_1019(u.method_1021(Math.cos(a0) * radius)).method_1019(v.method_1021(Math.sin(a0) * radius));
            class_243 p2 = center.method_1019(u.method_1021(Math.cos(a1) * radius)).method_1019(v.method_1021(Math.sin(a1) * radius));
            renderSegment(entry, buf, p1, p2, halfWidth, alpha, color, camera);
        }
    }

    /**
     * Builds a jagged line from start to end from short segments, each drawn three times with
     * shrinking width and rising alpha for a glow around a white core. Jitter uses a side vector
     * and an up vector perpendicular to the chord, so the offsets never push points along it.
     */
    private static void renderArc(class_4587.class_4665 entry, class_4588 buf, class_243 start,
                                   class_243 end, float alpha, Random rng, class_243 camera,
                                   boolean core) {
        class_243 chord = end.method_1020(start);
        double length = chord.method_1033();
        if (length < 0.05) {
            return;
        }
        // About one step per 0.35 units with a floor of four; a 3-unit chord gives 8 steps.
        int steps = Math.max(4, (int) (length / 0.35));
        class_243 side = chord.method_1036(new class_243(0.0, 1.0, 0.0));
        // A vertical chord has no usable side vector from world up, so a fixed x axis is used
        // instead.
        if (side.method_1027() < 1.0E-6) {
            side = new class_243(1.0, 0.0, 0.0);
        } else {
            side = side.method_1029();
        }
        class_243 up = side.method_1036(chord).method_1029();
        // Capped at 0.45, so a 3-unit chord sways up to 0.27 while long chords stop growing
        // wilder.
        double sway = Math.min(0.45, length * 0.09);
        class_243 prev = start;
        for (int i = 1; i <= steps; ++i) {
            double t = (double) i / (double) steps;
            // jitter is strongest in the middle and zero at both ends
            double bend = Math.sin(Math.PI * t);
            // The last point snaps exactly to end and consumes no random values, so chained arcs
            // meet without a gap.
            class_243 point = i == steps ? end : start.method_1019(chord.method_1021(t))
                    .method_1019(side.method_1021((rng.nextDouble() - 0.5) * 2.0 * sway * bend))
                    .method_1019(up.method_1021((rng.nextDouble() - 0.5) * 2.0 * sway * bend));
            renderSegment(entry, buf, prev, point, 0.11, 0.35f * alpha, 4172287, camera);
            renderSegment(entry, buf, prev, point, 0.045, 0.8f * alpha, 10479871, camera);
            renderSegment(entry, buf, prev, point, 0.016, 1.0f * alpha, 16777215, camera);
            // Sparks go on steps 1, 4, 7 and so on but stop before the last two; with 8 steps only
            // steps 1 and 4 get one.
            if (core && i % 3 == 1 && i < steps - 1) {
                class_243 spark = point.method_1019(side.method_1021((rng.nextDouble() - 0.5) * 1.2))
                        .method_1019(up.method_1021((rng.nextDouble() - 0.5) * 1.2))
                        .method_1019(chord.method_1021(0.08));
                renderSegment(entry, buf, point, spark, 0.03, 0.55f * alpha, 10479871, camera);
                renderSegment(entry, buf, point, spark, 0.01, 0.8f * alpha, 16777215, camera);
            }
            prev = point;
        }
    }

    /**
     * A white inner ring growing from radius 0.3 to 0.6 and a wider blue ring growing from 0.7 to
     * 1.2 as progress rises.
     */
    private static void renderHalo(class_4587.class_4665 entry, class_4588 buf, class_243 center,
                                    float alpha, float progress, class_243 camera) {
        renderRing(entry, buf, center, 0.3 + 0.3 * (double) progress, alpha * 0.9f, 16777215, camera);
        renderRing(entry, buf, center, 0.7 + 0.5 * (double) progress, alpha * 0.4f, 6276351, camera);
    }

    /**
     * Builds a disc facing the camera from 20 wedges; each wedge is sent as four vertices with the
     * center repeated, so the quad collapses into a triangle. Unlike renderQuad, it is emitted in
     * one winding only.
     */
    private static void renderRing(class_4587.class_4665 entry, class_4588 buf, class_243 center,
                                    double radius, float alpha, int color, class_243 camera) {
        class_243 toCamera = camera.method_1020(center).method_1029();
        class_243 right = toCamera.method_1036(new class_243(0.0, 1.0, 0.0));
        // When the camera is straight above or below the center, the side vector from world up
        // vanishes, so a fixed x axis is used.
        if (right.method_1027() < 1.0E-6) {
            right = new class_243(1.0, 0.0, 0.0);
        } else {
            right = right.method_1029();
        }
        class_243 up = right.method_1036(toCamera).method_1029();
        int segments = 20;
        // opaque center fading out to a fully transparent rim
        int innerColor = Math.round(AnimationUtils.clamp01(alpha) * 255.0f) << 24 | color;
        int outerColor = color;
        for (int i = 0; i < segments; ++i) {
            double a0 = Math.PI * 2 * (double) i / (double) segments;
            double a1 = Math.PI * 2 * (double) (i + 1) / (double) segments;
            class_243 p1 = center.method_1019(right.method_1021(Math.cos(a0) * radius)).method_1019(up.method_1021(Math.sin(a0) * radius));
            class_243 p2 = center.method_1019(right.method_1021(Math.cos(a1) * radius)).method_1019(up.method_1021(Math.sin(a1) * radius));
            buf.method_56824(entry, (float) center.field_1352, (float) center.field_1351, (float) center.field_1350)
                    .method_39415(innerColor).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0.0f, 1.0f, 0.0f);
            buf.method_56824(entry, (float) p1.field_1352, (float) p1.field_1351, (float) p1.field_1350)
                    .method_39415(outerColor).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0.0f, 1.0f, 0.0f);
            buf.method_56824(entry, (float) p2.field_1352, (float) p2.field_1351, (float) p2.field_1350)
                    .method_39415(outerColor).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0.0f, 1.0f, 0.0f);
            buf.method_56824(entry, (float) center.field_1352, (float) center.field_1351, (float) center.field_1350)
                    .method_39415(innerColor).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0.0f, 1.0f, 0.0f);
        }
    }

    /**
     * Draws a camera-facing square of half-size size centered on corner, using the same fallback
     * as renderRing when looking straight up or down.
     */
    private static void renderCorner(class_4587.class_4665 entry, class_4588 buf, class_243 corner,
                                      double size, float alpha, int color, class_243 camera) {
        class_243 toCamera = camera.method_1020(corner).method_1029();
        class_243 right = toCamera.method_1036(new class_243(0.0, 1.0, 0.0));
        if (right.method_1027() < 1.0E-6) {
            right = new class_243(size, 0.0, 0.0);
        } else {
            right = right.method_1029().method_1021(size);
        }
        class_243 up = right.method_1036(toCamera).method_1029().method_1021(size);
        renderQuad(entry, buf, corner.method_1020(right).method_1020(up), corner.method_1019(right).method_1020(up),
                corner.method_1019(right).method_1019(up), corner.method_1020(right).method_1019(up), color, alpha);
    }

    /**
     * Turns the line from a to b into a flat strip 2 * halfWidth wide; when the segment has no
     * length or points straight at the camera, it widens along x instead.
     */
    private static void renderSegment(class_4587.class_4665 entry, class_4588 buf, class_243 a,
                                       class_243 b, double halfWidth, float alpha, int color,
                                       class_243 camera) {
        // widen the segment perpendicular to both its direction and the view direction
        class_243 perpendicular = b.method_1020(a).method_1036(a.method_1020(camera));
        class_243 side = perpendicular.method_1027() < 1.0E-9 ? new class_243(halfWidth, 0.0, 0.0) : perpendicular.method_1029().method_1021(halfWidth);
        renderQuad(entry, buf, a.method_1020(side), b.method_1020(side), b.method_1019(side), a.method_1019(side), color, alpha);
    }

    private static void renderQuad(class_4587.class_4665 entry, class_4588 buf, class_243 p1,
                                    class_243 p2, class_243 p3, class_243 p4, int color, float alpha) {
        // Alpha is clamped to 0..1 before packing, so a negative fade such as 1 - progress past 1
        // cannot spill into the color bits.
        int argb = Math.round(AnimationUtils.clamp01(alpha) * 255.0f) << 24 | color;
        // emitted in both windings so the quad is visible from either side
        addVertex(entry, buf, p1, 0.0f, 0.0f, argb);
        addVertex(entry, buf, p2, 1.0f, 0.0f, argb);
        addVertex(entry, buf, p3, 1.0f, 1.0f, argb);
        addVertex(entry, buf, p4, 0.0f, 1.0f, argb);
        addVertex(entry, buf, p4, 0.0f, 1.0f, argb);
        addVertex(entry, buf, p3, 1.0f, 1.0f, argb);
        addVertex(entry, buf, p2, 1.0f, 0.0f, argb);
        addVertex(entry, buf, p1, 0.0f, 0.0f, argb);
    }

    /**
     * Every vertex gets the same overlay, light value and upward normal, so the effects ignore
     * world lighting.
     */
    private static void addVertex(class_4587.class_4665 entry, class_4588 buf, class_243 pos,
                                   float u, float v, int color) {
        buf.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0.0f, 1.0f, 0.0f);
    }

    /**
     * For 350 ms after a chain hits the tracked player, draws one-pixel bands inward from all four
     * screen edges. The band count is max(10, height / 7), so a 480-pixel-high screen gets 68.
     */
    static void renderFlash(class_332 context) {
        long ago = System.currentTimeMillis() - lastFlashTime;
        if (ago > 350L) {
            return;
        }
        float fade = 1.0f - (float) ago / 350.0f;
        int width = context.method_51421();
        int height = context.method_51443();
        int bands = Math.max(10, height / 7);
        int rgb = 0x5fc4ff;
        // Flips every 40 ms, so the glow flickers between a base of 150 and 90.
        boolean high = (ago / 40L % 2L) == 0L;
        for (int i = 0; i < bands; ++i) {
            // Alpha falls linearly inward and over time; at ago 0 on a high phase the outer band
            // gets 150 and the band halfway in gets 75.
            int alpha = Math.round((high ? 150 : 90) * fade * (1.0f - (float) i / (float) bands));
            int c = alpha << 24 | rgb;
            context.method_25294(0, i, width, i + 1, c);
            context.method_25294(0, height - i - 1, width, height - i, c);
            context.method_25294(i, 0, i + 1, height, c);
            context.method_25294(width - i - 1, 0, width - i, height, c);
        }
    }

    /**
     * Start position and timing of one beam, in milliseconds; render removes it after duration
     * plus linger plus 500.
     */
    private record Beam(class_243 start, long startTime, int duration, int linger) {
        public class_243 getStart() {
            return start;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getDuration() {
            return duration;
        }

        public int getLinger() {
            return linger;
        }
    }

    /**
     * Holds the id list built in applyUpdate as is; render resolves the ids to entities on every
     * frame.
     */
    private record Chain(class_243 origin, List<Integer> entityIds, long startTime) {
        public class_243 getOrigin() {
            return origin;
        }

        public List<Integer> getEntityIds() {
            return entityIds;
        }

        public long getStartTime() {
            return startTime;
        }
    }
}

/*
 * Plays three kinds of short-lived world effects from JSON effect packets: entity links, falling
 * pillars and ground bursts, plus a camera shake. handleEffectPacket turns each packet into a
 * timestamped record in one of three static lists. It may also play a sound, and a burst near the
 * player sets the shake state that getShakeOffset reads. renderEffects, given a world render
 * context, prunes expired records, then queues one draw command per live record on a shared
 * textured layer. Each command runs a render*Effect method that builds its shape from flat strips.
 * All timing uses System.currentTimeMillis, so animation progress comes from wall-clock age.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class EffectRenderer {
    private static final class_2960 RING_TEXTURE;
    private static final class_3414 RING_SOUND;
    private static final int CYAN_COLOR = 8378623;
    private static final int WHITE_COLOR = 16055551;
    private static final int RED_COLOR = 16734794;
    private static final double FADE_FACTOR = 0.28;
    private static final int FLASH_DURATION_MS = 220;
    private static final int BURST_DURATION_MS = 520;
    private static final int SHAKE_DURATION_MS = 450;
    /**
     * The three effect lists are shared: handleEffectPacket adds to them, and renderEffects prunes
     * and draws them. Records are never changed in place, only added and removed.
     */
    private static final List<EntityLink> entityLinks;
    private static final List<Pillar> pillars;
    private static final List<Burst> bursts;
    /**
     * Shake state is set by a nearby burst and read by getShakeOffset. Until a burst arrives,
     * shakeStrength is 0, so no shake is returned.
     */
    private static long lastShakeTime;
    private static float shakeStrength;
    /**
     * Packet keys and resource path parts, built once when the class loads. Indices 0 to 13 are
     * read as JSON field names in handleEffectPacket, and 14 to 16 feed the texture and sound
     * identifiers in the static block.
     */
    private static final String[] encodedStrings = {StringDecoder.decode("", -1633191844), StringDecoder.decode("", -697340349), StringDecoder.decode("", 980614418), StringDecoder.decode("", 272800621), StringDecoder.decode("", -1887763236), StringDecoder.decode("", -1919552882), StringDecoder.decode("", -1506105406), StringDecoder.decode("", -13428309), StringDecoder.decode("", -174054603), StringDecoder.decode("", 801028025), StringDecoder.decode("", -349883026), StringDecoder.decode("", 441373005), StringDecoder.decode("", 1579185357), StringDecoder.decode("", -755037658), StringDecoder.decode("", 676966746), StringDecoder.decode("", 1054127899), StringDecoder.decode("", 1690498608)};

    private EffectRenderer() {
    }

    /**
     * Dispatches on the packet's type field: the first type adds an entity link, the second a
     * pillar with a sound, and the third a burst that can start a shake. Any other type is
     * ignored. Durations are clamped before storing, so a link lasts 500 to 10000 ms and a pillar
     * 100 to 3000 ms before its fade.
     */
    static void handleEffectPacket(JsonObject data) {
        long now = System.currentTimeMillis();
        class_638 world = class_310.method_1551().field_1687;
        String type = data.get(encodedStrings[0]).getAsString();
        if (type.equals(encodedStrings[1])) {
            // Argument order follows the record: the key at index 4 is the source entity id and
            // index 5 the target.
            entityLinks.add(new EntityLink(data.get(encodedStrings[4]).getAsInt(), data.get(encodedStrings[5]).getAsInt(), now, now + Math.clamp(data.get(encodedStrings[6]).getAsInt(), 500, 10000)));
        } else if (type.equals(encodedStrings[2])) {
            // Keys 7 and 8 are the x and z of the beam center, 9 is the height where the beam's
            // lower end starts falling, and 10 the floor it stops at.
            Pillar pillar = new Pillar(data.get(encodedStrings[7]).getAsDouble(), data.get(encodedStrings[8]).getAsDouble(), data.get(encodedStrings[9]).getAsDouble(), data.get(encodedStrings[10]).getAsDouble(), now, now + Math.clamp(data.get(encodedStrings[11]).getAsInt(), 100, 3000));
            pillars.add(pillar);
            if (world != null) {
                // The sound plays two blocks above the floor the beam lands on and is skipped when
                // no world is loaded; the pillar is stored either way.
                world.method_8486(pillar.centerX, pillar.baseY + 2.0, pillar.centerZ, RING_SOUND, class_3419.field_15248, 2.5f, 1.0f, false);
            }
        } else if (type.equals(encodedStrings[3])) {
            // Reuses keys 7 and 8 for x and z, with key 12 as the height; the constructor takes
            // them in x, y, z order.
            class_243 position = new class_243(data.get(encodedStrings[7]).getAsDouble(), data.get(encodedStrings[12]).getAsDouble(), data.get(encodedStrings[8]).getAsDouble());
            bursts.add(new Burst(position, now, data.get(encodedStrings[13]).getAsBoolean()));
            class_746 player = class_310.method_1551().field_1724;
            if (player != null) {
                double distance = player.method_73189().method_1022(position);
                // Only bursts within 14 blocks shake the camera, and strength falls linearly with
                // distance: a burst 7 blocks away gives 1 - 7/14 = 0.5. A new burst overwrites any
                // shake in progress rather than adding to it.
                if (distance < 14.0) {
                    lastShakeTime = now;
                    shakeStrength = (float) (1.0 - distance / 14.0);
                }
            }
        }
    }

    /**
     * Returns a two-value offset, or null when the last shake is over 450 ms old, has no strength,
     * or animations are disabled. Falloff is squared, so the shake dies quickly: strength 0.5 at
     * 225 ms gives falloff 0.25 and intensity 0.0625, so the values swing within ±0.1375 and
     * ±0.175. Different sine and cosine rates keep the two values out of step.
     */
    public static float[] getShakeOffset() {
        long elapsed = System.currentTimeMillis() - lastShakeTime;
        if (elapsed > SHAKE_DURATION_MS || shakeStrength <= 0.0f || AnimationUtils.disabled) {
            return null;
        }
        float falloff = shakeStrength * (1.0f - (float) elapsed / SHAKE_DURATION_MS);
        float intensity = falloff * falloff;
        double time = (double) elapsed / 1000.0;
        return new float[]{(float) (Math.sin(time * 61.0) * 2.2 * (double) intensity), (float) (Math.cos(time * 47.0) * 2.8 * (double) intensity)};
    }

    static void renderEffects(WorldRenderContext context) {
        // Skips all setup when no effect is live.
        if (entityLinks.isEmpty() && pillars.isEmpty() && bursts.isEmpty()) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        long now = System.currentTimeMillis();
        // Pruning runs before the world check, so stale records are dropped even while no world is
        // loaded.
        entityLinks.removeIf(link -> isLinkExpired(now, link));
        pillars.removeIf(pillar -> isPillarExpired(now, pillar));
        bursts.removeIf(burst -> isBurstExpired(now, burst));
        if (world == null) {
            return;
        }
        float partialTick = client.method_61966().method_60637(false);
        class_243 camera = context.worldState().field_63082.field_63078;
        if (camera == null) {
            return;
        }
        // Pushed once and popped at the end. Translating by the negated camera position lets every
        // effect build its geometry in world coordinates.
        class_4587 matrices = context.matrices();
        matrices.method_22903();
        matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_1921 layer = class_12249.method_75974(RING_TEXTURE, 0.0F, 0.0F);

        // Iterates a snapshot rather than the live list. A target not found in the world is
        // skipped for this frame but kept until it expires; a missing source only drops the flash.
        for (EntityLink link : List.copyOf(entityLinks)) {
            class_1297 target = world.method_8469(link.targetId);
            class_1297 source = world.method_8469(link.sourceId);
            if (target == null) continue;

            class_243 worldPos = target.method_30950(partialTick);
            // The anchor sits 0.55 above the top of the target and uses the interpolated position,
            // so it moves smoothly between ticks.
            class_243 toPos = worldPos.method_1031(0, target.method_17682() + 0.55, 0);

            class_243 fromPos = source == null ? null
                    : source.method_30950(partialTick).method_1031(0, source.method_17682() * 0.75, 0);

            // The lambda captures the positions and the now value computed here, so the queued
            // command draws this frame's state whenever it runs.
            context.commandQueue().method_73483(matrices, layer, (entry, consumer) ->
                    queueLinkEffect(link, fromPos, toPos, worldPos, camera, now, entry, consumer));
        }

        for (Pillar pillar : List.copyOf(pillars)) {
            context.commandQueue().method_73483(matrices, layer, (entry, consumer) ->
                    queuePillarEffect(pillar, camera, now, entry, consumer));
        }

        for (Burst burst : List.copyOf(bursts)) {
            // Uses the same now as the pruning step, so surviving bursts have a progress between 0
            // and 1.
            float progress = (float) (now - burst.startTime) / (float) BURST_DURATION_MS;
            context.commandQueue().method_73483(matrices, layer, (entry, consumer) ->
                    queueBurstEffect(burst, progress, entry, consumer));
        }

        matrices.method_22909();
    }

    /**
     * Draws up to four layers keyed on the link's age. The first is a streak from source to target
     * during the first 220 ms. Then a spinning orbit over the target from 154 ms on, and a ring
     * around it that shrinks with the remaining time. In the last second comes a red ground circle
     * with a tall beam.
     */
    private static void renderLinkEffect(class_4587.class_4665 entry, class_4588 consumer, EntityLink link, class_243 fromPos, class_243 toPos, class_243 worldPos, class_243 cameraPos, long now) {
        long elapsed = now - link.startTime;
        float lifetime = link.endTime - link.startTime;

        // flash
        if (fromPos != null && elapsed < FLASH_DURATION_MS) {
            float progress = AnimationUtils.easeOutCubic((float) elapsed / (float) FLASH_DURATION_MS);
            class_243 tip = fromPos.method_1019(toPos.method_1020(fromPos).method_1021(progress));
            // The tail trails the tip by 0.35 of the path and is clamped at the source. Early on
            // the streak grows out of the source, then slides toward the target.
            class_243 tail = fromPos.method_1019(toPos.method_1020(fromPos).method_1021(Math.max(0.0f, progress - 0.35f)));
            renderGradientRibbon(entry, consumer, tail, tip, cameraPos, 0.09, scaleColor(WHITE_COLOR, 1.0f), scaleColor(CYAN_COLOR, 0.2f));
        }

        // Spawn waits 154 ms, then runs over 200 ms. While its eased value is not positive nothing
        // below is drawn, so the flash runs alone at first.
        float spawnProgress = AnimationUtils.clamp01((float) (elapsed - 154) / 200.0f);
        float spawnEase = AnimationUtils.easeOutBack(spawnProgress);
        if (spawnEase <= 0.0f) {
            return;
        }

        float fade = AnimationUtils.clamp01(1.0f - (float) elapsed / lifetime);
        double orbitPhase = (double) elapsed / 1000.0 * 2.4;

        float orbitRadius = 0.32f * spawnEase;
        int orbitColorCyan = scaleColor(CYAN_COLOR, 0.85f);
        int orbitColorWhite = scaleColor(WHITE_COLOR, 0.9f);

        // Draws two squares of four segments each. The first turns at 2.4 radians per second; the
        // second turns the other way 1.4 times as fast and is offset by 45 degrees.
        for (int ring = 0; ring < 2; ring++) {
            double angleOffset = orbitPhase * (ring == 0 ? 1.0 : -1.4) + (double) ring * Math.PI / 4.0;
            for (int i = 0; i < 4; i++) {
                double angle = angleOffset + (double) i * Math.PI / 2.0;
                double nextAngle = angleOffset + (double) (i + 1) * Math.PI / 2.0;
                double radius = (double) orbitRadius;
                class_243 a = toPos.method_1031(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                class_243 b = toPos.method_1031(Math.cos(nextAngle) * radius, 0.0, Math.sin(nextAngle) * radius);
                renderLineSegment(entry, consumer, a, b, 0.03, ring == 0 ? orbitColorCyan : orbitColorWhite);
            }
        }

        // ring that shrinks as the link runs out, starting from the top
        int steps = 32;
        // Draws only the first 32 * fade segments, starting from the top of the circle. At half
        // the lifetime fade is 0.5, so 16 segments form a half ring; at fade 0 the loop draws
        // nothing.
        for (int step = 0; step < steps && !((double) step >= (double) steps * (double) fade); ++step) {
            double angle = -Math.PI / 2.0 + (Math.PI * 2) * step / steps;
            double nextAngle = -Math.PI / 2.0 + (Math.PI * 2) * (step + 1) / steps;
            double ringRadius = orbitRadius * 1.45f;
            class_243 from = toPos.method_1031(Math.cos(angle) * ringRadius, 0.0, Math.sin(angle) * ringRadius);
            class_243 to = toPos.method_1031(Math.cos(nextAngle) * ringRadius, 0.0, Math.sin(nextAngle) * ringRadius);
            renderLineSegment(entry, consumer, from, to, 0.035, orbitColorWhite);
        }

        // final pulse
        float pulse = AnimationUtils.clamp01((float) (elapsed - (long) (lifetime - 1000.0f)) / 1000.0f);
        if (pulse > 0.0f) {
            float pulseWave = 0.6f + 0.4f * (float) Math.sin((double) elapsed / 1000.0 * (double) (8.0f + 14.0f * pulse));
            float pulseRadius = 2.0f + 1.4f * (1.0f - pulse);
            class_243 center = worldPos.method_1031(0, 0.05, 0);
            int color = scaleColor(RED_COLOR, pulse * pulseWave);

            for (int i = 0; i < 40; i++) {
                double a = (Math.PI * 2) * (double) i / 40;
                double b = (Math.PI * 2) * (double) (i + 1) / 40;
                class_243 p1 = center.method_1031(Math.cos(a) * pulseRadius, 0, Math.sin(a) * pulseRadius);
                class_243 p2 = center.method_1031(Math.cos(b) * pulseRadius, 0, Math.sin(b) * pulseRadius);
                renderLineSegment(entry, consumer, p1, p2, 0.09, color);
            }

            // The beam runs from 22 blocks above the target down to its feet, and widens from 0.12
            // to 0.37 as the pulse reaches 1.
            class_243 lineTop = worldPos.method_1031(0, 22, 0);
            class_243 lineBottom = worldPos.method_1031(0, 0.1, 0);
            renderGradientRibbon(entry, consumer, lineTop, lineBottom, cameraPos, 0.12 + 0.25 * (double) pulse, scaleColor(CYAN_COLOR, 0.15f * pulse), scaleColor(WHITE_COLOR, 0.55f * pulse * pulseWave));
        }
    }

    /**
     * Draws a beam whose lower end falls from topY toward baseY with constant acceleration. Ticks
     * are 50 ms and the drop is 0.14 * ticks², so after 500 ms (10 ticks) it has fallen 14 blocks.
     * The top stays at most 9 blocks above the bottom, so the beam reads as a falling streak.
     * After endTime it fades linearly over 300 ms, the same grace isPillarExpired allows.
     */
    private static void renderPillarEffect(class_4587.class_4665 entry, class_4588 consumer, Pillar pillar, class_243 cameraPos, long now) {
        double ticks = (double) (now - pillar.startTime) / 50.0;
        double liftDistance = ticks * (ticks * 0.14);
        double bottomY = Math.max(pillar.baseY, pillar.topY - liftDistance);
        float fade = now <= pillar.endTime ? 1.0f : AnimationUtils.clamp01(1.0f - (float) (now - pillar.endTime) / 300.0f);

        class_243 bottom = new class_243(pillar.centerX, bottomY, pillar.centerZ);
        class_243 top = new class_243(pillar.centerX, Math.min(pillar.topY + 2.0, bottomY + 9.0), pillar.centerZ);

        // A wide dim ribbon is drawn first, then a narrow bright core over it; both fade by the
        // same factor.
        renderGradientRibbon(entry, consumer, top, bottom, cameraPos, 0.55, scaleColor(CYAN_COLOR, 0.05f * fade), scaleColor(WHITE_COLOR, 0.75f * fade));
        renderGradientRibbon(entry, consumer, top, bottom, cameraPos, 0.2, scaleColor(WHITE_COLOR, 0.1f * fade), scaleColor(WHITE_COLOR, fade));
    }

    /**
     * Two flat rings expand with an ease-out while their thickness and brightness shrink with the
     * time left. The outer ring grows from 0.5 to 5.5 blocks and the inner from 0.3 to 3.5, and
     * thickness never drops below 0.03. Inverted bursts use brightness 0.5 instead of 0.9.
     */
    private static void renderBurstEffect(class_4587.class_4665 entry, class_4588 consumer, Burst burst, float progress) {
        float ease = AnimationUtils.easeOutCubic(progress);
        float remaining = 1.0f - progress;
        class_243 center = burst.position.method_1031(0, 0.08, 0);

        for (int ring = 0; ring < 2; ring++) {
            float radius = ring == 0 ? 0.5f + 5.0f * ease : 0.3f + 3.2f * ease;
            float thickness = ring == 0 ? 0.35f * remaining : 0.2f * remaining;
            thickness += 0.03f;
            int color = scaleColor(ring == 0 ? CYAN_COLOR : WHITE_COLOR, remaining * (burst.inverted ? 0.5f : 0.9f));

            for (int i = 0; i < 48; i++) {
                double a = (Math.PI * 2) * (double) i / 48;
                double b = (Math.PI * 2) * (double) (i + 1) / 48;
                class_243 p1 = center.method_1031(Math.cos(a) * radius, 0, Math.sin(a) * radius);
                class_243 p2 = center.method_1031(Math.cos(b) * radius, 0, Math.sin(b) * radius);
                renderLineSegment(entry, consumer, p1, p2, thickness, color);
            }
        }

        class_243 top = center.method_1031(0, 4.0f * remaining, 0);
        // The point passed in place of the camera sits one block along x from the center and does
        // not depend on the viewer. This ribbon therefore keeps the same orientation from every
        // view.
        renderGradientRibbon(entry, consumer, center, top, center.method_1031(1, 0, 0), 0.6 * remaining, scaleColor(WHITE_COLOR, remaining), scaleColor(CYAN_COLOR, 0.0f));
    }

    /**
     * Builds a strip of the given thickness centered on the segment. Its width is perpendicular to
     * the segment in the horizontal plane, so the strip lies flat, with one color on all four
     * corners.
     */
    private static void renderLineSegment(class_4587.class_4665 entry, class_4588 consumer, class_243 start, class_243 end, double thickness, int color) {
        class_243 direction = end.method_1020(start);
        class_243 side = new class_243(-direction.field_1350, 0, direction.field_1352).method_1029().method_1021(0.5 * thickness);
        class_243 a = start.method_1020(side);
        class_243 b = end.method_1020(side);
        class_243 c = end.method_1019(side);
        class_243 d = start.method_1019(side);
        emitQuad(entry, consumer, a, b, c, d, color, color);
    }

    /**
     * Like renderLineSegment, but the width direction is derived from the segment together with
     * the line from start to the given view point. startColor goes on the start corners and
     * endColor on the end corners, giving a gradient along the length.
     */
    private static void renderGradientRibbon(class_4587.class_4665 entry, class_4588 consumer, class_243 start, class_243 end, class_243 cameraPos, double thickness, int startColor, int endColor) {
        class_243 direction = end.method_1020(start);
        class_243 toCamera = cameraPos.method_1020(start);
        class_243 side = direction.method_1036(toCamera).method_1029().method_1021(0.5 * thickness);
        class_243 a = start.method_1020(side);
        class_243 b = end.method_1020(side);
        class_243 c = end.method_1019(side);
        class_243 d = start.method_1019(side);
        emitQuad(entry, consumer, a, b, c, d, startColor, endColor);
    }

    // emits the quad in both windings so it is visible from either side
    private static void emitQuad(class_4587.class_4665 entry, class_4588 consumer, class_243 a, class_243 b, class_243 c, class_243 d, int startColor, int endColor) {
        // u runs along the strip from start (0) to end (1), and v runs across it. The second four
        // vertices repeat the corners in reverse order.
        emitVertex(entry, consumer, a, 0.0f, 1.0f, startColor);
        emitVertex(entry, consumer, b, 1.0f, 1.0f, endColor);
        emitVertex(entry, consumer, c, 1.0f, 0.0f, endColor);
        emitVertex(entry, consumer, d, 0.0f, 0.0f, startColor);
        emitVertex(entry, consumer, d, 0.0f, 0.0f, startColor);
        emitVertex(entry, consumer, c, 1.0f, 0.0f, endColor);
        emitVertex(entry, consumer, b, 1.0f, 1.0f, endColor);
        emitVertex(entry, consumer, a, 0.0f, 1.0f, startColor);
    }

    /**
     * Each vertex carries its position, the packed color and the u/v pair. The remaining
     * attributes get fixed values, the same for every effect.
     */
    private static void emitVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 position, float u, float v, int color) {
        consumer.method_56824(entry, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
                .method_39415(color)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(entry, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Multiplies each of the three channels by the clamped multiplier and forces alpha to 255, so
     * fading works only by darkening toward black. A channel of 200 at 0.5 becomes 100, and a
     * multiplier of 0 or below gives opaque black.
     */
    private static int scaleColor(int color, float multiplier) {
        float clamped = AnimationUtils.clamp01(multiplier);
        int r = Math.round((float) ((color >> 16) & 255) * clamped);
        int g = Math.round((float) ((color >> 8) & 255) * clamped);
        int b = Math.round((float) (color & 255) * clamped);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    static {
        // Static initializers run in source order, so this block runs after the encodedStrings
        // initializer and the array is already filled here, even though the block comes last.
        RING_TEXTURE = class_2960.method_60655(encodedStrings[14], encodedStrings[15]);
        RING_SOUND = class_3414.method_47908(class_2960.method_60655(encodedStrings[14], encodedStrings[16]));
        entityLinks = new ArrayList<>();
        pillars = new ArrayList<>();
        bursts = new ArrayList<>();
    }

    /**
     * These adapters take their parameters in the order the queued draw lambdas supply them and
     * forward to the matching render methods.
     */
    private static void queueBurstEffect(Burst burst, float progress, class_4587.class_4665 entry, class_4588 consumer) {
        renderBurstEffect(entry, consumer, burst, progress);
    }

    private static void queuePillarEffect(Pillar pillar, class_243 cameraPos, long now, class_4587.class_4665 entry, class_4588 consumer) {
        renderPillarEffect(entry, consumer, pillar, cameraPos, now);
    }

    private static void queueLinkEffect(EntityLink link, class_243 fromPos, class_243 toPos, class_243 worldPos, class_243 cameraPos, long now, class_4587.class_4665 entry, class_4588 consumer) {
        renderLinkEffect(entry, consumer, link, fromPos, toPos, worldPos, cameraPos, now);
    }

    /**
     * Expiry tests used when pruning: bursts last 520 ms, pillars get 300 ms past endTime to
     * finish fading, and links get 100 ms past endTime.
     */
    private static boolean isBurstExpired(long now, Burst burst) {
        return now - burst.startTime > BURST_DURATION_MS;
    }

    private static boolean isPillarExpired(long now, Pillar pillar) {
        return now > pillar.endTime + 300L;
    }

    private static boolean isLinkExpired(long now, EntityLink link) {
        return now > link.endTime + 100L;
    }

    private record Burst(class_243 position, long startTime, boolean inverted) {
        public class_243 getPosition() {
            return this.position;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public boolean isInverted() {
            return this.inverted;
        }
    }

    /**
     * Beam center at centerX and centerZ; the lower end starts falling at topY and stops at baseY.
     * endTime is startTime plus the clamped duration.
     */
    private record Pillar(double centerX, double centerZ, double topY, double baseY, long startTime, long endTime) {
        public double getCenterX() {
            return this.centerX;
        }

        public double getCenterZ() {
            return this.centerZ;
        }

        public double getTopY() {
            return this.topY;
        }

        public double getBaseY() {
            return this.baseY;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public long getEndTime() {
            return this.endTime;
        }
    }

    /**
     * endTime is startTime plus the clamped duration; their difference is the lifetime that drives
     * the shrinking ring and the final pulse.
     */
    private record EntityLink(int sourceId, int targetId, long startTime, long endTime) {
        public int getSourceId() {
            return this.sourceId;
        }

        public int getTargetId() {
            return this.targetId;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public long getEndTime() {
            return this.endTime;
        }
    }
}

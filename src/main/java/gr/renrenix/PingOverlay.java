/*
 * Keeps one ping per entity and a list of short bursts, both driven by JSON messages, and draws
 * them in the world and on the HUD. handleMessage creates, updates or removes entries in
 * pingsByEntity, appends to bursts and records miss and success times for the tracked player.
 * renderWorld prunes expired entries each frame and queues one draw command per ping and per
 * burst; every shape is built from double-sided quads. renderHud reads the same static state to
 * draw a countdown label, the warning and miss flashes through a screen-space pipeline, and a
 * success label.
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
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Renders pings in the world together with their HUD label and full-screen flashes. Pings are
 * created, updated and removed through JSON messages.
 */
public final class PingOverlay {

    /**
     * Lookup table used by index throughout: entries 0 to 14 are keys read from the message, 15 is
     * the countdown format, 16 the success label text, 17 the HUD icon name and 18 to 23 build
     * identifiers. It must stay declared above PIPELINE, TEXTURE and RENDER_LAYER, because static
     * initializers run in textual order and those fields would otherwise read null entries.
     */
    private static final String[] strings = {StringDecoder.decode("", -784996551),
            StringDecoder.decode("", -1237175500),
            StringDecoder.decode("", -1509670280),
            StringDecoder.decode("", -2122341107),
            StringDecoder.decode("", 61025880),
            StringDecoder.decode("", -1899442263), StringDecoder.decode("", 1812557943), StringDecoder.decode("", 1085070025),
            StringDecoder.decode("", 1376375115), StringDecoder.decode("", 277796243),
            StringDecoder.decode("", 451262637),
            StringDecoder.decode("", -602760414), StringDecoder.decode("", -1126923618),
            StringDecoder.decode("", 574102029), StringDecoder.decode("", -2079589465),
            StringDecoder.decode("",
            914972210),
            StringDecoder.decode("",
            1178437447), StringDecoder.decode("", 469347411),
            StringDecoder.decode("", 1961203321),
            StringDecoder.decode("",
            1012168762),
            StringDecoder.decode("",
            1313923280), StringDecoder.decode("", 125684874),
            StringDecoder.decode("",
            -1845485385),
            StringDecoder.decode("",
            229349681)};

    /**
     * Pipeline for the full-screen flash quad that drawFlash submits; it names one sampler and its
     * own fragment shader.
     */
    private static final RenderPipeline PIPELINE = RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655(strings[18], strings[19]))
            .withFragmentShader(class_2960.method_60655(strings[18], strings[20]))
            .withSampler(strings[21])
            .build();
    /**
     * Bound as the second texture of the flash in drawFlash, next to the screen snapshot.
     */
    private static final class_2960 TEXTURE = class_2960.method_60655(strings[18], strings[22]);
    private static final class_2960 RENDER_LAYER = class_2960.method_60655(strings[18], strings[23]);

    /**
     * Plain 24-bit RGB values; callers either OR in 0xFF000000 or pass them through scaleColor,
     * which sets full alpha.
     */
    private static final int TEAL = 0x2FE6D6;
    private static final int DARK_GREEN = 0x0E5A64;
    private static final int ICE_WHITE = 0xCFFFF8;
    private static final int ORANGE = 0xFF4A5A;

    /**
     * FLASH_MILLIS is the miss flash length and FADE_MILLIS is both the burst lifetime and its
     * progress denominator. WARNING_MILLIS is both the end-of-ping warning window and how long the
     * success label stays.
     */
    private static final int FLASH_MILLIS = 650;
    private static final int FADE_MILLIS = 600;
    private static final int WARNING_MILLIS = 3000;

    /**
     * Keyed by entity id, so a second start message for the same entity replaces the first ping,
     * including its hit state.
     */
    private static final Map<Integer, Ping> pingsByEntity = new HashMap<>();
    private static final List<Burst> bursts = new ArrayList<>();

    /**
     * Epoch milliseconds, starting at 0; with 0, now minus the value is huge, so neither the flash
     * nor the label shows until a real event sets them.
     */
    private static long lastMissTime;
    private static long lastSuccessTime;

    private PingOverlay() {
    }

    /**
     * Dispatches on the action field against strings[2], [3] and [4]; any other action changes
     * nothing. tracked marks messages about the player that TrackedPlayerState follows, the only
     * ones that touch the miss and success times.
     */
    static void handleMessage(JsonObject data) {
        class_310 client = class_310.method_1551();
        long now = System.currentTimeMillis();
        int entityId = data.get(strings[0]).getAsInt();
        boolean tracked = TrackedPlayerState.getTrackedPlayerId() == entityId;
        String action = data.get(strings[1]).getAsString();
        if (action.equals(strings[2])) {
            // A new ping with its position, lifetime and progress.
            Ping ping = new Ping();
            ping.position = new class_243(data.get(strings[5]).getAsDouble(), data.get(strings[6]).getAsDouble(), data.get(strings[7]).getAsDouble());
            ping.startTime = now;
            // Lifetime is clamped to between 500 ms and 60 s: a requested 100 becomes 500 and
            // 90000 becomes 60000.
            ping.endTime = now + Math.clamp(data.get(strings[8]).getAsInt(), 500, 60000);
            // Both values start equal, so the progress arc in renderPing starts at its full span
            // whenever the initial value is at least 1.
            ping.progress = ping.maxProgress = data.get(strings[9]).getAsDouble();
            pingsByEntity.put(entityId, ping);
            if (tracked) {
                // A fresh ping clears the success feedback of the previous one.
                lastSuccessTime = 0;
            }
        } else if (action.equals(strings[3])) {
            // Progress update; remember when it happened for the hit animation.
            Ping ping = pingsByEntity.get(entityId);
            // Updates for an entity with no active ping are ignored.
            if (ping != null) {
                ping.progress = data.get(strings[9]).getAsDouble();
                // Feeds the decaying hit factor in renderPing.
                ping.lastHitTime = now;
            }
        } else if (action.equals(strings[4])) {
            // The ping ends: spawn a burst between the two given positions.
            pingsByEntity.remove(entityId);
            // The end message spawns a burst even when no ping was stored for the entity.
            class_243 land = new class_243(data.get(strings[5]).getAsDouble(), data.get(strings[6]).getAsDouble(), data.get(strings[7]).getAsDouble());
            // When returning is set, from and to are the same point and the three extra
            // coordinates are never read.
            boolean returning = data.get(strings[10]).getAsString().equals(strings[11]);
            class_243 seizedFrom = returning ? land : new class_243(data.get(strings[12]).getAsDouble(), data.get(strings[13]).getAsDouble(), data.get(strings[14]).getAsDouble());
            bursts.add(new Burst(seizedFrom, land, now, returning));
            if (tracked) {
                if (returning) {
                    lastSuccessTime = now;
                } else {
                    lastMissTime = now;
                }
            }
            class_638 world = client.field_1687;
            // Particles need a loaded world and enabled animations: 26 of one kind on a return, 14
            // of another otherwise. Each is placed at (r-0.5)*0.8 horizontally around land and
            // 0.3+r above it, where r is a fresh random value.
            if (world != null && !AnimationUtils.disabled) {
                class_5819 random = world.method_8409();
                for (int i = 0; i < (returning ? 26 : 14); i++) {
                    world.method_8406(returning ? class_2398.field_38002 : class_2398.field_38004, land.field_1352 + (random.method_43058() - 0.5) * 0.8, land.field_1351 + 0.3 + random.method_43058(), land.field_1350 + (random.method_43058() - 0.5) * 0.8, (random.method_43058() - 0.5) * 0.15, random.method_43058() * 0.12, (random.method_43058() - 0.5) * 0.15);
                }
            }
        }
    }

    /**
     * Returns at once when nothing is active, so an idle overlay costs no pruning or command work.
     */
    static void renderWorld(WorldRenderContext context) {
        if (pingsByEntity.isEmpty() && bursts.isEmpty()) {
            return;
        }
        class_310 client = class_310.method_1551();
        long now = System.currentTimeMillis();
        // Pings linger 1500 ms past endTime before removal, which keeps the strobe and a 0.0
        // countdown visible briefly. Bursts go once they are older than FADE_MILLIS.
        pingsByEntity.values().removeIf(ping -> isPingExpired(now, ping));
        bursts.removeIf(burst -> isBurstExpired(now, burst));
        if (client.field_1687 == null) {
            return;
        }
        // Translating by the negated camera position lets every vertex below be emitted in world
        // coordinates.
        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) {
            return;
        }
        class_4587 matrices = context.matrices();
        // This push must pair with the pop at the end; the early returns above both come before
        // it.
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
        // Each ping and burst is queued as a custom draw command.
        class_1921 layer = class_12249.method_75974(RENDER_LAYER, 0.0f, 0.0f);
        // Iterates a snapshot, and each lambda captures this frame's now, so every shape drawn in
        // one frame shares a single timestamp.
        for (Ping ping : List.copyOf(pingsByEntity.values())) {
            context.commandQueue().method_73483(matrices, layer, (entry, consumer) -> drawPingCommand(ping, cameraPos, now, entry, consumer));
        }
        for (Burst burst : List.copyOf(bursts)) {
            // Linear burst progress: 300 ms after the start gives 0.5. Pruning above keeps it at
            // or near 1 at most.
            float t = (now - burst.startTime) / (float) FADE_MILLIS;
            context.commandQueue().method_73483(matrices, layer, (entry, consumer) -> drawBurstCommand(burst, cameraPos, t, entry, consumer));
        }
        matrices.method_22909();
    }

    /**
     * Adapts the queued command's callback signature to renderPing.
     */
    private static void drawPingCommand(Ping ping, class_243 cameraPos, long now, class_4587.class_4665 entry, class_4588 consumer) {
        renderPing(entry, consumer, ping, cameraPos, now);
    }

    /**
     * Adapts the queued command's callback signature to renderBurst.
     */
    private static void drawBurstCommand(Burst burst, class_243 cameraPos, float progress, class_4587.class_4665 entry, class_4588 consumer) {
        renderBurst(entry, consumer, burst, cameraPos, progress);
    }

    /**
     * For endTime 10000 the ping is removed only once now passes 11500.
     */
    private static boolean isPingExpired(long now, Ping ping) {
        return now > ping.endTime + 1500;
    }

    private static boolean isBurstExpired(long now, Burst burst) {
        return now - burst.startTime > FADE_MILLIS;
    }

    /**
     * age ramps from 0 to 1 over 350 ms and the eased spawn value scales every radius from 1.15.
     * hit is exp(-dt/180): about 0.37 at 180 ms and 0.05 at 540 ms after the last update, and 0 if
     * none came. While hit lasts it drives a sideways wobble at 90 rad/s and a blend of the ribbon
     * color toward ORANGE.
     */
    private static void renderPing(class_4587.class_4665 entry, class_4588 consumer, Ping ping, class_243 camera, long now) {
        float age = AnimationUtils.clamp01((now - ping.startTime) / 350.0f);
        float spawn = AnimationUtils.easeOutBack(age);
        float hit = ping.lastHitTime == 0 ? 0.0f : (float) Math.exp(-(now - ping.lastHitTime) / 180.0);
        double wobble = hit * 0.05 * Math.sin(now / 1000.0 * 90.0);
        class_243 anchor = ping.position.method_1031(wobble, 0.04, 0.0);
        int ribbonColor = AnimationUtils.blendColor(0xFF000000 | TEAL, 0xFF000000 | ORANGE, hit) & 0xFFFFFF;
        double time = now / 1000.0;
        double radius = 1.15 * spawn;
        // Two rotating arc rings: one wide and one tighter, on opposite spin directions
        for (int i = 0; i < 2; i++) {
            double arcSize = radius * (i == 0 ? 1.0 : 0.72);
            double direction = time * (i == 0 ? 0.8 : -1.3);
            int segments = i == 0 ? 18 : 12;
            for (int j = 0; j < segments; j++) {
                double a0 = direction + 2 * Math.PI * j / segments;
                double a1 = a0 + 2 * Math.PI / segments * 0.55;
                drawRing(entry, consumer, anchor, arcSize, a0, a1, 0.045, scaleColor(ribbonColor, 0.75f));
            }
        }
        // Orbit beams
        int satellites = 6;
        // Six points 60 degrees apart, each joined to the point 120 degrees ahead, so the beams
        // trace two overlapping triangles turning at -0.5 rad/s.
        for (int i = 0; i < satellites; i++) {
            double angle = -time * 0.5 + 2 * Math.PI * i / satellites;
            double nextAngle = angle + 2 * Math.PI / 3.0;
            class_243 a = anchor.method_1031(Math.cos(angle) * radius * 0.55, 0.0, Math.sin(angle) * radius * 0.55);
            class_243 b = anchor.method_1031(Math.cos(nextAngle) * radius * 0.55, 0.0, Math.sin(nextAngle) * radius * 0.55);
            drawBeam(entry, consumer, a, b, 0.03, scaleColor(ICE_WHITE, 0.5f));
        }
        // Remaining lifetime ring
        double remaining = AnimationUtils.clamp01((float) (ping.endTime - now) / (ping.endTime - ping.startTime));
        drawRing(entry, consumer, anchor, radius * 1.12, -Math.PI / 2.0, -Math.PI / 2.0 + Math.PI * 2 * remaining, 0.05, scaleColor(ICE_WHITE, 0.95f));
        // Progress arc, symmetric around the +PI/2 direction
        float hpFraction = (float) (ping.progress / Math.max(1.0, ping.maxProgress));
        double startAngle = Math.PI / 2.0 - hpFraction * 1.2;
        double endAngle = Math.PI / 2.0 + hpFraction * 1.2;
        drawRing(entry, consumer, anchor, radius * 1.25, startAngle, endAngle, 0.035, scaleColor(ORANGE, 0.6f + 0.4f * hit));
        // Expanding pulse ring
        float pulse = (float) (time * 1.0 % 1.0);
        drawRing(entry, consumer, anchor, 0.3 + 2.6 * pulse, 0.0, Math.PI * 2, 0.05 * (1.0f - pulse) + 0.01, scaleColor(TEAL, (1.0f - pulse) * 0.6f));
        // Vertical beam
        float flame = 0.5f + 0.5f * (float) Math.sin(time * 4.0);
        drawRibbon(entry, consumer, anchor, anchor.method_1031(0, 2.6, 0), camera, 0.12 + 0.05 * flame, scaleColor(ribbonColor, 0.45f * spawn), scaleColor(ribbonColor, 0));
        // End of life: strobing ring
        if (ping.endTime - now < WARNING_MILLIS) {
            float strobe = (float) Math.abs(Math.sin(time * 7.0));
            drawRing(entry, consumer, anchor, radius * 0.9, 0.0, Math.PI * 2, 0.09 * strobe, scaleColor(ICE_WHITE, strobe * 0.6f));
        }
    }

    /**
     * progress is linear and t is its eased form. On a return, 12 rays leave a point one unit
     * above the target; the added i*0.4 and sin(i*1.9) terms scatter their directions unevenly.
     * Each tip moves out from 0.2 to 1.5 while its trailing length shrinks from 0.35 to 0.
     */
    private static void renderBurst(class_4587.class_4665 entry, class_4588 consumer, Burst burst, class_243 camera, float progress) {
        float t = AnimationUtils.easeOutCubic(progress);
        if (burst.returning) {
            // Rays expanding outward from above the target position
            class_243 target = burst.to.method_1031(0, 1.0, 0);
            int rays = 12;
            for (int i = 0; i < rays; i++) {
                double theta = 2 * Math.PI * i / rays + i * 0.4;
                double phi = Math.sin(i * 1.9) * 0.7;
                class_243 dir = new class_243(Math.cos(theta) * Math.cos(phi), Math.sin(phi), Math.sin(theta) * Math.cos(phi));
                class_243 tip = target.method_1019(dir.method_1021(0.2 + 1.3 * t));
                class_243 base = tip.method_1019(dir.method_1021(0.35 * (1.0f - progress)));
                drawRibbon(entry, consumer, tip, base, camera, 0.07, scaleColor(TEAL, 1.0f - progress), scaleColor(ICE_WHITE, 1.0f - progress));
            }
            // The ground ring widens from 0.4 to 2.4 as its width and brightness fade.
            drawRing(entry, consumer, burst.to.method_1031(0, 0.05, 0), 0.4 + 2.0f * t, 0.0, Math.PI * 2, 0.12 * (1.0f - progress), scaleColor(ORANGE, 1.0f - progress));
        } else {
            // Impact: descending beam and shrinking ring at the source, three expanding shockwaves and a rising beam at the target
            class_243 source = burst.from;
            // The source beam descends from 2.2 units to nothing while the ring under it shrinks
            // from radius 1.0 to 0.1.
            drawRibbon(entry, consumer, source.method_1031(0, 2.2 * (1.0f - t), 0), source, camera, 0.5 * (1.0f - progress) + 0.05, scaleColor(ICE_WHITE, 1.0f - progress), scaleColor(TEAL, (1.0f - progress) * 0.5f));
            drawRing(entry, consumer, source.method_1031(0, 0.05, 0), 0.9 * (1.0f - t) + 0.1, 0.0, Math.PI * 2, 0.06, scaleColor(TEAL, 1.0f - progress));
            class_243 center = burst.to.method_1031(0, 0.06, 0);
            for (int i = 0; i < 3; i++) {
                // Shockwaves start 0.15 apart in eased time: at t = 0.5 they sit at 0.5, 0.35 and
                // 0.2.
                float wave = AnimationUtils.clamp01(t - i * 0.15f);
                drawRing(entry, consumer, center, 0.3 + 3.0f * wave, 0.0, Math.PI * 2, 0.1 * (1.0f - wave) + 0.02, scaleColor(i == 0 ? ICE_WHITE : TEAL, (1.0f - wave) * 0.9f));
            }
            // The rising beam at the target shrinks from 3 units to 0 and darkens toward its top.
            drawRibbon(entry, consumer, center, center.method_1031(0, 3.0f * (1.0f - progress), 0), camera, 0.4 * (1.0f - progress), scaleColor(ICE_WHITE, 1.0f - progress), scaleColor(TEAL, 0));
        }
    }

    /**
     * Draws a flat arc in the horizontal plane as quads between radius-width and radius+width. It
     * uses 48 segments per full turn and at least 2, so a 2.4 rad sweep gets (int)(2.4/2PI*48) =
     * 18. A zero sweep still emits two zero-area segments.
     */
    private static void drawRing(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double radius, double start, double end, double width, int color) {
        int segments = Math.max(2, (int) (Math.abs(end - start) / (Math.PI * 2) * 48));
        for (int i = 0; i < segments; i++) {
            double a0 = start + (end - start) * i / segments;
            double a1 = start + (end - start) * (i + 1) / segments;
            class_243 p0 = center.method_1031(Math.cos(a0) * (radius - width), 0, Math.sin(a0) * (radius - width));
            class_243 p1 = center.method_1031(Math.cos(a1) * (radius - width), 0, Math.sin(a1) * (radius - width));
            class_243 p2 = center.method_1031(Math.cos(a1) * (radius + width), 0, Math.sin(a1) * (radius + width));
            class_243 p3 = center.method_1031(Math.cos(a0) * (radius + width), 0, Math.sin(a0) * (radius + width));
            drawQuad(entry, consumer, p0, p1, p2, p3, color, color);
        }
    }

    /**
     * The side vector (-dz, 0, dx) is horizontal and perpendicular to the segment, so the beam is
     * a flat strip 2*width wide lying in the plane of its end points.
     */
    private static void drawBeam(class_4587.class_4665 entry, class_4588 consumer, class_243 from, class_243 to, double width, int color) {
        class_243 direction = to.method_1020(from);
        class_243 side = new class_243(-direction.field_1350, 0, direction.field_1352).method_1029().method_1021(width);
        drawQuad(entry, consumer, from.method_1020(side), to.method_1020(side), to.method_1019(side), from.method_1019(side), color, color);
    }

    /**
     * Crossing the ribbon axis with the direction to the camera turns the strip to face the viewer
     * about its own axis; the total width is width, half on each side.
     */
    private static void drawRibbon(class_4587.class_4665 entry, class_4588 consumer, class_243 from, class_243 to, class_243 camera, double width, int color0, int color1) {
        class_243 forward = to.method_1020(from);
        class_243 toCamera = camera.method_1020(from);
        class_243 side = forward.method_1036(toCamera).method_1029().method_1021(width / 2.0);
        drawQuad(entry, consumer, from.method_1020(side), to.method_1020(side), to.method_1019(side), from.method_1019(side), color0, color1);
    }

    /**
     * p0 and p3 take color0 and p1 and p2 take color3; with the callers' point order, color0 sits
     * at the from end and color3 at the to end. The second, reversed pass makes the quad visible
     * from both sides.
     */
    private static void drawQuad(class_4587.class_4665 entry, class_4588 consumer, class_243 p0, class_243 p1, class_243 p2, class_243 p3, int color0, int color3) {
        addVertex(entry, consumer, p0, 0, 1, color0);
        addVertex(entry, consumer, p1, 1, 1, color3);
        addVertex(entry, consumer, p2, 1, 0, color3);
        addVertex(entry, consumer, p3, 0, 0, color0);
        // Dual-sided quad: duplicated vertices with reversed order
        addVertex(entry, consumer, p3, 0, 0, color0);
        addVertex(entry, consumer, p2, 1, 0, color3);
        addVertex(entry, consumer, p1, 1, 1, color3);
        addVertex(entry, consumer, p0, 0, 1, color0);
    }

    private static void addVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 pos, float u, float v, int color) {
        // The position is transformed by the pose entry; every vertex gets the same overlay, light
        // value and upward normal, so lighting does not vary across shapes.
        consumer.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350).method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0, 1, 0);
    }

    /**
     * Fades by darkening rather than by alpha: RGB is scaled and alpha forced to 255. TEAL at 0.5
     * gives r 47*0.5 = 23.5, rounded to 24, g 115, b 107, so 0xFF18736B.
     */
    private static int scaleColor(int color, float factor) {
        float f = AnimationUtils.clamp01(factor);
        int r = Math.round(((color >> 16) & 0xFF) * f);
        int g = Math.round(((color >> 8) & 0xFF) * f);
        int b = Math.round((color & 0xFF) * f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws nothing without a tracked player or when client.field_1690.field_1842 is set.
     * Locale.ROOT keeps the countdown's decimal separator fixed, and the seconds shown never go
     * below zero.
     */
    static void renderHud(class_332 graphics) {
        class_310 client = class_310.method_1551();
        class_1657 self = TrackedPlayerState.getTrackedPlayer();
        if (self == null || client.field_1690.field_1842) {
            return;
        }
        long now = System.currentTimeMillis();
        Ping ping = pingsByEntity.get(self.method_5628());
        if (ping != null) {
            String label = String.format(Locale.ROOT, strings[15], Math.max(0.0f, (ping.endTime - now) / 1000.0f));
            float remaining = AnimationUtils.clamp01((float) (ping.endTime - now) / (ping.endTime - ping.startTime));
            drawLabel(graphics, label, remaining, TEAL, now - ping.startTime);
            long left = ping.endTime - now;
            if (left < WARNING_MILLIS) {
                // End of ping warning flash
                float strength = 0.2f + 0.8f * AnimationUtils.clamp01(1.0f - left / (float) WARNING_MILLIS);
                drawFlash(graphics, 0, strength, 0.0f, now);
            }
        }
        // Flash for 650 ms after a ping ended without success
        if (now - lastMissTime < FLASH_MILLIS) {
            // Mode 1 flash whose progress runs from 0 to 1 over 650 ms.
            float progress = (now - lastMissTime) / (float) FLASH_MILLIS;
            drawFlash(graphics, 1, 1.0f, progress, now);
        }
        // Success label
        if (now - lastSuccessTime < WARNING_MILLIS) {
            // alpha stays 1 until 2500 ms and falls to 0 by 3000. drawLabel turns alpha*1000 into
            // its own ramps, so opacity falls only below 200 (the last 100 ms), and the slide-out
            // starts below 320.
            float alpha = AnimationUtils.clamp01((WARNING_MILLIS - (now - lastSuccessTime)) / 500.0f);
            drawLabel(graphics, strings[16], 0.0f, ORANGE, (long) (alpha * 1000));
        }
    }

    /**
     * Scale is the HUD scale times 1.15, clamped to 0.55..1, and centerX is computed in that
     * scaled space. baseY slides from 36 to 60 as appear rises and may overshoot with the back
     * easing. The panel is the text width plus 54; the bar spans panelWidth-28 times fraction, at
     * least 2, and is skipped at 0.
     */
    private static void drawLabel(class_332 graphics, String label, float fraction, int accentColor, long animationTime) {
        HudPainter renderer = new HudPainter(graphics);
        float compact = Math.clamp(HudRenderer.getScale(graphics) * 1.15f, 0.55f, 1.0f);
        Matrix3x2fStack matrices = graphics.method_51448();
        matrices.pushMatrix();
        matrices.scale(compact);
        float centerX = graphics.method_51421() / compact / 2.0f;
        float appear = AnimationUtils.easeOutBack(AnimationUtils.clamp01(animationTime / 320.0f));
        float baseY = 60.0f - (1.0f - appear) * 24.0f;
        int panelWidth = Math.round(renderer.textWidth(label, 14, true)) + 54;
        renderer.setAlpha(AnimationUtils.clamp01(animationTime / 200.0f));
        renderer.drawGlowAlpha(centerX, baseY + 16.0f, 64, AnimationUtils.withAlpha(0xFF000000 | accentColor, 0.35f), 0.7f);
        renderer.fillBox(centerX - panelWidth / 2.0f, baseY, panelWidth, 32, 16, -267772382);
        renderer.drawTiled(centerX - panelWidth / 2.0f, baseY, panelWidth, 32, 16, AnimationUtils.withAlpha(0xFF000000 | accentColor, 0.80f), 0);
        renderer.drawSquareTexture(strings[17], centerX - panelWidth / 2.0f + 11, baseY + 8, 16.0f, 0xFF000000 | accentColor);
        renderer.drawText(label, centerX - panelWidth / 2.0f + 32, baseY + 8, 14, -1638404, true);
        if (fraction > 0.0f) {
            renderer.fillBox(centerX - panelWidth / 2.0f + 14, baseY + 27, Math.max(2, Math.round((panelWidth - 28) * fraction)), 2, 1, 0xFF000000 | accentColor);
        }
        // Resetting alpha and popping the matrix keep later HUD drawing unaffected by this label.
        renderer.setAlpha(1.0f);
        matrices.popMatrix();
    }

    /**
     * Needs a snapshot of the screen and returns without drawing if none is available. Parameters
     * reach the shader packed into the color: alpha byte is the strength, red is mode*255, green
     * is the progress and blue is 255. Mode 1, full strength and progress 0.5 give 0xFFFF80FF.
     */
    private static void drawFlash(class_332 graphics, int mode, float alpha, float progress, long now) {
        if (AnimationUtils.disabled) {
            return;
        }
        class_310 client = class_310.method_1551();
        GpuTextureView source = SnapshotCache.copyScreenView();
        if (source == null) {
            return;
        }
        GpuTextureView fizzView = client.method_1531().method_4619(TEXTURE).method_71659();
        var fizzSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        var sourceSampler = RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR);
        class_11231 textureSetup = new class_11231(source, fizzView, null, fizzSampler, sourceSampler, null);
        // Wrapping at 100000 ms keeps the seconds value between 0 and 100, where float precision
        // stays fine.
        float seconds = (now % 100000) / 1000f;
        int effectColor = Math.round(AnimationUtils.clamp01(alpha) * 255) << 24 | (mode * 255) << 16 | Math.round(AnimationUtils.clamp01(progress) * 255) << 8 | 255;
        graphics.field_59826.method_70919(new class_11241(PIPELINE, textureSetup, new Matrix3x2f(), 0, 0, graphics.method_51421(), graphics.method_51443(), seconds, seconds + 1.0F, 0.0F, 1.0F, effectColor, null));
    }

    /**
     * For a returning burst, from and to are the same point.
     */
    private record Burst(class_243 from, class_243 to, long startTime, boolean returning) {
    }

    /**
     * Mutable and shared between message handling and rendering; lastHitTime 0 means no progress
     * update has arrived yet.
     */
    private static final class Ping {
        class_243 position;
        long startTime;
        long endTime;
        long lastHitTime;
        double progress;
        double maxProgress;
    }
}

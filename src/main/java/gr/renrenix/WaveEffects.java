package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;

// Shockwave and halo effects rendered in world space.
public final class WaveEffects {
    // Encoded string constants, decoded at class load.
    private static final String[] strings = {StringDecoder.decode("", 70775147),
            StringDecoder.decode("", 1746021238),
            StringDecoder.decode("", 345782775),
            StringDecoder.decode("", -794330971),
            StringDecoder.decode("", 323099240),
            StringDecoder.decode("", 1502647314),
            StringDecoder.decode("", 481024992),
            StringDecoder.decode("", 787490792),
            StringDecoder.decode("", -23921698),
            StringDecoder.decode("", -921761465),
            StringDecoder.decode("", 1410820943),
            StringDecoder.decode("", 767422660),
            StringDecoder.decode("", 2001942422),
            StringDecoder.decode("", 921253999)};
    // Texture for the render layer all effect passes draw into.
    private static final class_2960 ringTexture = class_2960.method_60655(strings[12], strings[13]);
    // Color anchors for the shockwave and halo gradients.
    private static final int tealColor = 3987680;
    private static final int paleYellowColor = 15400447;
    private static final int deepBlueColor = 1732520;
    private static final int orangeColor = 16753213;
    private static final int goldColor = 16769162;
    private static final int redColor = 16738846;
    // How long a shockwave ring expands on the ground, in ms.
    private static final int shockwaveLifeMs = 650;
    // Active shockwaves and halos; each is rendered with its own per-frame animation.
    private static final List<Shockwave> shockwaves = new ArrayList<>();
    private static final List<Halo> halos = new ArrayList<>();

    private WaveEffects() {
    }

    // Adds an effect from a JSON payload: either a shockwave at a position (with a burst of
    // particles), or a halo with glowing ground tiles and highlighted blocks for an entity.
    static void spawn(JsonObject obj) {
        long now = System.currentTimeMillis();
        class_310 client = class_310.method_1551();
        if (obj.get(strings[0]).getAsString().equals(strings[1])) {
            class_243 origin =
                    new class_243(obj.get(strings[2]).getAsDouble(),
                            obj.get(strings[3]).getAsDouble(),
                            obj.get(strings[4]).getAsDouble());
            shockwaves.add(new Shockwave(origin, now));
            class_638 world = client.field_1687;
            if (world != null && !AnimationUtils.disabled) {
                class_5819 rng = world.method_8409();
                for (int i = 0; i < 40; i++) {
                    double a = rng.method_43058() * 6.283185307179586;
                    world.method_8406(class_2398.field_11202,
                            origin.field_1352 + Math.cos(a) * 0.6,
                            origin.field_1351 + 0.3,
                            origin.field_1350 + Math.sin(a) * 0.6,
                            Math.cos(a) * 0.6, 0.3, Math.sin(a) * 0.6);
                }
            }
        } else {
            List<int[]> cubes = new ArrayList<>();
            for (JsonElement element : obj.getAsJsonArray(strings[5])) {
                JsonArray arr = element.getAsJsonArray();
                cubes.add(new int[]{arr.get(0).getAsInt(), arr.get(1).getAsInt(),
                        arr.get(2).getAsInt()});
            }
            List<int[]> tiles = new ArrayList<>();
            for (JsonElement element : obj.getAsJsonArray(strings[6])) {
                JsonArray arr = element.getAsJsonArray();
                tiles.add(new int[]{arr.get(0).getAsInt(), arr.get(1).getAsInt()});
            }
            double baseY = obj.get(strings[3]).getAsDouble();
            halos.add(new Halo(obj.get(strings[7]).getAsInt(), baseY,
                    new class_243(obj.get(strings[2]).getAsDouble(), baseY,
                            obj.get(strings[4]).getAsDouble()),
                    new class_243(obj.get(strings[8]).getAsDouble(), 0.0,
                            obj.get(strings[9]).getAsDouble()),
                    obj.get(strings[10]).getAsDouble(),
                    now, now + Math.clamp(obj.get(strings[11]).getAsInt(), 500, 30000),
                    cubes, tiles));
        }
    }

    // Prunes expired shockwaves/halos and re-emits the surviving ones. Halos also gain a faint
    // tinted translucent cube + edge wireframe when they belong to the local player.
    static void renderAll(WorldRenderContext ctx) {
        if (shockwaves.isEmpty() && halos.isEmpty()) {
            return;
        }
        class_310 client = class_310.method_1551();
        long now = System.currentTimeMillis();
        shockwaves.removeIf(sw -> isShockwaveExpired(now, sw));
        halos.removeIf(h -> isHaloExpired(now, h));
        if (client.field_1687 == null) {
            return;
        }
        class_243 camPos = ctx.worldState().field_63082.field_63078;
        if (camPos == null) {
            return;
        }
        class_4587 matrices = ctx.matrices();
        matrices.method_22903();
        matrices.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
        class_1921 ringLayer = class_12249.method_75974(ringTexture, 0.0f, 0.0f);

        for (Shockwave sw : List.copyOf(shockwaves)) {
            float progress = (now - sw.startTime()) / (float) shockwaveLifeMs;
            ctx.commandQueue().method_73483(matrices, ringLayer,
                    (entry, buffer) -> renderShockwaveBody(sw, progress, entry, buffer));
        }
        int localPlayerId = TrackedPlayerState.getTrackedPlayerId();
        for (Halo h : List.copyOf(halos)) {
            float fade = AnimationUtils.clamp01((now - h.startTime()) / 250.0f);
            float fadeOut = AnimationUtils.clamp01((h.endTime() + 400 - now) / 400.0f);
            float alpha = Math.min(fade, fadeOut);
            ctx.commandQueue().method_73483(matrices, ringLayer,
                    (entry, buffer) -> renderHaloBody(h, alpha, now, entry, buffer));
            if (h.entityId() == localPlayerId) {
                ctx.commandQueue().method_73483(matrices, ringLayer,
                        (entry, buffer) -> renderHaloCubes(h, camPos, alpha, now, entry, buffer));
            }
        }
        matrices.method_22909();
    }

    // Wrappers used by renderAll to call the per-entry/consumer command queue render lambdas.
    private static void renderShockwaveBody(Shockwave sw, float progress, class_4587.class_4665 entry, class_4588 buffer) {
        renderShockwave(entry, buffer, sw, progress);
    }

    private static void renderHaloBody(Halo h, float alpha, long now, class_4587.class_4665 entry, class_4588 buffer) {
        renderHalo(entry, buffer, h, alpha, now);
    }

    private static void renderHaloCubes(Halo h, class_243 camPos, float alpha, long now, class_4587.class_4665 entry, class_4588 buffer) {
        renderCubes(entry, buffer, h, camPos, alpha, now);
    }

    // Shockwave animation: a quick inward-collapsing burst ring at first, then the main
    // shockwave ring with a rising wall grows outward while fading.
    private static void renderShockwave(class_4587.class_4665 entry, class_4588 buffer, Shockwave sw, float progress) {
        class_243 c = sw.origin().method_1031(0.0, 0.05, 0.0);
        if (progress < 0.15f) {
            float burst = progress / 0.15f;
            renderRing(entry, buffer, c, 3.2 * (1.0f - burst) + 0.3, 0.08, 0.0,
                    blendColor(deepBlueColor, 0.8f * burst), blendColor(deepBlueColor, 0.0f));
            return;
        }
        float t = (progress - 0.15f) / 0.85f;
        double radius = 0.4 + AnimationUtils.easeOutCubic(t) * 4.6;
        double height = 0.1 + 1.4 * (1.0f - t) * (1.0f - t);
        for (int i = 0; i < 48; i++) {
            double a = 6.283185307179586 * i / 48;
            double a2 = 6.283185307179586 * (i + 1) / 48;
            class_243 p1 = c.method_1031(Math.cos(a) * radius, 0.0, Math.sin(a) * radius);
            class_243 p2 = c.method_1031(Math.cos(a2) * radius, 0.0, Math.sin(a2) * radius);
            class_243 p3 = p2.method_1031(Math.cos(a2) * 0.25 * (1.0f - t), height, Math.sin(a2) * 0.25 * (1.0f - t));
            class_243 p4 = p1.method_1031(Math.cos(a) * 0.25 * (1.0f - t), height, Math.sin(a) * 0.25 * (1.0f - t));
            renderQuad(entry, buffer, p1, p2, p3, p4,
                    blendColor(tealColor, 0.75f * (1.0f - t)),
                    blendColor(paleYellowColor, 1.0f - t));
        }
        renderRing(entry, buffer, c, radius, 0.04 + 0.22 * (1.0f - t), 0.0,
                blendColor(paleYellowColor, 1.0f - t), blendColor(tealColor, 0.4f * (1.0f - t)));
        renderRing(entry, buffer, c, radius * 0.6, 0.02 + 0.12 * (1.0f - t), 0.0,
                blendColor(tealColor, 0.7f * (1.0f - t)), blendColor(deepBlueColor, 0.0f));
    }

    // Halo animation: draws the ground tiles with a glow band that travels along the halo's axis
    // over time, plus two rails on either side of the center running along that axis.
    private static void renderHalo(class_4587.class_4665 entry, class_4588 buffer, Halo h, float alpha, long now) {
        double y = h.baseY() + 0.02;
        float pulse = 0.75f + 0.25f * (float) Math.sin(now / 1000.0 * 4.0);
        for (int[] xy : h.tiles()) {
            double tx = xy[0];
            double tz = xy[1];
            double phase = ((tx + 0.5 - h.center().field_1352) * h.axis().field_1352
                    + (tz + 0.5 - h.center().field_1350) * h.axis().field_1350
                    - now / 1000.0 * 6.0) % 3.0;
            if (phase < 0.0) {
                phase += 3.0;
            }
            float wave = (float) Math.max(0.0, 1.0 - phase / 1.2);
            int shade = blendColor(wave > 0.5f ? goldColor : orangeColor,
                    alpha * (0.22f + 0.5f * wave) * pulse);
            class_243 origin = new class_243(tx, y, tz);
            renderQuad(entry, buffer, origin, origin.method_1031(1.0, 0.0, 0.0),
                    origin.method_1031(1.0, 0.0, 1.0), origin.method_1031(0.0, 0.0, 1.0),
                    shade, shade);
        }
        class_243 side = new class_243(-h.axis().field_1350, 0.0, h.axis().field_1352);
        for (int sign = -1; sign <= 1; sign += 2) {
            class_243 p1 = h.center().method_1019(side.method_1021(sign * 1.05)).method_1031(0.0, 0.04, 0.0);
            class_243 p2 = p1.method_1019(h.axis().method_1021(h.length()));
            class_243 off = side.method_1021(0.05);
            class_243 q1 = p1.method_1020(off);
            class_243 q2 = p2.method_1020(off);
            class_243 q3 = p2.method_1019(off);
            class_243 q4 = p1.method_1019(off);
            renderQuad(entry, buffer, q1, q2, q3, q4,
                    blendColor(redColor, alpha), blendColor(orangeColor, alpha * 0.3f));
        }
    }

    // Draws translucent tinted cube faces + bright edge wireframe around cube coordinates within
    // 40 blocks of the camera, shimmering over time. Only ever renders for the local player's own halo.
    private static void renderCubes(class_4587.class_4665 entry, class_4588 buffer, Halo h, class_243 camPos, float alpha, long now) {
        for (int[] c : h.cubes()) {
            class_243 min = new class_243(c[0], c[1], c[2]);
            if (min.method_1031(0.5, 0.5, 0.5).method_1025(camPos) > 1600.0) {
                continue;
            }
            float shimmer = 0.5f + 0.5f * (float) Math.sin(now / 1000.0 * 3.0 + c[0] * 0.7 + c[2] * 1.3);
            int faceColor = blendColor(orangeColor, alpha * (0.07f + 0.05f * shimmer));
            for (int side = 0; side < 6; side++) {
                renderCubeFace(entry, buffer, min, side, faceColor);
            }
            int edgeColor = blendColor(goldColor, alpha * (0.45f + 0.25f * shimmer));
            double halfWidth = 0.02;
            for (int axis = 0; axis < 3; axis++) {
                for (int corner = 0; corner < 4; corner++) {
                    double u = corner & 1;
                    double v = corner >> 1;
                    class_243 p1;
                    class_243 p2;
                    if (axis == 0) {
                        p1 = min.method_1031(0.0, u, v);
                        p2 = min.method_1031(1.0, u, v);
                    } else if (axis == 1) {
                        p1 = min.method_1031(u, 0.0, v);
                        p2 = min.method_1031(u, 1.0, v);
                    } else {
                        p1 = min.method_1031(u, v, 0.0);
                        p2 = min.method_1031(u, v, 1.0);
                    }
                    // Widen the edge perpendicular to both the edge and the view direction.
                    class_243 dir = p2.method_1020(p1).method_1036(camPos.method_1020(p1)).method_1029();
                    class_243 off = dir.method_1021(halfWidth);
                    renderQuad(entry, buffer, p1.method_1020(off), p2.method_1020(off),
                            p2.method_1019(off), p1.method_1019(off), edgeColor, edgeColor);
                }
            }
        }
    }

    // Emits one of the six unit-cube faces at a given face index (0 down, 1 up, 2 -z, 3 +z, 4 -x,
    // 5 +x) with a flat color.
    private static void renderCubeFace(class_4587.class_4665 entry, class_4588 buffer, class_243 min, int face, int color) {
        class_243[] corners = switch (face) {
            case 0 -> new class_243[]{min, min.method_1031(1.0, 0.0, 0.0),
                    min.method_1031(1.0, 0.0, 1.0), min.method_1031(0.0, 0.0, 1.0)};
            case 1 -> new class_243[]{min.method_1031(0.0, 1.0, 0.0),
                    min.method_1031(1.0, 1.0, 0.0), min.method_1031(1.0, 1.0, 1.0),
                    min.method_1031(0.0, 1.0, 1.0)};
            case 2 -> new class_243[]{min, min.method_1031(1.0, 0.0, 0.0),
                    min.method_1031(1.0, 1.0, 0.0), min.method_1031(0.0, 1.0, 0.0)};
            case 3 -> new class_243[]{min.method_1031(0.0, 0.0, 1.0),
                    min.method_1031(1.0, 0.0, 1.0), min.method_1031(1.0, 1.0, 1.0),
                    min.method_1031(0.0, 1.0, 1.0)};
            case 4 -> new class_243[]{min, min.method_1031(0.0, 0.0, 1.0),
                    min.method_1031(0.0, 1.0, 1.0), min.method_1031(0.0, 1.0, 0.0)};
            default -> new class_243[]{min.method_1031(1.0, 0.0, 0.0),
                    min.method_1031(1.0, 0.0, 1.0), min.method_1031(1.0, 1.0, 1.0),
                    min.method_1031(1.0, 1.0, 0.0)};
        };
        renderQuad(entry, buffer, corners[0], corners[1], corners[2], corners[3], color, color);
    }

    // Emits a 48-segment ring of thin quads in the XZ plane around an origin (optionally rotated,
    // with a color gradient from colorInner at the inner edge to colorOuter at the outer edge).
    private static void renderRing(class_4587.class_4665 entry, class_4588 buffer, class_243 c,
            double radius, double halfThickness, double rotation, int colorInner, int colorOuter) {
        for (int i = 0; i < 48; i++) {
            double a = 6.283185307179586 * i / 48 + rotation;
            double a2 = 6.283185307179586 * (i + 1) / 48 + rotation;
            class_243 p1 = c.method_1031(Math.cos(a) * (radius - halfThickness), 0.0, Math.sin(a) * (radius - halfThickness));
            class_243 p2 = c.method_1031(Math.cos(a2) * (radius - halfThickness), 0.0, Math.sin(a2) * (radius - halfThickness));
            class_243 p3 = c.method_1031(Math.cos(a2) * (radius + halfThickness), 0.0, Math.sin(a2) * (radius + halfThickness));
            class_243 p4 = c.method_1031(Math.cos(a) * (radius + halfThickness), 0.0, Math.sin(a) * (radius + halfThickness));
            renderQuad(entry, buffer, p1, p2, p3, p4, colorInner, colorOuter);
        }
    }

    // Emits a double-sided quad (once per winding) with colorStart on the nw-ne edge and colorEnd
    // on the se-sw edge, giving the gradients seen throughout these effects.
    private static void renderQuad(class_4587.class_4665 entry, class_4588 buffer, class_243 nw,
            class_243 ne, class_243 se, class_243 sw, int colorStart, int colorEnd) {
        emitVertex(entry, buffer, nw, 0.0f, 1.0f, colorStart);
        emitVertex(entry, buffer, ne, 1.0f, 1.0f, colorStart);
        emitVertex(entry, buffer, se, 1.0f, 0.0f, colorEnd);
        emitVertex(entry, buffer, sw, 0.0f, 0.0f, colorEnd);
        emitVertex(entry, buffer, sw, 0.0f, 0.0f, colorEnd);
        emitVertex(entry, buffer, se, 1.0f, 0.0f, colorEnd);
        emitVertex(entry, buffer, ne, 1.0f, 1.0f, colorStart);
        emitVertex(entry, buffer, nw, 0.0f, 1.0f, colorStart);
    }

    // Emits a single full-bright world-space vertex with an upward normal.
    private static void emitVertex(class_4587.class_4665 entry, class_4588 buffer, class_243 p,
            float u, float v, int color) {
        buffer.method_56824(entry, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                .method_39415(color)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(entry, 0.0f, 1.0f, 0.0f);
    }

    // Multiplies each RGB channel of a packed RGB color by a factor clamped to [0,1] and forces the
    // alpha byte to full, used for fading colors in/out over their lifecycle.
    private static int blendColor(int rgb, float factor) {
        float a = AnimationUtils.clamp01(factor);
        return 0xFF000000
                | (Math.round(((rgb >> 16) & 0xFF) * a) << 16)
                | (Math.round(((rgb >> 8) & 0xFF) * a) << 8)
                | Math.round((rgb & 0xFF) * a);
    }

    private static boolean isShockwaveExpired(long now, Shockwave sw) {
        return now - sw.startTime() > shockwaveLifeMs;
    }

    private static boolean isHaloExpired(long now, Halo h) {
        return now > h.endTime() + 400;
    }

    // A single shockwave: an expanding ground ring at an origin point, started at given time.
    private record Shockwave(class_243 origin, long startTime) {
    }

    // A halo: the owning entity id plus the geometry and timing needed to render it.
    private record Halo(int entityId, double baseY, class_243 center, class_243 axis,
                        double length, long startTime, long endTime,
                        List<int[]> cubes, List<int[]> tiles) {
    }
}

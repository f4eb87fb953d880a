/*
 * Renders JSON-described waypoints in the world as a ring-shaped zone plus a scaled orb at its
 * centre. renderWaypoint parses the position and radius, skips entries that are too far from the
 * camera, translates to the waypoint relative to the camera, and queues two draw commands on one
 * layer. renderZone builds its walls, bands, ticks and optional disc from quads via addFace, which
 * writes each quad twice with opposite winding. pickColor supplies the RGB, and addFace sets the
 * alpha per quad edge.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_746;

final class WaypointRenderer {
    private static final String[] strings = {StringDecoderTwelve.decode("", -843724720), StringDecoderTwelve.decode("", 528923772), StringDecoderTwelve.decode("", -961098219), StringDecoderTwelve.decode("", 934003325), StringDecoderTwelve.decode("", 416458681), StringDecoderTwelve.decode("", 995478539), StringDecoderTwelve.decode("", 967842504), StringDecoderTwelve.decode("", 62518782)};
    private static final class_2960 RING_TEXTURE = class_2960.method_60655(strings[6], strings[7]);
    /**
     * Number of slices around the ring wall and its floor band.
     */
    private static final int SEGMENTS = 72;

    /**
     * Returns [x, y, z, radius] only when the type field equals strings[2] and the array has
     * exactly four entries; otherwise it returns null.
     */
    static double[] parsePosition(JsonObject p) {
        JsonArray array = JsonUtil.getArray(p, strings[0]);
        if (!JsonUtil.getString(p, strings[1]).equals(strings[2]) || array.size() != 4) return null;
        return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble(), array.get(3).getAsDouble()};
    }

    static int pickColor(JsonObject object) {
        // When the flag is set, the colour alternates every 160 ms; otherwise an empty owner, an
        // owner matching the local player's method_5820 and any other owner each get their own
        // colour.
        if (JsonUtil.getBoolean(object, strings[3])) return (System.currentTimeMillis() / 160L % 2L == 0L) ? 16726863 : 16743004;
        String name = JsonUtil.getString(object, strings[4]);
        if (name.isEmpty()) return 16770800;
        class_746 player = class_310.method_1551().field_1724;
        return player != null && name.equals(player.method_5820()) ? 16748480 : 16732038;
    }

    static void renderWaypoint(WorldRenderContext context, JsonObject object) {
        double[] position = parsePosition(object);
        if (position == null) return;
        class_243 camera = context.worldState().field_63082.field_63078;
        // Skips the waypoint when there is no camera or when method_1028 exceeds 147456.
        if (camera == null || camera.method_1028(position[0], position[1], position[2]) > 147456.0) return;

        // Seconds wrap every 60 s, keeping the float small enough for smooth sine animation.
        float time = (System.nanoTime() % 60_000_000_000L) / 1_000_000_000F;
        float radius = (float) position[3];
        int color = pickColor(object);
        boolean hasOwner = !JsonUtil.getString(object, strings[4]).isEmpty();
        class_4587 matrices = context.matrices();
        matrices.method_22903();
        // Vertices are placed relative to the camera position.
        matrices.method_22904(position[0] - camera.field_1352, position[1] - camera.field_1351, position[2] - camera.field_1350);

        class_1921 layer = class_12249.method_75988(RING_TEXTURE, true);
        context.commandQueue().method_73483(matrices, layer, (entry, consumer) ->
                renderZone(entry, consumer, radius, time, color, hasOwner));

        // The orb is drawn at 0.42 scale with three colours, the first being the waypoint colour.
        matrices.method_22905(0.42F, 0.42F, 0.42F);
        int[] colors = {color, 12725759, 16770800};
        context.commandQueue().method_73483(matrices, layer, (entry, consumer) ->
                OrbRenderer.renderOrb(entry, consumer, time, strings[5], 0.0F, colors));
        matrices.method_22909();
    }

    private static void renderZone(class_4587.class_4665 entry, class_4588 consumer, float radius, float time, int color, boolean hasOwner) {
        // Pulse ranges from 0 to 1 with a period of about 2.09 s (2π/3).
        float pulse = 0.5F + 0.5F * (float) Math.sin(time * 3.0F);
        float height = 2.4F;
        // Phase cycles from 0 to 1 every 2 s and drives a band that climbs the wall.
        float phase = (time * 0.5F) % 1.0F;

        for (int segment = 0; segment < SEGMENTS; segment++) {
            double angle = Math.PI * 2 * segment / SEGMENTS;
            double nextAngle = Math.PI * 2 * (segment + 1) / SEGMENTS;
            float x0 = (float) Math.cos(angle) * radius;
            float z0 = (float) Math.sin(angle) * radius;
            float x1 = (float) Math.cos(nextAngle) * radius;
            float z1 = (float) Math.sin(nextAngle) * radius;

            // Wall alpha runs from 0.42–0.57 at the base to 0 at the top.
            addFace(entry, consumer, x0, 0.0F, z0, x1, 0.0F, z1, x1, height, z1, x0, height, z0, color, 0.42F + 0.15F * pulse, 0.0F);

            float riseY = phase * height;
            // The band is 0.25 tall, clipped at the wall top, and its alpha fades as it rises.
            float top = Math.min(height, riseY + 0.25F);
            addFace(entry, consumer, x0, riseY, z0, x1, riseY, z1, x1, top, z1, x0, top, z0, 16777215, 0.5F * (1.0F - phase), 0.05F);

            // Floor band from radius - 1.1 out to radius; the inner edge has alpha 0.1 and the
            // outer edge 0.45–0.65.
            addFace(entry, consumer,
                    (float) Math.cos(angle) * (radius - 1.1F), 0.04F, (float) Math.sin(angle) * (radius - 1.1F),
                    (float) Math.cos(nextAngle) * (radius - 1.1F), 0.04F, (float) Math.sin(nextAngle) * (radius - 1.1F),
                    x1, 0.04F, z1, x0, 0.04F, z0,
                    color, 0.1F, 0.45F + 0.2F * pulse);
        }

        for (int segment = 0; segment < 12; segment++) {
            // Twelve ticks spanning 0.32 rad each rotate around the ring, faster when the waypoint
            // has an owner.
            double angle = Math.PI * 2 * segment / 12 + time * (hasOwner ? 0.9 : 0.35);
            float innerRadius = radius - 2.1F;
            float outerRadius = radius - 1.5F;
            float halfSpan = 0.16F;

            addFace(entry, consumer,
                    (float) Math.cos(angle - halfSpan) * innerRadius, 0.05F, (float) Math.sin(angle - halfSpan) * innerRadius,
                    (float) Math.cos(angle + halfSpan) * innerRadius, 0.05F, (float) Math.sin(angle + halfSpan) * innerRadius,
                    (float) Math.cos(angle + halfSpan) * outerRadius, 0.05F, (float) Math.sin(angle + halfSpan) * outerRadius,
                    (float) Math.cos(angle - halfSpan) * outerRadius, 0.05F, (float) Math.sin(angle - halfSpan) * outerRadius,
                    color, 0.7F, 0.7F);
        }

        if (hasOwner) {
            for (int segment = 0; segment < 36; segment++) {
                double angle = Math.PI * 2 * segment / 36;
                double nextAngle = Math.PI * 2 * (segment + 1) / 36;
                float capRadius = radius - 1.2F;
                // Each quad repeats the centre point twice, so it draws as a triangle, and 36 of
                // them fill the disc.
                addFace(entry, consumer, 0.0F, 0.03F, 0.0F, 0.0F, 0.03F, 0.0F,
                        (float) Math.cos(nextAngle) * capRadius, 0.03F, (float) Math.sin(nextAngle) * capRadius,
                        (float) Math.cos(angle) * capRadius, 0.03F, (float) Math.sin(angle) * capRadius,
                        color, 0.14F, 0.05F);
            }
        }
    }

    // Emits the quad from both sides so it stays visible without culling concerns
    private static void addFace(class_4587.class_4665 entry, class_4588 consumer,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float x3, float y3, float z3,
                                float x4, float y4, float z4,
                                int color, float alphaA, float alphaB) {
        // The alpha goes into the top byte by OR, so the colour must carry no alpha bits; for
        // example, 0.42 gives alpha 107.
        int colorA = color | Math.clamp(Math.round(255.0F * alphaA), 0, 255) << 24;
        int colorB = color | Math.clamp(Math.round(255.0F * alphaB), 0, 255) << 24;
        addVertex(entry, consumer, x1, y1, z1, colorA);
        addVertex(entry, consumer, x2, y2, z2, colorA);
        addVertex(entry, consumer, x3, y3, z3, colorB);
        addVertex(entry, consumer, x4, y4, z4, colorB);
        // Reverse-order pass so the quad faces both ways.
        addVertex(entry, consumer, x4, y4, z4, colorB);
        addVertex(entry, consumer, x3, y3, z3, colorB);
        addVertex(entry, consumer, x2, y2, z2, colorA);
        addVertex(entry, consumer, x1, y1, z1, colorA);
    }

    private static void addVertex(class_4587.class_4665 entry, class_4588 consumer, float x, float y, float z, int color) {
        // Every vertex gets UV (0.5, 0.5), the same overlay and light values, and normal (0, 1,
        // 0).
        consumer.method_56824(entry, x, y, z).method_39415(color).method_22913(0.5F, 0.5F)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, 0.0F, 1.0F, 0.0F);
    }
}

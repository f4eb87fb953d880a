/*
 * Draws a zone marker in the world from a JSON object. readBox turns the object into {x, y, z,
 * size}, isInside tests a point against that box, and render queues two geometry passes placed
 * relative to the camera: first the zone's cube of floor, walls and corner pillars, then an orb.
 * All animation comes from one time value in seconds, so both passes of a frame move in step.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

final class BoxZoneRenderer {
    /**
     * Decoded once at class load; indices 0 to 2 serve readBox, 3 goes to the orb, and 4 and 5
     * build the texture id.
     */
    private static final String[] KEYS = {StringDecoderSixteen.decode("", -1441737933), StringDecoderSixteen.decode("", -1271877619), StringDecoderSixteen.decode("", -710061963), StringDecoderSixteen.decode("", -2087515556), StringDecoderSixteen.decode("", 1172631587), StringDecoderSixteen.decode("", -767211186)};
    private static final class_2960 TEXTURE_ID = class_2960.method_60655(KEYS[4], KEYS[5]);
    private static final int COLOR_AMBER = 0xffc93a, COLOR_PALE_YELLOW = 0xfff1b8, COLOR_ORANGE = 0xff9a1f;

    static double[] readBox(JsonObject data) {
        JsonArray box = JsonUtil.getArray(data, KEYS[0]);
        // Yields null unless the type field matches and the array holds exactly four entries; a
        // non-numeric entry throws from getAsDouble instead.
        return JsonUtil.getString(data, KEYS[1]).equals(KEYS[2]) && box.size() == 4 ? new double[]{box.get(0).getAsDouble(), box.get(1).getAsDouble(), box.get(2).getAsDouble(), box.get(3).getAsDouble()} : null;
    }

    static boolean isInside(double[] bounds, double x, double y, double z) {
        // The footprint is a square of side bounds[3], half-open on x and z, with a vertical band
        // from 2 below to 6 above the base: for {10, 64, 20, 5}, x 10 to 15, z 20 to 25 and y 62
        // to 70 count as inside.
        return bounds != null && x >= bounds[0] && x < bounds[0] + bounds[3] && z >= bounds[2] && z < bounds[2] + bounds[3] && y >= bounds[1] - 2d && y <= bounds[1] + 6d;
    }

    static void render(WorldRenderContext context, JsonObject data) {
        double[] box = readBox(data);
        if (box == null) return;

        class_243 camera = context.worldState().field_63082.field_63078;
        // Returns before the matrix stack is touched when there is no camera position or when
        // method_1028 on the box corner exceeds 48 × 48 × 64 = 147456.
        if (camera == null || camera.method_1028(box[0], box[1], box[2]) > 48d * 48d * 64d) return;

        // Time is seconds within a repeating 60-second window, so it wraps back to 0 each minute.
        float time = System.nanoTime() % 60_000_000_000L / 1_000_000_000f, size = (float) box[3];
        class_4587 stack = context.matrices();
        stack.method_22903();
        stack.method_22904(box[0] - camera.field_1352, box[1] - camera.field_1351, box[2] - camera.field_1350);
        class_1921 layer = class_12249.method_75988(TEXTURE_ID, true);
        context.commandQueue().method_73483(stack, layer, (entry, consumer) -> drawCubeLayer(size, time, entry, consumer));
        // The orb is queued after method_46416 with half the size on x and z and method_22905 with
        // 0.55 on all axes, while the cube was queued before either call.
        stack.method_46416(size / 2f, 0f, size / 2f);
        stack.method_22905(0.55f, 0.55f, 0.55f);
        context.commandQueue().method_73483(stack, layer, (entry, consumer) -> drawOrb(time, entry, consumer));
        stack.method_22909();
    }

    private static void drawCube(class_4587.class_4665 entry, class_4588 consumer, float size, float time) {
        float pulse = 0.5f + 0.5f * (float) Math.sin(time * 2.6d), floorHeight = 0.04f;
        // pulse runs from 0 to 1, so the floor's alpha swings between 0.16 and 0.28 and the inset
        // quad's between 0.08 and 0.16; the inset sits 0.01 higher, so the two never share a
        // plane.
        drawQuad(entry, consumer, 0f, floorHeight, 0f, size, floorHeight, 0f, size, floorHeight, size, 0f, floorHeight, size, COLOR_AMBER, 0.16f + 0.12f * pulse, 0.16f + 0.12f * pulse);
        float inset = 0.5f;
        drawQuad(entry, consumer, inset, floorHeight + 0.01f, inset, size - inset, floorHeight + 0.01f, inset, size - inset, floorHeight + 0.01f, size - inset, inset, floorHeight + 0.01f, size - inset, COLOR_PALE_YELLOW, 0.08f + 0.08f * pulse, 0.08f + 0.08f * pulse);

        float height = 1.7f;
        float[][] sides = {{0f, 0f, size, 0f}, {size, 0f, size, size}, {size, size, 0f, size}, {0f, size, 0f, 0f}};
        float progress = time * 0.45f % 1f;
        for (float[] side : sides) {
            // drawQuad's topAlpha goes to the first two vertices, which here are at y = 0, so each
            // wall is 0.55 at the ground and clear at height 1.7.
            drawQuad(entry, consumer, side[0], 0f, side[1], side[2], 0f, side[3], side[2], height, side[3], side[0], height, side[1], COLOR_AMBER, 0.55f, 0f);
            // A band climbs each wall once every 1/0.45 ≈ 2.2 s and fades as it rises: at time 1,
            // progress 0.45 gives y1 0.765, y2 0.985 and fade 0.55. y2 is capped at the wall
            // height.
            float y1 = progress * height, y2 = Math.min(height, y1 + 0.22f), fade = 1f - progress;
            drawQuad(entry, consumer, side[0], y1, side[1], side[2], y1, side[3], side[2], y2, side[3], side[0], y2, side[1], COLOR_PALE_YELLOW, 0.55f * fade, 0.1f * fade);
            drawQuad(entry, consumer, side[0], 0f, side[1], side[2], 0f, side[3], side[2], 0.08f, side[3], side[0], 0.08f, side[1], COLOR_PALE_YELLOW, 0.95f, 0.6f);
        }

        float[][] pillars = {{0f, 0f}, {size, 0f}, {size, size}, {0f, size}};
        for (int index = 0; index < pillars.length; index++) {
            // Each corner's pillar bobs between 2.9 and 3.9 tall, phase-shifted by its index; two
            // crossed quads give it width from every side, and the wider orange pair reaches 70%
            // of its height.
            float x = pillars[index][0], z = pillars[index][1], columnHeight = 3.4f + 0.5f * (float) Math.sin(time * 2f + index), radius = 0.07f;
            drawQuad(entry, consumer, x - radius, 0f, z, x + radius, 0f, z, x + radius, columnHeight, z, x - radius, columnHeight, z, COLOR_PALE_YELLOW, 0.95f, 0f);
            drawQuad(entry, consumer, x, 0f, z - radius, x, 0f, z + radius, x, columnHeight, z + radius, x, columnHeight, z - radius, COLOR_PALE_YELLOW, 0.95f, 0f);

            float wing = 0.32f;
            drawQuad(entry, consumer, x - wing, 0f, z, x + wing, 0f, z, x + wing, columnHeight * 0.7f, z, x - wing, columnHeight * 0.7f, z, COLOR_ORANGE, 0.3f, 0f);
            drawQuad(entry, consumer, x, 0f, z - wing, x, 0f, z + wing, x, columnHeight * 0.7f, z + wing, x, columnHeight * 0.7f, z - wing, COLOR_ORANGE, 0.3f, 0f);
        }
    }

    // Emits the quad in both windings so it is visible from either side.
    private static void drawQuad(class_4587.class_4665 entry, class_4588 consumer, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, int rgb, float topAlpha, float bottomAlpha) {
        // Alpha is rounded, clamped to 0–255 and shifted into the top byte over the 24-bit colour:
        // 0.55 gives 140, so COLOR_AMBER becomes 0x8Cffc93a.
        int top = rgb | Math.clamp(Math.round(255f * topAlpha), 0, 255) << 24, bottom = rgb | Math.clamp(Math.round(255f * bottomAlpha), 0, 255) << 24;
        drawVertex(entry, consumer, x1, y1, z1, top);
        drawVertex(entry, consumer, x2, y2, z2, top);
        drawVertex(entry, consumer, x3, y3, z3, bottom);
        drawVertex(entry, consumer, x4, y4, z4, bottom);
        drawVertex(entry, consumer, x4, y4, z4, bottom);
        drawVertex(entry, consumer, x3, y3, z3, bottom);
        drawVertex(entry, consumer, x2, y2, z2, top);
        drawVertex(entry, consumer, x1, y1, z1, top);
    }

    private static void drawVertex(class_4587.class_4665 entry, class_4588 consumer, float x, float y, float z, int color) {
        // Every vertex gets the same fixed arguments for everything but position and colour.
        consumer.method_56824(entry, x, y, z).method_39415(color).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0f, 1f, 0f);
    }

    private static void drawOrb(float time, class_4587.class_4665 entry, class_4588 consumer) {
        OrbRenderer.renderOrb(entry, consumer, time, KEYS[3], 0f, OrbRenderer.SECONDARY_COLORS);
    }

    private static void drawCubeLayer(float size, float time, class_4587.class_4665 entry, class_4588 consumer) {
        drawCube(entry, consumer, size, time);
    }
}

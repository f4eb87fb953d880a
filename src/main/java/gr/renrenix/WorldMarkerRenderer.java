/*
 * Draws an animated world-space marker from a JSON details object. It draws only when the type
 * field equals strings[2] and the position holds exactly three coordinates. It also needs the
 * value that class_243.method_1028 returns for the camera to be at most 512*512. renderMarker
 * moves the matrix stack to the marker's camera-relative position and queues draw callbacks on the
 * context's command queue, each with a render type built from the glow or beam texture. The
 * callbacks assemble an orb, then a body prism, two frame slabs, a hinged lid prism and a glow
 * slab. While the lid is opened, lifted or faded by the effect name and a progress value from
 * PathEffects, the bouncing effect adds a spark ring and spikes. The remaining methods turn corner
 * arrays into vertices, colours and alpha values.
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
import net.minecraft.class_7833;

final class WorldMarkerRenderer {
    /**
     * Index use: 0 position array, 1 type key, 2 required type value, 3 effect key, 4 to 8 effect
     * names compared below, 9 texture namespace, 10 and 11 texture paths.
     */
    private static final String[] strings = {MarkerStringDecoder.decode("", 2097201566), MarkerStringDecoder.decode("", 340054033),
            MarkerStringDecoder.decode("", 1758165386),
            MarkerStringDecoder.decode("", 331447587),
            MarkerStringDecoder.decode("", 587222517),
            MarkerStringDecoder.decode("", 2085320669),
            MarkerStringDecoder.decode("", -1971925587),
            MarkerStringDecoder.decode("", 1257125671),
            MarkerStringDecoder.decode("", 1158380563),
            MarkerStringDecoder.decode("", 2036303664),
            MarkerStringDecoder.decode("", -127583973),
            MarkerStringDecoder.decode("", 432581378)};

    private static final class_2960 glowTexture = class_2960.method_60655(strings[9], strings[10]);
    private static final class_2960 beamTexture = class_2960.method_60655(strings[9], strings[11]);

    /**
     * 1/256 is one texel of a 256-wide texture. Each UV array is {uMin, vMin, uMax, vMax}; for
     * example, uvTopLeft is about {0.0039, 0.0039, 0.4961, 0.4961}, so no quadrant samples up to
     * the half-way seam.
     */
    private static final float texelScale = 0.00390625f;
    // UV rectangles of the four texture quadrants, each inset by one texel.
    private static final float[] uvTopLeft = {texelScale, texelScale, 1.0f - texelScale - 0.5f, 1.0f - texelScale - 0.5f};
    private static final float[] uvTopRight = {0.5f + texelScale, texelScale, 1.0f - texelScale, 1.0f - texelScale - 0.5f};
    private static final float[] uvBottomLeft = {texelScale, 0.5f + texelScale, 1.0f - texelScale - 0.5f, 1.0f - texelScale};
    private static final float[] uvBottomRight = {0.5f + texelScale, 0.5f + texelScale, 1.0f - texelScale, 1.0f - texelScale};

    static void renderMarker(WorldRenderContext context, JsonObject details, long now) {
        JsonArray position = JsonUtil.getArray(details, strings[0]);
        // Both checks come before any coordinate is read, so a wrong type or a short array exits
        // without indexing into it.
        if (!JsonUtil.getString(details, strings[1]).equals(strings[2]) || position.size() != 3) {
            return;
        }
        double x = position.get(0).getAsDouble();
        double y = position.get(1).getAsDouble();
        double z = position.get(2).getAsDouble();

        class_243 camera = context.worldState().field_63082.field_63078;
        // The marker is skipped when there is no camera position or when the value from
        // method_1028 is larger than 262144.
        if (camera == null || camera.method_1028(x, y, z) > 512 * 512) {
            return;
        }

        String effect = JsonUtil.getString(details, strings[3]);
        float progress = PathEffects.getProgress(details, now);
        // A time in seconds that restarts every 20 seconds, so the value stays in [0, 20).
        float animationTime = (System.nanoTime() % 20_000_000_000L) / 1_000_000_000.0f;

        class_4587 matrices = context.matrices();
        // Each return after this push must pop first, as the early return below does.
        matrices.method_22903();
        matrices.method_22904(x - camera.field_1352, y - camera.field_1351, z - camera.field_1350);

        // The orb is drawn for every effect; one effect shows nothing else.
        context.commandQueue().method_73483(matrices, class_12249.method_75988(glowTexture, true), (entry, consumer) -> renderOrb(animationTime, effect, progress, entry, consumer));

        if (effect.equals(strings[4])) {
            matrices.method_22909();
            return;
        }
        boolean bouncing = effect.equals(strings[5]);
        boolean spinning = effect.equals(strings[6]);
        // Only bouncing markers move along the offset path as progress advances; the other effects
        // sit at the offset for progress 1.0.
        class_243 offset = PathEffects.getOffset(details, bouncing ? progress : 1.0f);
        // Tilt is 0 at the start and end of the animation and peaks at 1 halfway through.
        float tilt = bouncing ? (float) Math.sin(progress * Math.PI) : 0.0f;
        // This is 2.25 full turns across the whole animation; at progress 0.5, spin is 2.25π.
        double spin = progress * Math.PI * 2.0 * 2.25;

        matrices.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
        // The rotation has a base angle of 25 degrees and wobbles by up to 23 degrees, scaled by
        // tilt, so markers that are not bouncing hold steady at 25.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(25.0f + 23.0f * tilt * (float) Math.sin(spin)));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(7.0f * tilt * (float) Math.cos(spin)));

        // For strings[7] the lid opens with an ease-out cubic and is fully open once progress
        // reaches 1/1.75 ≈ 0.571; at progress 0.2 it gives 1 - 0.65³ ≈ 0.725. For strings[8] the
        // lid is always fully open, and for any other effect it stays closed.
        float coreOpen = effect.equals(strings[7]) ? 1.0f - (float) Math.pow(1.0f - Math.min(1.0f, progress * 1.75f), 3.0) : effect.equals(strings[8]) ? 1.0f : 0.0f;
        // Only the strings[8] effect fades, going linearly to fully transparent at progress 1.
        float fade = effect.equals(strings[8]) ? 1.0f - progress : 1.0f;
        // Impact is 1 until progress 0.875 and then drops to 0 at progress 1; at progress 0.95 it
        // is 0.4.
        float impact = bouncing ? Math.min(1.0f, (1.0f - progress) * 8.0f) : 0.0f;
        // Pulse stays in [0, 1]; spinning markers pulse faster, with 4.2 against 2.4 radians per
        // second.
        float pulse = 0.5f + 0.5f * (float) Math.sin(animationTime * (spinning ? 4.2 : 2.4));

        class_1921 solid = class_12249.method_75988(beamTexture, true);
        class_1921 glow = class_12249.method_75988(glowTexture, true);

        // The body and frame are submitted before the hinge transform below, so only the lid and
        // glow slab are queued with the lid's rotation.
        context.commandQueue().method_73483(matrices, solid, (entry, consumer) -> renderBody(fade, impact, animationTime, entry, consumer));
        context.commandQueue().method_73483(matrices, glow, (entry, consumer) -> renderFrame(fade, spinning, pulse, impact, animationTime, entry, consumer));

        // This sets the hinge point at the body's top (y 0.7), just behind its back face (z 0.55);
        // the lid then swings by up to 105 degrees as coreOpen reaches 1.
        matrices.method_22904(0, 0.7, 0.56);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(105.0f * coreOpen));
        context.commandQueue().method_73483(matrices, solid, (entry, consumer) -> renderCore(fade, entry, consumer));
        // The glow slab under the lid is drawn only once the lid has started to open.
        if (coreOpen > 0.0f) {
            context.commandQueue().method_73483(matrices, glow, (entry, consumer) -> renderGlowBox(fade, coreOpen, entry, consumer));
        }

        matrices.method_22909();
    }

    /**
     * Builds a ring of 20 segments, each with two double-sided quads. The first joins the upper
     * points (radius 1.65·impact, height about 2.2) to the lower points (radius 0.93·impact,
     * height 2.87). The second closes toward a centre point at height 3.08, repeated as two
     * corners. Both radii scale with impact, so the ring shrinks to nothing as impact reaches 0.
     */
    private static void drawSparkRing(class_4587.class_4665 entry, class_4588 consumer, float impact, float animationTime) {
        int sparks = 20;
        float wobble = 1.0f + 0.035f * (float) Math.sin(animationTime * 3.1);
        for (int i = 0; i < sparks; i++) {
            double start = Math.PI * 2.0 * i / sparks;
            double end = Math.PI * 2.0 * (i + 1) / sparks;
            float bloomStart = (float) Math.sin(animationTime * 7.0f + i * 1.3);
            float bloomEnd = (float) Math.sin(animationTime * 7.0f + (i + 1) * 1.3);
            float[] topA = polarPoint(start, 1.65f * impact * wobble * (1.0f + 0.04f * bloomStart), 2.2f + 0.08f * bloomStart);
            float[] topB = polarPoint(end, 1.65f * impact * wobble * (1.0f + 0.04f * bloomEnd), 2.2f + 0.08f * bloomEnd);
            float[] baseA = polarPoint(start, 0.93f * impact * wobble, 2.87f);
            float[] baseB = polarPoint(end, 0.93f * impact * wobble, 2.87f);
            // Two of every five segments use the bottom-left quadrant and the rest use the
            // bottom-right one. middleV splits that quadrant's V range at 35% between the two
            // quads.
            float[] baseUv = i % 5 < 2 ? uvBottomLeft : uvBottomRight;
            float middleV = baseUv[1] + (baseUv[3] - baseUv[1]) * 0.35f;
            int color = withAlpha(0xFFFFFFFF, impact);
            drawTexturedQuads(entry, consumer, topA, topB, baseB, baseA, baseUv[0], baseUv[3], baseUv[2], middleV, color);
            float[] base = new float[]{0.0f, 3.08f, 0.0f};
            drawTexturedQuads(entry, consumer, baseA, baseB, base, base, baseUv[0], middleV, baseUv[2], baseUv[1], color);
        }
    }

    /**
     * Because i steps by 5, only four spikes are drawn, at 0, 90, 180 and 270 degrees. The tips
     * use the same formula as the spark ring's outer points, but without the wobble factor.
     */
    private static void drawBeaconSpikes(class_4587.class_4665 entry, class_4588 consumer, float impact, float animationTime) {
        int sparks = 20;
        for (int i = 0; i < sparks; i += 5) {
            double start = Math.PI * 2.0 * i / sparks;
            float bloom = (float) Math.sin(animationTime * 7.0f + i * 1.3);
            float[] tip = polarPoint(start, 1.65f * impact * (1.0f + 0.04f * bloom), 2.2f + 0.08f * bloom);
            float[] baseA = new float[]{tip[0] * 0.33f, 0.72f, tip[2] * 0.31f};
            float[] baseB = new float[]{baseA[0] + 0.025f, 0.72f, baseA[2]};
            int color = withAlpha(0xFFFFCC8D, impact * 0.9f);
            // Each 0.025-wide spike is drawn twice, with the second pass in reverse vertex order,
            // so it shows from both sides.
            drawQuad(entry, consumer, tip, new float[]{tip[0] + 0.025f, tip[1], tip[2]}, baseB, baseA, color);
            drawQuad(entry, consumer, baseA, baseB, new float[]{tip[0] + 0.025f, tip[1], tip[2]}, tip, color);
        }
    }

    /**
     * Returns {x, y, z} on a horizontal circle: x = cos·radius, z = sin·radius, with y passed
     * through as height.
     */
    private static float[] polarPoint(double angle, float radius, float height) {
        return new float[]{(float) Math.cos(angle) * radius, height, (float) Math.sin(angle) * radius};
    }

    /**
     * The corner names read bottom/top, left/right, back/front for the min/max values of Y, X and
     * Z. Each face is shaded by a fixed factor, from 0.5 on the bottom to 1.05 on the top, where
     * white clamps to 255. The top face takes sideUv and the other five faces take capUv.
     */
    private static void drawPrism(class_4587.class_4665 entry, class_4588 consumer, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float[] capUv, float[] sideUv, float alpha) {
        float[] blb = {minX, minY, minZ};
        float[] brb = {maxX, minY, minZ};
        float[] brf = {maxX, minY, maxZ};
        float[] blf = {minX, minY, maxZ};
        float[] tlb = {minX, maxY, minZ};
        float[] trb = {maxX, maxY, minZ};
        float[] trf = {maxX, maxY, maxZ};
        float[] tlf = {minX, maxY, maxZ};
        int color = withAlpha(0xFFFFFFFF, alpha);
        drawPrismFace(entry, consumer, brb, blb, tlb, trb, capUv, tintColor(color, 0.9f));
        drawPrismFace(entry, consumer, brf, brb, trb, trf, capUv, tintColor(color, 0.76f));
        drawPrismFace(entry, consumer, blf, brf, trf, tlf, capUv, color);
        drawPrismFace(entry, consumer, blb, blf, tlf, tlb, capUv, tintColor(color, 0.84f));
        drawPrismFace(entry, consumer, tlf, trf, trb, tlb, sideUv, tintColor(color, 1.05f));
        drawPrismFace(entry, consumer, blb, brb, brf, blf, capUv, tintColor(color, 0.5f));
    }

    private static void drawPrismFace(class_4587.class_4665 entry, class_4588 consumer, float[] p1, float[] p2, float[] p3, float[] p4, float[] uv, int color) {
        // uv[3] is passed as vMin and uv[1] as vMax, so the texture appears flipped vertically on
        // every prism face.
        drawTexturedQuads(entry, consumer, p1, p2, p3, p4, uv[0], uv[3], uv[2], uv[1], color);
    }

    /**
     * Emits eight vertices: the quad, then the same quad in reverse order, which makes it visible
     * from both sides.
     */
    private static void drawTexturedQuads(class_4587.class_4665 entry, class_4588 consumer, float[] p1, float[] p2, float[] p3, float[] p4, float uMin, float vMin, float uMax, float vMax, int color) {
        drawVertex(entry, consumer, p1, uMin, vMin, color);
        drawVertex(entry, consumer, p2, uMax, vMin, color);
        drawVertex(entry, consumer, p3, uMax, vMax, color);
        drawVertex(entry, consumer, p4, uMin, vMax, color);
        drawVertex(entry, consumer, p4, uMin, vMax, color);
        drawVertex(entry, consumer, p3, uMax, vMax, color);
        drawVertex(entry, consumer, p2, uMax, vMin, color);
        drawVertex(entry, consumer, p1, uMin, vMin, color);
    }

    /**
     * Emits five faces with no bottom face, each with drawQuad's single winding and flat texture
     * sample.
     */
    private static void drawBox(class_4587.class_4665 entry, class_4588 consumer, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int color) {
        float[] blb = {minX, minY, minZ};
        float[] brb = {maxX, minY, minZ};
        float[] brf = {maxX, minY, maxZ};
        float[] blf = {minX, minY, maxZ};
        float[] tlb = {minX, maxY, minZ};
        float[] trb = {maxX, maxY, minZ};
        float[] trf = {maxX, maxY, maxZ};
        float[] tlf = {minX, maxY, maxZ};
        drawQuad(entry, consumer, brb, blb, tlb, trb, color);
        drawQuad(entry, consumer, brf, brb, trb, trf, color);
        drawQuad(entry, consumer, blf, brf, trf, tlf, color);
        drawQuad(entry, consumer, blb, blf, tlf, tlb, color);
        drawQuad(entry, consumer, tlf, trf, trb, tlb, color);
    }

    /**
     * Every vertex samples the texture centre (0.5, 0.5), so the quad shows the colour of one
     * texel tinted by color.
     */
    static void drawQuad(class_4587.class_4665 entry, class_4588 consumer, float[] p1, float[] p2, float[] p3, float[] p4, int color) {
        for (float[] point : new float[][]{p1, p2, p3, p4}) {
            drawVertex(entry, consumer, point, 0.5f, 0.5f, color);
        }
    }

    private static void drawVertex(class_4587.class_4665 entry, class_4588 consumer, float[] position, float u, float v, int color) {
        consumer.method_56824(entry, position[0], position[1], position[2]).method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(entry, 0, 1, 0);
    }

    /**
     * Replaces the alpha byte and clamps it: 0.5 gives 128 (127.5 rounded), while values above 1
     * give 255 and negative ones give 0.
     */
    static int withAlpha(int rgb, float alpha) {
        return (rgb & 0x00FFFFFF) | (Math.clamp(Math.round(255.0f * alpha), 0, 255) << 24);
    }

    /**
     * Keeps alpha and scales each RGB channel. The masking in scaleChannel removes the sign bits
     * left by the arithmetic shifts; for example, 255 at factor 0.76 becomes 194.
     */
    private static int tintColor(int argb, float factor) {
        return (argb & 0xFF000000)
                | (scaleChannel(argb >> 16, factor) << 16)
                | (scaleChannel(argb >> 8, factor) << 8)
                | scaleChannel(argb, factor);
    }

    private static int scaleChannel(int channel, float factor) {
        return Math.min(255, Math.round((channel & 0xFF) * factor));
    }

    /**
     * This thin slab sits inside the lid prism's footprint. Its opacity drops to 0.6·fade when the
     * lid is fully open.
     */
    private static void renderGlowBox(float fade, float coreOpen, class_4587.class_4665 entry, class_4588 consumer) {
        drawBox(entry, consumer, -0.6f, -0.02f, -1.06f, 0.6f, 0.005f, -0.05f, withAlpha(0xFFFFD6E4, fade * (1.0f - coreOpen * 0.4f)));
    }

    private static void renderCore(float fade, class_4587.class_4665 entry, class_4588 consumer) {
        // The top face uses uvTopRight and the other faces use uvTopLeft.
        drawPrism(entry, consumer, -0.69f, 0.0f, -1.14f, 0.69f, 0.16f, 0.03f, uvTopLeft, uvTopRight, fade);
    }

    private static void renderFrame(float fade, boolean spinning, float pulse, float impact, float animationTime, class_4587.class_4665 entry, class_4588 consumer) {
        // Alpha ranges over 0.35–0.9 for spinning markers and 0.25–0.45 otherwise, before fade is
        // applied.
        float alpha = fade * (spinning ? 0.35f + 0.55f * pulse : 0.25f + 0.2f * pulse);
        // The two slabs wrap the bottom and top edges of the 0.7-tall body and stand 0.015 proud
        // of it on X and Z.
        drawBox(entry, consumer, -0.675f, 0.015f, -0.565f, 0.675f, 0.065f, 0.565f, withAlpha(0xFFEF366F, alpha));
        drawBox(entry, consumer, -0.675f, 0.645f, -0.565f, 0.675f, 0.695f, 0.565f, withAlpha(0xFFEF366F, alpha));
        if (impact > 0.0f) {
            drawBeaconSpikes(entry, consumer, impact, animationTime);
        }
    }

    private static void renderBody(float fade, float impact, float animationTime, class_4587.class_4665 entry, class_4588 consumer) {
        // All six body faces, including the top, use the top-left quadrant.
        drawPrism(entry, consumer, -0.66f, 0.0f, -0.55f, 0.66f, 0.7f, 0.55f, uvTopLeft, uvTopLeft, fade);
        if (impact > 0.0f) {
            drawSparkRing(entry, consumer, impact, animationTime);
        }
    }

    private static void renderOrb(float animationTime, String effect, float progress, class_4587.class_4665 entry, class_4588 consumer) {
        // Passes the orb to OrbRenderer with the PRIMARY_COLORS palette, in the argument order
        // that method expects.
        OrbRenderer.renderOrb(entry, consumer, animationTime, effect, progress, OrbRenderer.PRIMARY_COLORS);
    }

}

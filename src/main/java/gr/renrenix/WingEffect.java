/*
 * Runs a timed spin effect for entities on the client. Each effect is keyed by entity id and has a
 * start time, duration, flap count and base angle. register creates an entry from JSON, and the
 * shared activeEffects map is then read by the pose and offset hooks and by the per-frame render
 * pass. render draws a blade quad, a 24-strip trail and a 48-segment ground ring, and plays a
 * sound at each new flap. Expired entries are removed by render for other entities, and by
 * getBounceOffset for the local player once its fade-out reaches zero.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_638;

/**
 * Timed client-side spin effect per entity: renders a rotating blade, its fading trail and a ground ring,
 * and adjusts the arm pose and vertical offset of the affected entity.
 */
public final class WingEffect {

    /**
     * Indexes 0 to 3 name the JSON members read by register. Index 4 is the shared namespace
     * argument, and 5 to 7 are the paths for the two textures and the sound.
     */
    private static final String[] strings = {StringCipher.decode("", -955133430),
            StringCipher.decode("", 744119252), StringCipher.decode("", -1696917686),
            StringCipher.decode("", 710559671),
            StringCipher.decode("", -224492810),
            StringCipher.decode("",
            -940258690),
            StringCipher.decode("",
            -1638951210),
            StringCipher.decode("", -1030725476)};

    private static final class_2960 ribbonTexture = class_2960.method_60655(strings[4], strings[5]);
    private static final class_2960 glowTexture = class_2960.method_60655(strings[4], strings[6]);
    private static final class_3414 flapSound = class_3414.method_47908(class_2960.method_60655(strings[4], strings[7]));

    private static final float haloFalloff = 6.0F;
    private static final float wingSpreadBase = 2.6F;
    private static final float ringRadius = 6.2F;
    private static final float bounceStrength = 6.5F;
    private static final int fadeInMillis = 350;
    private static final int fadeOutMillis = 500;
    private static final int sweepDegrees = 120;
    private static final int darkColor = 0xA070FF;
    private static final int lightColor = 0xF0E8FF;

    /**
     * Keyed by entity id. A second register for the same id replaces the old state, which restarts
     * the timer and resets lastFlapIndex.
     */
    private static final Map<Integer, FlapState> activeEffects = new HashMap<>();

    private static final class FlapState {
        long startTime;
        long duration;
        int flapCount;
        /**
         * Starting at -1 makes the first frame, with index 0, play the flap sound.
         */
        int lastFlapIndex = -1;
        float baseAngle;
    }

    private WingEffect() {
    }

    static void register(JsonObject root) {
        FlapState state = new FlapState();
        state.startTime = System.currentTimeMillis();
        // The clamp keeps duration at least 300, so progress never divides by zero, and flapCount
        // stays between 1 and 6.
        state.duration = Math.clamp(root.get(strings[0]).getAsInt(), 300, 5000);
        state.flapCount = Math.clamp(root.get(strings[1]).getAsInt(), 1, 6);
        state.baseAngle = root.get(strings[2]).getAsFloat();
        activeEffects.put(root.get(strings[3]).getAsInt(), state);
    }

    /**
     * Normalised elapsed time in 0..1. For example, 500 ms into a 1000 ms effect gives 0.5.
     */
    private static float progress(FlapState state, long now) {
        return AnimationUtils.clamp01((float) (now - state.startTime) / state.duration);
    }

    private static boolean isRunning(FlapState state, long now) {
        return now - state.startTime <= state.duration;
    }

    /**
     * Uses the same formula as render, so the angle stays in step with the drawn blade. NaN
     * signals that no effect is running, and callers can test it with Float.isNaN. For example,
     * with flapCount 3 at progress 0.5 the angle is baseAngle + 540.
     */
    public static float getAngle(int entityId) {
        FlapState state = activeEffects.get(entityId);
        long now = System.currentTimeMillis();
        if (state == null || !isRunning(state, now)) {
            return Float.NaN;
        }
        return state.baseAngle + progress(state, now) * state.flapCount * 360F;
    }

    /**
     * Returns the vertical offset for the local player while the effect fades in and out, 0 otherwise.
     */
    public static float getBounceOffset(class_1297 entity) {
        class_310 client = class_310.method_1551();
        // Only the local player gets an offset. Every other entity returns 0 even with an active
        // entry.
        if (entity == null || client.field_1724 == null || entity != client.field_1724) {
            return 0F;
        }
        FlapState state = activeEffects.get(entity.method_5628());
        if (state == null) {
            return 0F;
        }
        long elapsed = System.currentTimeMillis() - state.startTime;
        // Eases in over fadeInMillis. At elapsed 175 the input is 0.5, smoothStep gives 0.5, and
        // the offset is 6.5 × 0.5 = 3.25.
        float intro = smoothStep(elapsed / (float) fadeInMillis);
        // Eases out during the fadeOutMillis after the duration ends. At duration + 250 the outro
        // is 0.5, and at duration + 500 it reaches 0.
        float outro = 1F - smoothStep((elapsed - state.duration) / (float) fadeOutMillis);
        float envelope = Math.min(intro, elapsed <= state.duration ? 1F : outro);
        // This is the only place the local player's entry is removed, because render keeps it
        // after expiry so the fade-out can finish here.
        if (envelope <= 0F && elapsed > state.duration) {
            activeEffects.remove(entity.method_5628());
            return 0F;
        }
        return bounceStrength * Math.max(0F, envelope);
    }

    /**
     * Cubic ease 3x² − 2x³ on a clamped input, so values outside 0..1 act like the nearest end.
     */
    private static float smoothStep(float t) {
        float x = AnimationUtils.clamp01(t);
        return x * x * (3F - 2F * x);
    }

    /**
     * Blends the arms and body toward a raised pose while the effect runs.
     */
    public static void animateArms(int entityId, class_1306 arm, class_630 body, class_630 rightArm, class_630 leftArm) {
        FlapState state = activeEffects.get(entityId);
        long now = System.currentTimeMillis();
        if (state == null || !isRunning(state, now)) {
            return;
        }
        // Ramps up over the first 90 ms and down over the last 120 ms. The smaller of the two
        // wins, so short effects never reach full raise if the two ramps overlap.
        float raise = Math.min(AnimationUtils.clamp01((now - state.startTime) / 90F),
                AnimationUtils.clamp01((state.startTime + state.duration - now) / 120F));
        // Mirrors the yaw targets depending on whether arm equals class_1306.field_6183.
        float side = arm == class_1306.field_6183 ? 1F : -1F;
        float pitch = -1.45F;
        float yaw = -0.35F * side;
        // Each line moves the current value toward its target by the fraction raise. At raise 1 it
        // is set to the target, and at 0 it is left unchanged.
        rightArm.field_3654 += (pitch - rightArm.field_3654) * raise;
        rightArm.field_3675 += (yaw - rightArm.field_3675) * raise;
        leftArm.field_3654 += (pitch - leftArm.field_3654) * raise;
        leftArm.field_3675 += (0.55F * side - leftArm.field_3675) * raise;
        // Body values are added to rather than blended, so they build on whatever pose was already
        // applied.
        body.field_3675 += -0.25F * side * raise;
        body.field_3654 += 0.12F * raise;
    }

    /**
     * Angle 0 gives (0, 0, 1) and angle 90 gives (-1, 0, 0).
     */
    private static class_243 horizontalDirection(double angleDegrees) {
        double rad = Math.toRadians(angleDegrees);
        return new class_243(-Math.sin(rad), 0D, Math.cos(rad));
    }

    static void render(WorldRenderContext context) {
        if (activeEffects.isEmpty()) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        if (world == null) {
            // Without a world no entity can be looked up, so every effect is dropped.
            activeEffects.clear();
            return;
        }

        long now = System.currentTimeMillis();
        float tickDelta = client.method_61966().method_60637(false);
        class_243 camera = context.worldState().field_63082.field_63078;
        if (camera == null) {
            return;
        }

        class_4587 matrices = context.matrices();
        // The push here must be matched by the pop at the end. The translation by the negative
        // camera position lets the later vertices be given in world coordinates.
        matrices.method_22903();
        matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

        class_1921 ribbonLayer = class_12249.method_75994(ribbonTexture);
        class_1921 glowLayer = class_12249.method_75974(glowTexture, 0.0F, 0.0F);

        // Iterates over a copy so that removing entries inside the loop does not disturb
        // iteration.
        for (var entry : Map.copyOf(activeEffects).entrySet()) {
            FlapState state = entry.getValue();
            class_1297 entity = world.method_8469(entry.getKey());
            // Effects for entities not currently found in the world are kept, not removed.
            if (entity == null) {
                continue;
            }
            if (!isRunning(state, now)) {
                // The local player's expired entry stays so getBounceOffset can finish its
                // fade-out and then remove it.
                if (entity != client.field_1724) {
                    activeEffects.remove(entry.getKey());
                }
                continue;
            }

            float progress = progress(state, now);
            double angle = state.baseAngle + progress * state.flapCount * 360F;
            // The min keeps progress 1.0 from yielding flapCount as an index. For example, with
            // count 3 and progress 0.5 the index is 1, and the sound pitch is 0.9 + 0.1 = 1.0.
            int flapIndex = Math.min(state.flapCount - 1, (int) (progress * state.flapCount));
            if (flapIndex != state.lastFlapIndex) {
                state.lastFlapIndex = flapIndex;
                class_243 soundPos = entity.method_73189();
                world.method_8486(soundPos.field_1352, soundPos.field_1351, soundPos.field_1350, flapSound,
                        class_3419.field_15248, 1F, 0.9F + flapIndex * 0.1F, false);
            }

            class_243 pos = entity.method_30950(tickDelta);
            // Fades in over 100 ms and out over the last 150 ms.
            float alpha = Math.min(AnimationUtils.clamp01((now - state.startTime) / 100F),
                    AnimationUtils.clamp01((state.startTime + state.duration - now) / 150F));
            // Fractional part of the flap position. For example, 1.5 flaps gives a spin of 0.5,
            // which drives the ring pulse in renderHalo.
            float spin = progress * state.flapCount - (int) (progress * state.flapCount);

            // The lambdas capture the values for this entity, so each queued command draws with
            // them even if it runs after the loop moves on.
            context.commandQueue().method_73483(matrices, ribbonLayer,
                    (pose, vertices) -> renderWingLayer(pos, angle, alpha, pose, vertices));
            context.commandQueue().method_73483(matrices, glowLayer,
                    (pose, vertices) -> renderHaloLayer(pos, angle, alpha, spin, pose, vertices));
        }

        matrices.method_22909();
    }

    private static void renderWing(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double angle,
            float alpha) {
        // Alpha only decides whether the blade is drawn. Its vertices are written with color -1
        // whatever alpha is.
        if (alpha <= 0F) {
            return;
        }
        // The quad runs lengthwise along forward from root to tip, and its width comes from side
        // between the factors -0.18 and 0.82. U goes from 0 at the root to 1 at the tip.
        class_243 forward = horizontalDirection(angle);
        class_243 side = horizontalDirection(angle + 90D).method_1021(0.82D).method_1031(0D, 0.55D, 0D).method_1029()
                .method_1021(wingSpreadBase);
        class_243 anchor = center.method_1031(0D, 1.05D, 0D).method_1019(forward.method_1021(0.35D));
        class_243 root = anchor.method_1020(forward.method_1021(0.35D));
        class_243 tip = anchor.method_1019(forward.method_1021(5.65D));
        class_243 flatA = side.method_1021(-0.18D);
        class_243 flatB = side.method_1021(0.82D);
        class_243 normal = forward.method_1036(side).method_1029();

        putWingVertex(entry, consumer, root.method_1019(flatA), 0F, 1F, normal);
        putWingVertex(entry, consumer, tip.method_1019(flatA), 1F, 1F, normal);
        putWingVertex(entry, consumer, tip.method_1019(flatB), 1F, 0F, normal);
        putWingVertex(entry, consumer, root.method_1019(flatB), 0F, 0F, normal);
    }

    private static void renderHalo(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double angle,
            float alpha, float spin) {
        class_243 head = center.method_1031(0D, 1.05D, 0D);
        int strips = 24;
        // The 24 strips sweep sweepDegrees (120) backward from the current angle, 5 degrees each.
        // The inner edge uses factor 3.6 and the outer edge 6.1, raised by 0.55 + 0.35t.
        for (int i = 0; i < strips; i++) {
            double angle1 = angle - (double) (sweepDegrees * (i + 1)) / strips;
            double angle0 = angle - (double) (sweepDegrees * i) / strips;
            // t falls from 1 at the blade to 0 at the end of the sweep. Squared in the colors, it
            // makes the trail fade quickly behind the blade.
            float t1 = 1F - (float) (i + 1) / strips;
            float t0 = 1F - (float) i / strips;
            class_243 d1 = horizontalDirection(angle1);
            class_243 d0 = horizontalDirection(angle0);
            class_243 lift1 = new class_243(0D, 0.55D + 0.35D * t1, 0D);
            class_243 lift0 = new class_243(0D, 0.55D + 0.35D * t0, 0D);
            class_243 a1 = head.method_1019(d1.method_1021(3.6D));
            class_243 a0 = head.method_1019(d0.method_1021(3.6D));
            class_243 b1 = head.method_1019(d1.method_1021(6.1F)).method_1019(lift1);
            class_243 b0 = head.method_1019(d0.method_1021(6.1F)).method_1019(lift0);
            // Only the strips nearest the blade use lightColor, and the rest use darkColor.
            int cA = scaleColor(i < 3 ? lightColor : darkColor, alpha * t1 * t1 * 0.9F);
            int cB = scaleColor(i < 2 ? lightColor : darkColor, alpha * t0 * t0 * 0.9F);
            putQuad(entry, consumer, a1, a0, b0, b1, cA, cB);
        }

        class_243 ground = center.method_1031(0D, 0.04D, 0D);
        // The pulse decays within each flap. At spin 0 impact is 1, giving a ring width factor of
        // 0.16 and alpha × 0.85. At spin 0.5 impact is about 0.05.
        float impact = (float) Math.exp(-spin * 6F);
        int ringColor = scaleColor(darkColor, alpha * (0.25F + 0.6F * impact));
        // There are 48 segments of 7.5 degrees each, spanning ringRadius ± width.
        for (int i = 0; i < 48; i++) {
            class_243 d0 = horizontalDirection(i * 360D / 48);
            class_243 d1 = horizontalDirection((i + 1) * 360D / 48);
            float width = 0.06F + 0.1F * impact;
            putQuad(entry, consumer, ground.method_1019(d0.method_1021(ringRadius - width)),
                    ground.method_1019(d1.method_1021(ringRadius - width)),
                    ground.method_1019(d1.method_1021(ringRadius + width)),
                    ground.method_1019(d0.method_1021(ringRadius + width)), ringColor, ringColor);
        }
    }

    private static void putWingVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 pos, float u,
            float v, class_243 normal) {
        // The vertex order root-flatA, tip-flatA, tip-flatB, root-flatB forms a single quad with
        // one shared normal.
        consumer.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_39415(-1).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
    }

    private static void putQuad(class_4587.class_4665 entry, class_4588 consumer, class_243 a0, class_243 a1,
            class_243 b0, class_243 b1, int alphaColor0, int alphaColor1) {
        // Emits the quad once per winding so it is visible from both sides.
        putVertex(entry, consumer, a0, 0F, 1F, alphaColor0);
        putVertex(entry, consumer, a1, 1F, 1F, alphaColor1);
        putVertex(entry, consumer, b0, 1F, 0F, alphaColor1);
        putVertex(entry, consumer, b1, 0F, 0F, alphaColor0);
        putVertex(entry, consumer, b1, 0F, 0F, alphaColor0);
        putVertex(entry, consumer, b0, 1F, 0F, alphaColor1);
        putVertex(entry, consumer, a1, 1F, 1F, alphaColor1);
        putVertex(entry, consumer, a0, 0F, 1F, alphaColor0);
    }

    private static void putVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 pos, float u, float v,
            int alphaColor) {
        consumer.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_39415(alphaColor).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, 0F, 1F, 0F);
    }

    /**
     * Multiplies each 8-bit channel by alpha clamped to 0..1 and sets the top byte to 0xFF. For
     * example, a red channel of 200 at alpha 0.5 becomes 100.
     */
    private static int scaleColor(int rgb, float alpha) {
        float a = AnimationUtils.clamp01(alpha);
        int r = Math.round(((rgb >> 16) & 255) * a);
        int g = Math.round(((rgb >> 8) & 255) * a);
        int b = Math.round((rgb & 255) * a);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Adapts the command-queue callback's parameter order to renderHalo.
     */
    private static void renderHaloLayer(class_243 pos, double angle, float alpha, float spin,
            class_4587.class_4665 entry, class_4588 vertices) {
        renderHalo(entry, vertices, pos, angle, alpha, spin);
    }

    /**
     * Adapts the command-queue callback's parameter order to renderWing.
     */
    private static void renderWingLayer(class_243 pos, double angle, float alpha, class_4587.class_4665 entry,
            class_4588 vertices) {
        renderWing(entry, vertices, pos, angle, alpha);
    }
}

/*
 * Drives a timed swing animation from per-id start times: onSwing and recordHit stamp ids in
 * hitTimes, recordEffectWindow stores start/end pairs in effectWindows, and tick prunes both maps
 * and, once a swing passes its strike fraction, runs findTarget once and sends the result through
 * messageSender. getProgress turns a stamp into a 0..1 fraction, which applyArmPose,
 * applyItemTransform and drawSwordArc split into wind-up, strike, hold and recover phases at 0.30,
 * 0.52 and 0.62. renderFirstPerson reads the matrices that saveMainTransform stored earlier, so
 * that call must come first. renderWorld draws every other tracked id with quads built by
 * drawStrip and drawQuad.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_9334;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ParryEffects {

    /**
     * Filled once at class initialisation. By use below, index 0 is featureId, 1 and 5 are message
     * types for messageSender, 2 to 4 are JSON keys, 6 is the namespace of every identifier, 7 to
     * 9 and 12 are identifier paths, and 10 and 11 are a system property name and its default.
     */
    private static final String[] strings = {StringDecoderFive.decode("", -130211033),
            StringDecoderFive.decode("", 1681810992), StringDecoderFive.decode("", -80307597),
            StringDecoderFive.decode("", 1762617602), StringDecoderFive.decode("", 1977300580),
            StringDecoderFive.decode("", -645289182), StringDecoderFive.decode("", -1755379483),
            StringDecoderFive.decode("", -1096348478), StringDecoderFive.decode("", 1166658229),
            StringDecoderFive.decode("", -302245513), StringDecoderFive.decode("", -1788489168),
            StringDecoderFive.decode("", 367492756), StringDecoderFive.decode("", 1612096802)};

    static final String featureId = strings[0];
    /**
     * holdsEffectItem compares the component value it reads against this identifier.
     */
    private static final class_2960 itemModelId = class_2960.method_60655(strings[6], strings[7]);
    private static final class_2960 burstTexture = class_2960.method_60655(strings[6], strings[8]);
    private static final class_2960 trailTexture = class_2960.method_60655(strings[6], strings[9]);

    /**
     * Base length of one animation in milliseconds, always multiplied by durationScale; at scale 1
     * the strike check in tick fires at 520 ms and hitTimes entries expire after 1000 ms.
     */
    private static final long effectMillis = 1000L;
    /**
     * Used only by withinWindow and not scaled by durationScale.
     */
    private static final long swingWindowMillis = 950L;

    /**
     * Ray length for the arc-shortening casts in renderFirstPerson and renderWorld; findTarget
     * uses its own literal 5.0.
     */
    private static final double reach = 5.0;
    /**
     * Read at class load; Float.parseFloat throws NumberFormatException on an unparsable property,
     * which fails class initialisation. Scales every duration derived from effectMillis, but not
     * swingWindowMillis or the ring fade timings.
     */
    private static final float durationScale = Float.parseFloat(System.getProperty(strings[10], strings[11]));
    /**
     * Phase boundaries as fractions of progress; the code divides by their differences and by one
     * minus recoverFraction, so they must stay strictly increasing and below 1.
     */
    private static final float windUpFraction = 0.30f;
    private static final float strikeFraction = 0.52f;
    private static final float recoverFraction = 0.62f;
    /**
     * Entity id to the millisecond its animation started; an entry exists only while an animation
     * is live, and getProgress returns -1 for ids without one.
     */
    private static final Map<Integer, Long> hitTimes = new HashMap<>();
    /**
     * Entity id to {start, end} milliseconds for the ring effect drawn in renderWorld.
     */
    private static final Map<Integer, long[]> effectWindows = new HashMap<>();
    /**
     * Zero means no swing yet; tick and withinWindow both compare against it.
     */
    private static long lastSwingTime;
    /**
     * Set by tick after the target report so each swing is reported once; onSwing clears it.
     */
    private static boolean swingHandled;
    /**
     * Non-final hook so the outgoing messages can be redirected; it defaults to a no-op.
     */
    static BiConsumer<String, Map<String, ?>> messageSender = ParryEffects::ignoreMessage;

    // Camera pose captured while the hand is rendered, reused for the first-person trail.
    private static final Matrix4f savedModelView = new Matrix4f();
    /**
     * Filled together with savedModelView and used both to invert the tip position and as the pose
     * for the trail and burst in renderFirstPerson.
     */
    private static final Matrix3f savedNormal = new Matrix3f();
    /**
     * Texture for the cubes from cubeSpecs; each cube samples one quadrant of it.
     */
    private static final class_2960 modelTexture = class_2960.method_60655(strings[6], strings[12]);
    /**
     * Regions as {u0, v0, u1, v1}; drawCubes chooses one by the seventh value of each cubeSpecs
     * row.
     */
    private static final float[] uvTopLeft = {0.0f, 0.0f, 0.5f, 0.5f};
    private static final float[] uvTopRight = {0.5f, 0.0f, 1.0f, 0.5f};
    private static final float[] uvBottomLeft = {0.0f, 0.5f, 0.5f, 1.0f};
    // min x/y/z, max x/y/z, uv region index
    private static final float[][] cubeSpecs = {
            {7.0f, 0.0f, 7.0f, 9.0f, 9.0f, 9.0f, 0.0f},
            {6.75f, 1.0f, 6.75f, 9.25f, 1.8f, 9.25f, 1.0f},
            {6.75f, 8.2f, 6.75f, 9.25f, 9.2f, 9.25f, 1.0f},
            {6.9f, 2.6f, 6.9f, 9.1f, 3.3f, 9.1f, 2.0f},
            {6.9f, 4.4f, 6.9f, 9.1f, 5.1f, 9.1f, 2.0f},
            {6.9f, 6.2f, 6.9f, 9.1f, 6.9f, 9.1f, 2.0f},
            {7.25f, 9.2f, 7.25f, 8.75f, 12.0f, 8.75f, 2.0f},
    };

    private ParryEffects() {
    }

    /**
     * Leaves swingHandled as it was; with lastSwingTime at zero, tick returns before checking it
     * until the next onSwing.
     */
    static void reset() {
        hitTimes.clear();
        effectWindows.clear();
        lastSwingTime = 0L;
    }

    /**
     * Returns false when the component is absent, since the null check runs before equals.
     */
    static boolean holdsEffectItem(class_1657 player) {
        class_2960 itemModel = player.method_6047().method_58694(class_9334.field_54199);
        return itemModel != null && itemModel.equals(itemModelId);
    }

    /**
     * With a swing at 10000 ms, a call at 10900 gives 900 < 950 and returns true, while a call at
     * 10950 returns false.
     */
    static boolean withinWindow() {
        return System.currentTimeMillis() - lastSwingTime < swingWindowMillis;
    }

    /**
     * Clearing swingHandled re-arms the one-time target report in tick, and stamping the local
     * player's id lets its animation start on the same clock as the swing timer. With no local
     * player only the timer and the message happen.
     */
    static void onSwing() {
        lastSwingTime = System.currentTimeMillis();
        swingHandled = false;
        class_746 localPlayer = class_310.method_1551().field_1724;
        if (localPlayer != null) {
            hitTimes.put(localPlayer.method_5628(), lastSwingTime);
        }
        messageSender.accept(strings[1], Map.of());
    }

    /**
     * Overwrites any existing entry, so a repeated id restarts its animation. A payload without
     * the strings[2] key makes Gson's get return null, and getAsInt then throws
     * NullPointerException.
     */
    static void recordHit(JsonObject payload) {
        hitTimes.put(payload.get(strings[2]).getAsInt(), System.currentTimeMillis());
    }

    /**
     * The window runs from now for the payload's strings[4] value in milliseconds; a zero or
     * negative value gives an end at or before now, so isExpired removes it once the clock passes
     * that end.
     */
    static void recordEffectWindow(JsonObject payload) {
        long now = System.currentTimeMillis();
        effectWindows.put(payload.get(strings[3]).getAsInt(),
                new long[]{now, now + payload.get(strings[4]).getAsLong()});
    }

    /**
     * Returns before pruning when either field is null, so entries then stay in the maps until
     * ticks resume.
     */
    static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Pruning runs before the swing check so entries expire even when no swing is pending.
        hitTimes.values().removeIf(timestamp -> isHitExpired(now, timestamp));
        effectWindows.values().removeIf(window -> isExpired(now, window));
        // With scale 1 the report waits until at least 1000 * 0.52 = 520 ms after the swing;
        // swingHandled then blocks it until onSwing runs again.
        if (lastSwingTime == 0L || swingHandled || now - lastSwingTime < effectMillis * durationScale * strikeFraction) {
            return;
        }
        swingHandled = true;
        class_1657 target = findTarget(client, client.field_1724);
        // The id is -1 when findTarget finds nobody.
        messageSender.accept(strings[5], Map.of(strings[3], target == null ? -1 : target.method_5628()));
    }

    /**
     * Casts a ray five units from the eyes along the look vector; if the cast hits, only
     * candidates closer than that hit point can be chosen. Each remaining candidate's box is
     * tested against the same segment, and the candidate whose intersection point is nearest the
     * eyes wins.
     */
    private static class_1657 findTarget(class_310 client, class_1657 player) {
        class_243 eyes = player.method_33571();
        class_243 look = player.method_5828(1.0f);
        class_3959 clip = new class_3959(eyes, eyes.method_1019(look.method_1021(5.0)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
        class_3965 block = client.field_1687.method_17742(clip);
        // When the cast result type is field_1333 the full 5.0 is kept; otherwise the limit is the
        // distance from the eyes to the hit position.
        double maxTargetDistance = block.method_17783() == class_239.class_240.field_1333 ? 5.0 : eyes.method_1022(block.method_17784());
        class_1657 bestPlayer = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1657 candidate : client.field_1687.method_18456()) {
            // Skips the caller and any candidate failing method_5805 or passing method_7325.
            if (candidate == player || !candidate.method_5805() || candidate.method_7325()) {
                continue;
            }
            // The box from method_5829 is passed through method_1014(0.35) and intersected with
            // the segment; an empty Optional means the segment misses it.
            Optional<class_243> hit = candidate.method_5829().method_1014(0.35)
                    .method_992(eyes, eyes.method_1019(look.method_1021(maxTargetDistance)));
            if (hit.isEmpty()) {
                continue;
            }
            double distance = eyes.method_1022(hit.get());
            // Strictly less, so on equal distances the first candidate in iteration order is kept.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestPlayer = candidate;
            }
        }
        return bestPlayer;
    }

    /**
     * At scale 1, 300 ms after the stamp gives 0.3; from 1000 ms on the clamp holds it at 1 until
     * tick removes the entry.
     */
    private static float getProgress(int entityId) {
        Long startedAt = hitTimes.get(entityId);
        return startedAt == null ? -1.0f : Math.clamp((System.currentTimeMillis() - startedAt) / ((float) effectMillis * durationScale), 0.0f, 1.0f);
    }

    /**
     * Pitch-like field field_3654 of the swinging arm follows a piecewise curve: it eases from 0
     * to -3.0 during wind-up, from -3.0 to -0.7 during the strike, holds -0.7, and then eases back
     * to 0. At progress 0.41 the strike fraction is (0.41 - 0.30) / 0.22 = 0.5, easeOutCubic gives
     * 0.875, and the pose is -3.0 + 2.3 * 0.875 = -0.9875.
     */
    public static void applyArmPose(int entityId, class_1306 handSide, class_630 body, class_630 rightArm, class_630 leftArm) {
        float progress = getProgress(entityId);
        if (progress < 0.0f) {
            return;
        }
        // Only field_6183 selects the right arm with side +1; any other value mirrors onto the
        // left arm with side -1.
        class_630 swingArm = handSide == class_1306.field_6183 ? rightArm : leftArm;
        float side = handSide == class_1306.field_6183 ? 1.0f : -1.0f;

        float swingPose;
        if (progress < windUpFraction) {
            swingPose = -3.0f * easeOutCubic(progress / windUpFraction);
        } else if (progress < strikeFraction) {
            swingPose = -3.0f + 2.3f * easeOutCubic((progress - windUpFraction) / (strikeFraction - windUpFraction));
        } else if (progress < recoverFraction) {
            swingPose = -0.7f;
        } else {
            swingPose = -0.7f * (1.0f - easeOutCubic((progress - recoverFraction) / (1.0f - recoverFraction)));
        }

        // blend back to the vanilla pose over the last 15% of the effect
        float fade = progress < 0.85f ? 1.0f : (1.0f - progress) / 0.15f;
        // The field's incoming value is kept in proportion 1 - fade, so below 0.85 it is replaced
        // outright and at progress 1 it is left untouched; at 0.925 fade is 0.5 and the result is
        // an even mix.
        swingArm.field_3654 = swingArm.field_3654 * (1.0f - fade) + swingPose * fade;
        swingArm.field_3675 = swingArm.field_3675 * (1.0f - fade) + (-0.25f * side) * fade;
        swingArm.field_3674 = swingArm.field_3674 * (1.0f - fade) + (0.15f * side) * fade;

        // The sine factor peaks at progress 0.3125 and reaches zero at 0.625, so the positive
        // twist after the strike shows only between 0.52 and 0.625. The twist is added to the
        // existing body value rather than replacing it.
        float torsoTwist = progress < strikeFraction ? -0.2f : 0.12f;
        body.field_3675 += (torsoTwist * side) * fade
                * (float) Math.sin(Math.PI * Math.min(1.0, progress * 1.6));
    }

    /**
     * Clamps first so inputs outside 0..1 saturate; 0.5 maps to 1 - 0.125 = 0.875, so motion is
     * fast at the start and slow at the end.
     */
    private static float easeOutCubic(float value) {
        float t = AnimationUtils.clamp01(value);
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

    /**
     * The matrices are copied into the static fields, so later changes to the pose stack do not
     * affect them.
     */
    public static void saveMainTransform(class_4587 poseStack) {
        savedModelView.set(poseStack.method_23760().method_23761());
        savedNormal.set(poseStack.method_23760().method_23762());
    }

    /** Progress of the local player's first-person effect, or -1 if none is visible. */
    public static float getLocalProgress() {
        // Returns -1 unless the local player exists, is the entity returned by method_1560, passes
        // the perspective test method_31034, and holds the effect item; otherwise it uses the same
        // progress as the arm pose.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.method_1560() != client.field_1724
                || !client.field_1690.method_31044().method_31034() || !holdsEffectItem(client.field_1724)) {
            return -1.0f;
        }
        return getProgress(client.field_1724.method_5628());
    }

    /**
     * windUp and thrust are 0..1 weights per phase: wind-up raises windUp alone, the strike hands
     * it over to thrust, the hold keeps thrust at 1, and recovery eases thrust to 0. At the start
     * of the strike (windUp 1) this translates by (0.03 * side, 0.06, 0.05) and rotates 24
     * degrees; during the hold it translates by (-0.04 * side, 0.07, -0.06) and rotates -10
     * degrees.
     */
    public static void applyItemTransform(class_4587 poseStack, float progress, float side) {
        float windUp;
        float thrust;
        if (progress < windUpFraction) {
            windUp = easeOutCubic(progress / windUpFraction);
            thrust = 0.0f;
        } else if (progress < strikeFraction) {
            float strike = easeOutCubic((progress - windUpFraction) / (strikeFraction - windUpFraction));
            windUp = 1.0f - strike;
            thrust = strike;
        } else if (progress < recoverFraction) {
            windUp = 0.0f;
            thrust = 1.0f;
        } else {
            windUp = 0.0f;
            thrust = 1.0f - easeOutCubic((progress - recoverFraction) / (1.0f - recoverFraction));
        }
        poseStack.method_46416(side * 0.03f * windUp - side * 0.04f * thrust,
                0.06f * windUp + 0.07f * thrust,
                0.05f * windUp - 0.06f * thrust);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(24.0f * windUp - 10.0f * thrust));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(-side * 10.0f * windUp));
    }

    /**
     * Pushes the stack, places and queues the cube model, computes its tip and pops. It then
     * shortens the arc against the world, builds a frame around the tip-to-target line, and queues
     * the trail and, near the strike, the burst using the saved matrices.
     */
    public static void renderFirstPerson(class_4587 poseStack, class_11659 queue, int packedLight,
                                         float side, float progress) {
        class_310 client = class_310.method_1551();

        poseStack.method_22903();
        poseStack.method_46416((1.5f * side) / 16.0f, 0.03125f, -0.0625f);
        poseStack.method_22907(new Quaternionf().rotationXYZ(0.0f,
                (float) Math.toRadians(90.0f * side),
                (float) Math.toRadians(25.0f * side)));
        // The 0.42 scale, the -0.5 shift and the 1/16 scale together map model coordinates of
        // 0..16 onto a unit cube centred on the pivot and shrunk by 0.42.
        poseStack.method_22905(0.42f, 0.42f, 0.42f);
        poseStack.method_46416(-0.5f, -0.5f, -0.5f);
        poseStack.method_22905(0.0625f, 0.0625f, 0.0625f);

        queue.method_73483(poseStack, class_12249.method_75994(modelTexture),
                (pose, buffer) -> drawCubes(packedLight, pose, buffer));

        // tip of the model, expressed in the saved camera space
        Matrix4f armSpace = poseStack.method_23760().method_23761();
        Matrix4f modelViewCopy = new Matrix4f(savedModelView);
        // The point (8, 12, 8) is the top centre of the highest cube in cubeSpecs, which spans
        // 7.25..8.75 in x and z and tops out at 12. The copy is needed because JOML's invert()
        // changes the matrix it is called on, and savedModelView must stay intact for worldPose.
        Vector3f tip = modelViewCopy.invert().transformPosition(armSpace.transformPosition(new Vector3f(8.0f, 12.0f, 8.0f)));
        // The tip is read before the pop so it still includes the placement transforms pushed
        // above.
        poseStack.method_22909();

        double arcDistance = reach;
        class_746 player = client.field_1724;
        if (player != null && client.field_1687 != null) {
            class_243 eyes = player.method_33571();
            class_243 look = player.method_5828(1.0f);
            class_3959 clip = new class_3959(eyes, eyes.method_1019(look.method_1021(reach)),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
            class_3965 hit = client.field_1687.method_17742(clip);
            if (hit.method_17783() != class_239.class_240.field_1333) {
                // A hit 3.0 away gives an arc of 2.8, and a hit 0.5 away is raised to the minimum
                // of 1.0; a miss keeps the full reach.
                arcDistance = Math.max(1.0, eyes.method_1022(hit.method_17784()) - 0.2);
            }
        }
        class_243 tipV = new class_243(tip.x, tip.y, tip.z);
        // The target sits arcDistance along -z of the saved space, and the arc is aimed from the
        // tip towards it.
        class_243 target = new class_243(0.0, 0.0, -arcDistance);
        class_243 look = target.method_1020(tipV).method_1029();
        // axisA is the cross product of look with (0, 1, 0), and axisB is axisA crossed with look;
        // both are normalised, giving two directions perpendicular to look for the arc's sideways
        // and upward offsets.
        class_243 axisA = look.method_1036(new class_243(0.0, 1.0, 0.0)).method_1029();
        class_243 axisB = axisA.method_1036(look).method_1029();
        // Passed to drawSwordArc as its arc distance, so the fully extended first-person arc ends
        // exactly at target.
        double tipDistance = target.method_1022(tipV);

        long now = System.currentTimeMillis();
        // A fresh stack carries only the saved matrices, so vertices given in saved space go
        // through the same transform the hand was rendered with.
        class_4587 worldPose = new class_4587();
        worldPose.method_23760().method_23761().set(savedModelView);
        worldPose.method_23760().method_23762().set(savedNormal);
        queue.method_73483(worldPose, class_12249.method_75994(trailTexture),
                (pose, buffer) -> drawFirstPersonArc(tipV, look, axisB, axisA, tipDistance, progress, now, pose, buffer));
        // Triangle pulse centred on the strike fraction with a half-width of 0.07: progress 0.55
        // gives 1 - 0.03 / 0.07 ≈ 0.571, and anything outside 0.45..0.59 gives zero, so nothing is
        // queued.
        float burst = AnimationUtils.clamp01(1.0f - Math.abs(progress - strikeFraction) / 0.07f);
        if (burst > 0.0f) {
            queue.method_73483(worldPose, class_12249.method_75974(burstTexture, 0.0f, 0.0f),
                    (pose, buffer) -> drawCenteredBurst(target, axisB, axisA, burst, pose, buffer));
        }
    }

    /**
     * Emits six faces of four vertices each, every vertex with colour -1, the same packed light
     * and the face normal.
     */
    private static void drawBox(class_4587.class_4665 pose, class_4588 buffer, float[] shape, float[] uv, int packedLight) {
        float minX = shape[0];
        float minY = shape[1];
        float minZ = shape[2];
        float maxX = shape[3];
        float maxY = shape[4];
        float maxZ = shape[5];
        // four corners and the normal of each face
        float[][][] faces = {
                {{minX, minY, minZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, minY, minZ}, {0, 0, -1}},
                {{maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}, {minX, minY, maxZ}, {0, 0, 1}},
                {{minX, minY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ}, {minX, minY, minZ}, {-1, 0, 0}},
                {{maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {maxX, minY, maxZ}, {1, 0, 0}},
                {{minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}, {0, 1, 0}},
                {{minX, minY, maxZ}, {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}, {0, -1, 0}},
        };
        // Corner i of every face gets corners[i], so the first vertex takes (u0, v1) and the third
        // takes (u1, v1) swapped to (u1, v0); each face shows the whole region.
        float[][] corners = {{uv[0], uv[3]}, {uv[0], uv[1]}, {uv[2], uv[1]}, {uv[2], uv[3]}};
        for (float[][] face : faces) {
            for (int i = 0; i < 4; i++) {
                buffer.method_56824(pose, face[i][0], face[i][1], face[i][2]).method_39415(-1)
                        .method_22913(corners[i][0], corners[i][1])
                        .method_22922(class_4608.field_21444)
                        .method_60803(packedLight).method_60831(pose, face[4][0], face[4][1], face[4][2]);
            }
        }
    }

    static void renderWorld(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // Returns early when there is no world or nothing is tracked, so no push or pop happens.
        if (client.field_1687 == null || (hitTimes.isEmpty() && effectWindows.isEmpty())) {
            return;
        }

        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) {
            return;
        }
        // Partial-tick value used below to interpolate hand, look and anchor positions between
        // ticks.
        float tickDelta = client.method_61966().method_60637(false);
        long now = System.currentTimeMillis();

        class_4587 poseStack = context.matrices();
        poseStack.method_22903();
        // The translation by minus the camera position lets the draw helpers take world
        // coordinates directly.
        poseStack.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        class_1921 additive = class_12249.method_75974(burstTexture, 0.0f, 0.0f);
        class_1921 matte = class_12249.method_75994(trailTexture);

        // Loops over a snapshot, so changes to hitTimes during the loop do not affect it.
        for (Map.Entry<Integer, Long> entry : Map.copyOf(hitTimes).entrySet()) {
            class_1297 entity = client.field_1687.method_8469(entry.getKey());
            // Ids not found in the world, or not of type class_1657, are skipped here but stay in
            // the map until they expire.
            if (!(entity instanceof class_1657 player)) {
                continue;
            }
            float progress = getProgress(entry.getKey());
            class_243 handPos = player.method_5836(tickDelta);
            class_243 look = player.method_5828(tickDelta);
            class_243 rightBase = look.method_1036(new class_243(0, 1, 0));
            // When look is nearly vertical its cross product with (0, 1, 0) has a squared length
            // below 1e-6, and (1, 0, 0) is used instead so normalising never divides by zero.
            class_243 right = (rightBase.method_1027() < 1.0E-6 ? new class_243(1, 0, 0) : rightBase).method_1029();
            class_243 up = right.method_1036(look).method_1029();
            if (player == client.method_1560() && client.field_1690.method_31044().method_31034()) {
                continue; // drawn by renderFirstPerson instead
            }
            // The arc starts 0.25 along look, 0.38 to the right and 0.35 down from the hand
            // position.
            class_243 tip = handPos.method_1019(look.method_1021(0.25))
                    .method_1019(right.method_1021(0.38))
                    .method_1019(up.method_1021(-0.35));
            class_3965 block = client.field_1687.method_17742(new class_3959(
                    handPos, handPos.method_1019(look.method_1021(reach)),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            // Same shortening rule as in renderFirstPerson, but the ray starts at the hand
            // position and ignores the entity itself.
            double arcDistance = block.method_17783() == class_239.class_240.field_1333 ? reach
                    : Math.max(1.0, handPos.method_1022(block.method_17784()) - 0.2);
            context.commandQueue().method_73483(poseStack, matte,
                    (pose, buffer) -> drawArc(tip, look, up, right, arcDistance, progress, now, cameraPos, pose, buffer));

            // The burst sits where the fully extended arc would end.
            class_243 burstPoint = tip.method_1019(look.method_1021(arcDistance));
            float burst = AnimationUtils.clamp01(1.0f - Math.abs(progress - strikeFraction) / 0.07f);
            if (burst > 0.0f) {
                context.commandQueue().method_73483(poseStack, additive,
                        (pose, buffer) -> drawSparkBurst(burstPoint, up, right, burst, cameraPos, pose, buffer));
            }
        }

        for (Map.Entry<Integer, long[]> entry : Map.copyOf(effectWindows).entrySet()) {
            class_1297 entity = client.field_1687.method_8469(entry.getKey());
            if (entity == null) {
                continue;
            }
            long[] window = entry.getValue();
            class_243 anchor = entity.method_30950(tickDelta);
            // fromStart ramps from 0 to 1 over the first 220 ms and is the grow value for the
            // ring; toEnd only gates drawing, so a window with 15 ms or less left (0.05 * 300) is
            // skipped.
            float fromStart = AnimationUtils.clamp01((now - window[0]) / 220.0f);
            float toEnd = AnimationUtils.clamp01((window[1] - now) / 300.0f);
            // When true, drawRing uses the lower rise factor of 0.45 instead of 0.85.
            boolean local = TrackedPlayerState.isTrackedEntity(entity) && client.field_1690.method_31044().method_31034();
            if (toEnd <= 0.05f) {
                continue;
            }
            context.commandQueue().method_73483(poseStack, matte,
                    (pose, buffer) -> drawRingEffect(anchor, entity, fromStart, now, cameraPos, local, pose, buffer));
        }
        // Pops the entry pushed before the camera translation.
        poseStack.method_22909();
    }

    /**
     * Builds segments + 1 points along t from 0 to 1, then joins consecutive points with tapering
     * strips and adds leaves. In every phase the offset at t = 0 is zero, so the trail always
     * starts exactly at base.
     */
    private static void drawSwordArc(class_4587.class_4665 pose, class_4588 buffer, class_243 base, class_243 look,
                                     class_243 up, class_243 right, double arcDistance, float progress, long now,
                                     class_243 cameraPos, boolean firstPerson) {
        // 16 segments when AnimationUtils.disabled is set, which also turns off the leaves below;
        // otherwise 32.
        int segments = AnimationUtils.disabled ? 16 : 32;
        class_243[] points = new class_243[segments + 1];
        for (int i = 0; i <= segments; i++) {
            double t = (double) i / segments;
            class_243 point;
            if (progress < windUpFraction) {
                double windUp = easeOutCubic(progress / windUpFraction);
                // During wind-up the trail bends back against look, rises and swings sideways in
                // proportion to windUp, with a time-based wobble that grows along t.
                double back = 1.8 * t * windUp;
                double rise = 1.1 * Math.sin((Math.PI / 2.0) * t) * windUp;
                double wobble = Math.sin(now / 160.0 + t * 4.0) * 0.12 * t;
                class_243 offset = look.method_1021(-back)
                        .method_1019(up.method_1021(rise - 1.1 * t * t * (1.0 - windUp * 0.6)))
                        .method_1019(right.method_1021(wobble + 1.3 * t * windUp));
                if (firstPerson) {
                    // coil the trail up and to the side so it stays out of the camera
                    double radius = 0.12 + 1.1 * windUp;
                    // The first-person path runs along a fixed diagonal of up, right and look,
                    // scaled by radius * t, while a small spiral of 2.4 turns circles around it;
                    // the spiral shrinks as windUp grows.
                    double angle = t * (Math.PI * 2.0) * 2.4 + windUp * 6.0;
                    double coil = 0.06 * (1.0 - windUp * 0.8) * t;
                    offset = up.method_1021(0.85).method_1019(right.method_1021(0.5))
                            .method_1019(look.method_1021(0.35)).method_1029().method_1021(radius * t)
                            .method_1019(up.method_1021(-0.25 * radius * t * t + Math.sin(angle) * coil))
                            .method_1019(right.method_1021(Math.cos(angle) * coil + wobble * 0.4));
                }
                point = base.method_1019(offset);
            } else if (progress < strikeFraction) {
                // During the strike the points up to t = strike lie along look, so at strike 0.5
                // the leading half of the trail reaches halfway out; points past it fold back and
                // droop.
                double strike = easeOutCubic((progress - windUpFraction) / (strikeFraction - windUpFraction));
                class_243 sway = right.method_1021((firstPerson ? 0.45 : 1.1) * (1.0 - strike)
                        * Math.sin(Math.PI * Math.min(1.0, t * 1.2)));
                // Math.max(0.05, strike) keeps the divisor non-zero at the very start of the
                // strike.
                if (t <= strike) {
                    point = base.method_1019(look.method_1021(arcDistance * t)).method_1019(sway)
                            .method_1019(up.method_1021(0.25
                                    * Math.sin(Math.PI * t / Math.max(0.05, strike)) * (1.0 - strike)));
                } else {
                    // Rescales the remaining part of t to 0..1; the 0.001 floor avoids division by
                    // zero as strike reaches 1.
                    double tail = (t - strike) / Math.max(0.001, 1.0 - strike);
                    double reached = arcDistance * strike;
                    double droop = (firstPerson ? 0.18 : 0.35) * (1.0 - strike) + 0.06;
                    double bend = Math.PI * Math.min(1.0, tail * 1.6);
                    point = base.method_1019(look.method_1021(reached
                                    - (1.0 - Math.cos(bend)) * 0.5 * (1.0 - strike) * arcDistance * 0.45)).method_1019(sway)
                            .method_1019(up.method_1021(droop * 2.0 * Math.sin(bend * 0.5) + 0.25 * (1.0 - strike)));
                }
            } else if (progress < recoverFraction) {
                // hold runs from 0 to 1 across the hold phase, and the ripple's amplitude shrinks
                // to zero with it.
                double hold = (progress - strikeFraction) / (recoverFraction - strikeFraction);
                point = base.method_1019(look.method_1021(arcDistance * t))
                        .method_1019(up.method_1021(Math.sin(t * Math.PI * 4.0 - hold * 12.0) * 0.06
                                * (1.0 - hold) * t));
            } else {
                double recover = easeOutCubic((progress - recoverFraction) / (1.0f - recoverFraction));
                // At the end of recovery the trail keeps 15 percent of its length in third person
                // and 3 percent in first person.
                double retracted = arcDistance * (1.0 - (firstPerson ? 0.97 : 0.85) * recover);
                double sag = (0.35 + 0.6 * recover) * Math.sin(Math.PI * t);
                point = base.method_1019(look.method_1021(retracted * t))
                        .method_1019(up.method_1021(-(sag * (firstPerson ? 1.0 - recover : 1.0 - recover * 0.3))));
            }
            points[i] = point;
        }
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            // Tapers linearly along the trail: third person goes from about 0.062 near the base to
            // 0.012 at the end, first person from about 0.029 to 0.007.
            double width = firstPerson ? 0.022 * (1.0 - t) + 0.007 : 0.05 * (1.0 - t) + 0.012;
            drawStrip(pose, buffer, points[i - 1], points[i], width, 1.0f, lerpColor(3104290, 10215524, (float) t), cameraPos);
            // Leaves go on points 3, 8, 13 and so on.
            if (i % 5 == 3 && !AnimationUtils.disabled) {
                drawLeaf(pose, buffer, points[i], up, right, (firstPerson ? 0.04 : 0.085) * (1.25 - t), i, now);
            }
        }
    }

    /**
     * A vertical strip 0.5 * strength tall through the centre, plus six spokes 60 degrees apart in
     * the plane of axisA and axisB, each starting 0.1 out and 0.35 * strength long.
     */
    private static void drawBurst(class_4587.class_4665 pose, class_4588 buffer, class_243 center, class_243 axisA,
                                  class_243 axisB, float strength, class_243 cameraPos) {
        drawStrip(pose, buffer, center.method_1023(0.0, 0.25 * strength, 0.0), center.method_1031(0.0, 0.25 * strength, 0.0),
                0.2 * strength, 0.8f * strength, 15728600, cameraPos);
        for (int i = 0; i < 6; i++) {
            double angle = i * Math.PI / 3.0;
            class_243 direction = axisA.method_1021(Math.cos(angle)).method_1019(axisB.method_1021(Math.sin(angle)));
            drawStrip(pose, buffer, center.method_1019(direction.method_1021(0.1)),
                    center.method_1019(direction.method_1021(0.1 + 0.35 * strength)), 0.02, strength, 13172618, cameraPos);
        }
    }

    private static void drawRing(class_4587.class_4665 pose, class_4588 buffer, class_243 anchor, double height,
                                 float grow, float alpha, long now, class_243 cameraPos, boolean firstPerson) {
        // Three strands start 120 degrees apart and each winds 1.4 turns while climbing to rise;
        // the now / 900 term turns them a full circle roughly every 5655 ms.
        double rise = (firstPerson ? height * 0.45 : height * 0.85) * grow;
        // three spiralling strands around the entity
        for (int strand = 0; strand < 3; strand++) {
            class_243 previous = null;
            int steps = 18;
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                double angle = strand * (Math.PI * 2.0) / 3.0 + t * (Math.PI * 2.0) * 1.4 + now / 900.0;
                // The radius narrows from 0.42 at the bottom to 0.34 at the top, with a 0.02
                // time-based jitter.
                double radius = 0.42 - 0.08 * t + 0.02 * Math.sin(now / 120.0 + i);
                class_243 point = anchor.method_1031(Math.cos(angle) * radius, t * rise + 0.03, Math.sin(angle) * radius);
                if (previous != null) {
                    drawStrip(pose, buffer, previous, point, 0.035, 0.9f * alpha, lerpColor(3104290, 8375114, (float) t),
                            cameraPos);
                }
                // Leaves go at steps 3, 6 and so on up to 18 on each strand.
                if (previous != null && i % 3 == 0) {
                    drawLeaf(pose, buffer, point, new class_243(0.0, 1.0, 0.0),
                            new class_243(Math.cos(angle), 0.0, Math.sin(angle)), 0.09, i + strand * 7, now);
                }
                previous = point;
            }
        }
        // ring on the ground
        int ringSegments = 20;
        for (int i = 0; i < ringSegments; i++) {
            double from = (Math.PI * 2.0) * i / ringSegments;
            double to = (Math.PI * 2.0) * (i + 1) / ringSegments;
            double radius = 0.55 + 0.1 * Math.sin(i * 1.7);
            drawStrip(pose, buffer, anchor.method_1031(Math.cos(from) * radius, 0.04, Math.sin(from) * radius),
                    anchor.method_1031(Math.cos(to) * radius, 0.04, Math.sin(to) * radius), 0.03, 0.7f * alpha * grow, 4094506,
                    cameraPos);
        }
    }

    /**
     * Draws a diamond quad from the point, out to a tip at size along a direction in the
     * axisA/axisB plane, and 0.45 * size wide at its middle; the seed fixes the angle and a small
     * time-based sway is added to it.
     */
    private static void drawLeaf(class_4587.class_4665 pose, class_4588 buffer, class_243 at, class_243 axisA,
                                 class_243 axisB, double size, int seed, long now) {
        double angle = seed * 1.3 + Math.sin(now / 200.0 + seed) * 0.3;
        class_243 along = axisA.method_1021(Math.cos(angle)).method_1019(axisB.method_1021(Math.sin(angle)))
                .method_1029().method_1021(size);
        class_243 across = axisA.method_1021(-Math.sin(angle)).method_1019(axisB.method_1021(Math.cos(angle)))
                .method_1029().method_1021(size * 0.45);
        drawQuad(pose, buffer, at, at.method_1019(along.method_1021(0.5)).method_1019(across),
                at.method_1019(along), at.method_1019(along.method_1021(0.5)).method_1020(across),
                7325246, 0.95f);
    }

    /**
     * Blends each 8-bit channel separately and rounds it; t = 0 returns from, t = 1 returns to.
     */
    private static int lerpColor(int from, int to, float t) {
        return Math.round((from >> 16 & 0xff) * (1.0f - t) + (to >> 16 & 0xff) * t) << 16
                | Math.round((from >> 8 & 0xff) * (1.0f - t) + (to >> 8 & 0xff) * t) << 8
                | Math.round((from & 0xff) * (1.0f - t) + (to & 0xff) * t);
    }

    // A segment widened perpendicular to both its direction and the view direction.
    private static void drawStrip(class_4587.class_4665 pose, class_4588 buffer, class_243 start, class_243 end,
                                  double halfWidth, float alpha, int color, class_243 cameraPos) {
        // The offset is the cross product of the segment with the vector from the camera to start,
        // so the strip faces the viewer; a degenerate cross product falls back to an x offset of
        // halfWidth.
        class_243 normal = end.method_1020(start).method_1036(start.method_1020(cameraPos));
        class_243 offset = normal.method_1027() < 1e-09 ? new class_243(halfWidth, 0.0, 0.0)
                : normal.method_1029().method_1021(halfWidth);
        drawQuad(pose, buffer, start.method_1020(offset), end.method_1020(offset), end.method_1019(offset),
                start.method_1019(offset), color, alpha);
    }

    private static void drawQuad(class_4587.class_4665 pose, class_4588 buffer, class_243 first, class_243 second,
                                 class_243 third, class_243 fourth, int color, float alpha) {
        // Alpha is clamped to 0..1 and scaled into the top byte, so color must carry only RGB
        // bits; alpha 0.5 rounds 127.5 to 128.
        int argb = Math.round(AnimationUtils.clamp01(alpha) * 255.0f) << 24 | color;
        // both windings, so the quad is visible from either side
        drawVertex(pose, buffer, first, 0.0f, 0.0f, argb);
        drawVertex(pose, buffer, second, 1.0f, 0.0f, argb);
        drawVertex(pose, buffer, third, 1.0f, 1.0f, argb);
        drawVertex(pose, buffer, fourth, 0.0f, 1.0f, argb);
        drawVertex(pose, buffer, fourth, 0.0f, 1.0f, argb);
        drawVertex(pose, buffer, third, 1.0f, 1.0f, argb);
        drawVertex(pose, buffer, second, 1.0f, 0.0f, argb);
        drawVertex(pose, buffer, first, 0.0f, 0.0f, argb);
    }

    private static void drawVertex(class_4587.class_4665 pose, class_4588 buffer, class_243 position, float u, float v,
                                   int argb) {
        // Every vertex gets the same packed light value and an upward normal, whatever the quad's
        // orientation.
        buffer.method_56824(pose, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
                .method_39415(argb).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(pose, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Adapts drawRing to the lambda shape used in renderWorld, always with full alpha.
     */
    private static void drawRingEffect(class_243 anchor, class_1297 entity, float grow, long now, class_243 cameraPos,
                                       boolean local, class_4587.class_4665 pose, class_4588 buffer) {
        drawRing(pose, buffer, anchor, entity.method_17682(), grow, 1.0f, now, cameraPos, local);
    }

    private static void drawSparkBurst(class_243 center, class_243 axisA, class_243 axisB, float strength,
                                       class_243 cameraPos, class_4587.class_4665 pose, class_4588 buffer) {
        drawBurst(pose, buffer, center, axisA, axisB, strength, cameraPos);
    }

    private static void drawArc(class_243 base, class_243 look, class_243 up, class_243 right, double arcDistance, float progress, long now, class_243 cameraPos, class_4587.class_4665 pose, class_4588 buffer) {
        drawSwordArc(pose, buffer, base, look, up,
                right, arcDistance, progress, now, cameraPos, false);
    }

    private static void drawCenteredBurst(class_243 center, class_243 axisA, class_243 axisB, float strength, class_4587.class_4665 pose, class_4588 buffer) {
        // Passes the zero vector as the camera position because first-person geometry is already
        // in camera space.
        drawBurst(pose, buffer, center, axisA, axisB, strength, class_243.field_1353);
    }

    private static void drawFirstPersonArc(class_243 base, class_243 look, class_243 up, class_243 right, double arcDistance, float progress, long now, class_4587.class_4665 pose, class_4588 buffer) {
        drawSwordArc(pose, buffer, base, look, up,
                right, arcDistance, progress, now, class_243.field_1353, true);
    }

    /**
     * A seventh value of 0 picks the top-left region, 1 the top-right, and anything else the
     * bottom-left.
     */
    private static void drawCubes(int packedLight, class_4587.class_4665 pose, class_4588 buffer) {
        for (float[] shape : cubeSpecs) {
            float[] uv = shape[6] == 0.0f ? uvTopLeft : shape[6] == 1.0f ? uvTopRight : uvBottomLeft;
            drawBox(pose, buffer, shape, uv, packedLight);
        }
    }

    /**
     * Strictly greater, so a window is still live during its end millisecond.
     */
    private static boolean isExpired(long now, long[] window) {
        return now > window[1];
    }

    /**
     * At scale 1 an entry is removed once more than 1000 ms have passed since its stamp.
     */
    private static boolean isHitExpired(long now, Long timestamp) {
        return now - timestamp > effectMillis * durationScale;
    }

    private static void ignoreMessage(String type, Map data) {
    }
}

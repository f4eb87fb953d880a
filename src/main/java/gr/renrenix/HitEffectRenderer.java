/*
 * Drives a client-side hit effect keyed by entity id. handleHitPacket turns each JSON message into
 * either a new per-entity HitState or a release, with an optional Burst, and plays sounds and
 * spawns particles. renderWorld runs each world frame: it appends trail points, prunes expired
 * states and bursts, and queues trail, aura, shockwave and burst geometry. applyHeldPose blends a
 * model's arm and head angles while a state exists, and renderOverlay draws a full-screen effect
 * for the tracked player's state. The static map and burst list are the shared state; only
 * handleHitPacket adds to them and only renderWorld removes from them, and all timing uses
 * System.currentTimeMillis.
 */
package gr.renrenix;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_1106;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1921;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_630;
import net.minecraft.class_638;

import org.joml.Matrix3x2f;

public final class HitEffectRenderer {
    // Resource namespace, packet keys and resource paths
    private static final String[] encodedStrings = {StringDecoder.decode("", 1508135071),
            StringDecoder.decode("", -1395314736), StringDecoder.decode("", 1069342433),
            StringDecoder.decode("", -42967120),
            StringDecoder.decode("", -1583948569), StringDecoder.decode("", -155649602),
            StringDecoder.decode("", 950644606), StringDecoder.decode("", 2120109010), StringDecoder.decode("", -393922045),
            StringDecoder.decode("", 1996081870),
            StringDecoder.decode("", -1311844034), StringDecoder.decode("", -1452299915),
            StringDecoder.decode("", 936416173),
            StringDecoder.decode("", -394889338), StringDecoder.decode("", -2090037686),
            StringDecoder.decode("", -1189010726),
            StringDecoder.decode("", 1872704014)};
    /**
     * Built once at class load with its own location, fragment shader and one named sampler;
     * renderOverlay submits a single full-screen quad with it, sampling a screen copy plus
     * overlayTexture.
     */
    private static final RenderPipeline hitPipeline = RenderPipeline.builder(new RenderPipeline.Snippet[]{class_10799.field_56864})
            .withLocation(class_2960.method_60655(encodedStrings[0], encodedStrings[9]))
            .withFragmentShader(class_2960.method_60655(encodedStrings[0], encodedStrings[10]))
            .withSampler(encodedStrings[11])
            .build();
    /**
     * Second texture bound for the overlay pipeline in renderOverlay.
     */
    private static final class_2960 overlayTexture = class_2960.method_60655(encodedStrings[0], encodedStrings[12]);
    /**
     * Texture behind both render layers that renderWorld builds each frame, one scrolling and one
     * static.
     */
    private static final class_2960 ringTexture = class_2960.method_60655(encodedStrings[0], encodedStrings[13]);
    /**
     * Sounds are resolved once at class initialisation, all under the namespace at index 0.
     */
    private static final class_3414 hitSound = loadSound(encodedStrings[14]);
    private static final class_3414 tickingSound = loadSound(encodedStrings[15]);
    private static final class_3414 burstSound = loadSound(encodedStrings[16]);
    /**
     * Tints are 0xRRGGBB; applyBrightness scales them per use and forces full alpha.
     */
    private static final int CYAN_TINT = 0x7FE8FF;
    private static final int PALE_TINT = 0xE8FBFF;
    private static final int DEEP_BLUE_TINT = 0x2A7CFF;
    /**
     * Used by renderAura as the age window for the trail points that form the aura, and as its
     * freshness scale.
     */
    private static final int FADE_IN_MS = 380;
    /**
     * Maximum age of a trail point before renderWorld drops it, and the scale for trail width and
     * brightness taper.
     */
    private static final int TRAIL_LIFETIME_MS = 1700;
    /**
     * Grace period after the later of release or start before an inactive state with an empty
     * trail is removed.
     */
    private static final int RELEASE_FADE_MS = 520;
    private static final int BURST_LIFETIME_MS = 650;
    /**
     * Fade length for the aura after release and for the overlay's danger term after its end time.
     */
    private static final int RING_FADE_MS = 380;
    /**
     * One state per entity id; a new start for the same id replaces the old state.
     */
    private static final Map<Integer, HitState> effectsByEntity = new HashMap<>();
    private static final List<Burst> bursts = new ArrayList<>();

    private HitEffectRenderer() {
    }

    private static class_3414 loadSound(String path) {
        return class_3414.method_47908(class_2960.method_60655(encodedStrings[0], path));
    }

    /**
     * Missing keys make data.get return null and the getAs call throw, so the message must carry
     * every key its branch reads. A value equal to encodedStrings[3] starts an effect; anything
     * else releases and may fire a burst.
     */
    static void handleHitPacket(JsonObject data) {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        // Without a level the message is dropped and nothing is stored.
        if (level == null) {
            return;
        }
        long now = System.currentTimeMillis();
        int targetId = data.get(encodedStrings[1]).getAsInt();
        // The target may be absent; a start is still recorded, but with a null anchor, no sounds
        // and therefore no shockwave.
        class_1297 target = level.method_8469(targetId);
        if (data.get(encodedStrings[2]).getAsString().equals(encodedStrings[3])) {
            HitState state = new HitState();
            state.entityId = targetId;
            state.startedAt = now;
            // Duration is clamped to 300..5000 ms, so a requested 10000 gives endsAt = now + 5000
            // and a requested 100 gives now + 300.
            state.endsAt = now + Math.clamp(data.get(encodedStrings[4]).getAsInt(), 300, 5000);
            // Facing is horizontal only: y is forced to 0 before normalising.
            class_243 direction = new class_243(data.get(encodedStrings[5]).getAsDouble(), 0, data.get(encodedStrings[6]).getAsDouble()).method_1029();
            state.facing = direction;
            state.anchor = target == null ? null : target.method_73189();
            // If a previous state is replaced, its looping sound is stopped so two copies never
            // overlap.
            HitState previous = effectsByEntity.put(targetId, state);
            if (previous != null && previous.sound != null) {
                mc.method_1483().method_4870(previous.sound);
            }
            if (target != null) {
                class_243 pos = target.method_73189();
                level.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, hitSound, class_3419.field_15248, 1.1F, 1F, false);
                level.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_49049.comp_349(), class_3419.field_15248, 0.5F, 0.7F, false);
                // Kept in state.sound so a release, a replacement or renderWorld's removal can
                // stop it later.
                state.sound = new class_1106(tickingSound, class_3419.field_15248, 0.9F, 1F, target, now);
                mc.method_1483().method_4873(state.sound);
            }
            return;
        }
        // Only the first release stamps releasedAt; repeated releases keep the original time and
        // do not touch the sound again.
        HitState existing = effectsByEntity.get(targetId);
        if (existing != null && existing.releasedAt == 0L) {
            existing.releasedAt = now;
            if (existing.sound != null) {
                mc.method_1483().method_4870(existing.sound);
            }
        }
        if (data.get(encodedStrings[7]).getAsBoolean()) {
            // Here keys 5 and 6 are read as x and z coordinates, together with key 8 as y, rather
            // than as a facing.
            class_243 pos = new class_243(data.get(encodedStrings[5]).getAsDouble(), data.get(encodedStrings[8]).getAsDouble(), data.get(encodedStrings[6]).getAsDouble());
            // A burst with no matching state falls back to +Z as its direction and is still
            // recorded.
            class_243 direction = existing == null ? new class_243(0, 0, 1) : existing.facing;
            if (existing != null) {
                existing.burstFired = true;
                existing.burstAt = now;
            }
            bursts.add(new Burst(pos, direction, now));
            level.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, burstSound, class_3419.field_15248, 1.2F, 1F, false);
            level.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_15213, class_3419.field_15248, 0.8F, 0.75F, false);
            boolean local = TrackedPlayerState.getTrackedPlayerId() == targetId;
            // Six particles when animations are disabled, 14 when the target is the tracked
            // player, otherwise 28.
            int particleCount = AnimationUtils.disabled ? 6 : local ? 14 : 28;
            class_5819 random = level.method_8409();
            for (int i = 0; i < particleCount; i++) {
                // Velocity is a quarter of the facing plus random horizontal jitter and a random
                // upward part; every third particle uses the other particle type.
                double vx = direction.field_1352 * 0.25 + (random.method_43058() - 0.5) * 0.5;
                double vy = random.method_43058() * 0.35;
                double vz = direction.field_1350 * 0.25 + (random.method_43058() - 0.5) * 0.5;
                level.method_8406(i % 3 == 0 ? class_2398.field_11207 : class_2398.field_28013, pos.field_1352, pos.field_1351, pos.field_1350, vx, vy, vz);
            }
        }
    }

    /**
     * Active means not released and within 600 ms past endsAt; for example, with endsAt = start +
     * 1000 the state is active until start + 1600.
     */
    private static boolean isHitActive(HitState state, long now) {
        return state.releasedAt == 0L && now < state.endsAt + 600L;
    }

    /**
     * The fade-in eases over 120 ms. The fade-out stays 1 until endTime, then falls linearly over
     * 220 ms. Unreleased states use min(now, endsAt), so they only start fading after endsAt. For
     * example, 110 ms after release the out term is 0.5.
     */
    private static float computeFade(HitState state, long now) {
        float in = AnimationUtils.clamp01((float) (now - state.startedAt) / 120F);
        long endTime = state.releasedAt != 0L ? state.releasedAt : Math.min(now, state.endsAt);
        float out = now <= endTime ? 1F : AnimationUtils.clamp01(1F - (float) (now - endTime) / 220F);
        return AnimationUtils.easeOutCubic(in) * out;
    }

    /**
     * Each angle moves by (target - current) * fade, so fade 1 sets the target exactly and 0.5
     * goes halfway. Head pitch is added rather than blended. The method returns early when no
     * state exists or the fade has reached 0.
     */
    public static void applyHeldPose(int entityId, class_1306 hand, class_630 head, class_630 rightArm, class_630 leftArm) {
        HitState state = effectsByEntity.get(entityId);
        if (state == null) {
            return;
        }
        float fade = computeFade(state, System.currentTimeMillis());
        if (fade <= 0F) {
            return;
        }
        // field_6183 selects the right arm as active; side mirrors the yaw and roll targets for
        // the left hand.
        boolean rightHand = hand == class_1306.field_6183;
        class_630 active = rightHand ? rightArm : leftArm;
        class_630 off = rightHand ? leftArm : rightArm;
        float side = rightHand ? 1F : -1F;
        active.field_3654 += (-1.45F - active.field_3654) * fade;
        active.field_3675 += (-0.12F * side - active.field_3675) * fade;
        active.field_3674 += (0F - active.field_3674) * fade;
        off.field_3654 += (0.55F - off.field_3654) * fade;
        off.field_3674 += (-0.25F * side - off.field_3674) * fade;
        head.field_3654 += 0.22F * fade;
    }

    static void renderWorld(WorldRenderContext context) {
        // Nothing to draw or prune, so the frame costs nothing.
        if (effectsByEntity.isEmpty() && bursts.isEmpty()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        // Losing the level discards all effects at once.
        if (level == null) {
            effectsByEntity.clear();
            bursts.clear();
            return;
        }
        long now = System.currentTimeMillis();
        float tickDelta = mc.method_61966().method_60637(false);
        class_243 camera = context.worldState().field_63082.field_63078;
        // Returning here skips pruning for this frame; the states are handled on a later frame.
        if (camera == null) {
            return;
        }
        // Seconds that wrap every 100 s; they drive texture scrolling and the sine pulses.
        float uvOffset = (now % 100000L) / 1000F;
        class_4587 matrices = context.matrices();
        // World positions are passed straight to the vertices, so the stack is shifted by the
        // negated camera position; method_22909 at the end pops it again.
        matrices.method_22903();
        matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        // The scroll offset stays within (-1, 0] because of the modulo.
        class_1921 scrollingRingLayer = class_12249.method_75974(ringTexture, (-uvOffset * 2.2F) % 1F, 0);
        class_1921 ringLayer = class_12249.method_75974(ringTexture, 0, 0);
        // An explicit iterator lets states be removed while looping.
        for (var iterator = effectsByEntity.values().iterator(); iterator.hasNext(); ) {
            HitState state = iterator.next();
            class_1297 target = level.method_8469(state.entityId);
            boolean active = isHitActive(state, now);
            if (active && target != null) {
                class_243 pos = target.method_30950(tickDelta);
                TrailPoint last = state.trail.peekLast();
                // A point is added only once the target has moved past the 0.0025 threshold from
                // the last point, so a standing target does not fill the deque.
                if (last == null || last.position.method_1025(pos) > 0.0025) {
                    state.trail.add(new TrailPoint(pos, now));
                }
            }
            // Points are appended in time order, so expired ones are always at the head.
            while (!state.trail.isEmpty() && now - state.trail.peekFirst().time > TRAIL_LIFETIME_MS) {
                state.trail.removeFirst();
            }
            // Unreleased, timed-out states have releasedAt 0, so the max falls back to startedAt.
            // The looping sound is stopped before removal.
            if (!active && state.trail.isEmpty() && now - Math.max(state.releasedAt, state.startedAt) > RELEASE_FADE_MS) {
                if (state.sound != null) {
                    mc.method_1483().method_4870(state.sound);
                }
                iterator.remove();
                continue;
            }
            // The aura is skipped when the tracked entity is viewed under the method_31034 camera
            // option; the trail is still drawn.
            boolean localPlayerView = TrackedPlayerState.isTrackedEntity(target) && mc.field_1690.method_31044().method_31034();
            // Queued callbacks get an immutable copy, so later changes to the deque do not reach
            // them.
            List<TrailPoint> trailSnapshot = List.copyOf(state.trail);
            context.commandQueue().method_73483(matrices, ringLayer, (pose, buffer) -> renderTrail(pose, buffer, trailSnapshot, now));
            if (!localPlayerView) {
                // The fade stays 1 while active and falls over RING_FADE_MS after release. An
                // expired state that was never released has releasedAt 0, which gives fade 0.
                float fade = active ? 1F : AnimationUtils.clamp01(1F - (float) (now - state.releasedAt) / RING_FADE_MS);
                // The anchor sits 0.9 ahead along the facing and 1.25 above the interpolated
                // position; it is null when the target is not found.
                class_243 anchor = target == null ? null : target.method_30950(tickDelta).method_1019(state.facing.method_1021(0.9)).method_1031(0, 1.25, 0);
                context.commandQueue().method_73483(matrices, scrollingRingLayer, (pose, buffer) -> renderAura(pose, buffer, trailSnapshot, now, camera, fade, anchor, uvOffset));
            }
            // The shockwave plays for the first 520 ms, and only when a target position was
            // captured at start.
            if (state.anchor != null && now - state.startedAt < 520L) {
                float shock = (float) (now - state.startedAt) / 520F;
                context.commandQueue().method_73483(matrices, ringLayer, (pose, buffer) -> renderShockwave(pose, buffer, state, shock));
            }
        }
        // Expired bursts are pruned first; the loop then iterates a copy, with progress running
        // from 0 to 1 over BURST_LIFETIME_MS.
        bursts.removeIf(burst -> now - burst.startTime > BURST_LIFETIME_MS);
        for (Burst burst : List.copyOf(bursts)) {
            float progress = (float) (now - burst.startTime) / BURST_LIFETIME_MS;
            context.commandQueue().method_73483(matrices, scrollingRingLayer, (pose, buffer) -> renderBurst(pose, buffer, burst, progress, camera));
        }
        matrices.method_22909();
    }

    /**
     * Each consecutive pair of points forms one flat ribbon quad 0.03 above the ground track. The
     * half-width is 0.5 * (0.4 + 0.6 * freshness), so a new point gives 0.5 and one at end of life
     * gives 0.2. Brightness is 0.45 until freshness drops below about 0.67.
     */
    private static void renderTrail(class_4587.class_4665 pose, class_4588 buffer, List<TrailPoint> trail, long now) {
        for (int i = 1; i < trail.size(); i++) {
            TrailPoint previous = trail.get(i - 1);
            TrailPoint current = trail.get(i);
            class_243 segment = current.position.method_1020(previous.position);
            // Degenerate segments are skipped so the normalised cross vector is not built from a
            // near-zero segment.
            if (segment.method_37268() < 1.0E-6) {
                continue;
            }
            // (-z, 0, x) is the horizontal perpendicular to the segment.
            class_243 cross = new class_243(-segment.field_1350, 0, segment.field_1352).method_1029();
            float freshnessA = 1F - (float) (now - previous.time) / TRAIL_LIFETIME_MS;
            float freshnessB = 1F - (float) (now - current.time) / TRAIL_LIFETIME_MS;
            float widthA = 0.5F * (0.4F + 0.6F * freshnessA);
            float widthB = 0.5F * (0.4F + 0.6F * freshnessB);
            class_243 a1 = previous.position.method_1031(0, 0.03, 0);
            class_243 a2 = current.position.method_1031(0, 0.03, 0);
            // U repeats every 8 segments in steps of 0.125.
            float u0 = i % 8 / 8F;
            addQuad(pose, buffer, a1.method_1020(cross.method_1021(widthA)), a2.method_1020(cross.method_1021(widthB)), a2.method_1019(cross.method_1021(widthB)), a1.method_1019(cross.method_1021(widthA)), u0, u0 + 0.125F, applyBrightness(CYAN_TINT, 0.45F * AnimationUtils.clamp01(freshnessA * 1.5F)), applyBrightness(CYAN_TINT, 0.45F * AnimationUtils.clamp01(freshnessB * 1.5F)));
        }
    }

    /**
     * Only points younger than FADE_IN_MS are used, raised 1 block. They are drawn in two passes,
     * wide cyan at 0.55 then narrow pale at 0.18, each quad turned toward the camera. Width scales
     * with freshness and brightness with its square. For example, a point 190 ms old has freshness
     * 0.5, giving width 0.275 in the first pass and brightness fade * 0.25 * wave.
     */
    private static void renderAura(class_4587.class_4665 pose, class_4588 buffer, List<TrailPoint> trail, long now, class_243 camera, float fade, class_243 anchor, float time) {
        ArrayList<TrailPoint> recent = new ArrayList<>();
        for (TrailPoint point : trail) {
            if (now - point.time < FADE_IN_MS) {
                recent.add(point);
            }
        }
        for (int pass = 0; pass < 2; pass++) {
            float baseWidth = pass == 0 ? 0.55F : 0.18F;
            int tint = pass == 0 ? CYAN_TINT : PALE_TINT;
            for (int i = 1; i < recent.size(); i++) {
                TrailPoint previous = recent.get(i - 1);
                TrailPoint current = recent.get(i);
                class_243 a1 = previous.position.method_1031(0, 1, 0);
                class_243 a2 = current.position.method_1031(0, 1, 0);
                class_243 segment = a2.method_1020(a1);
                if (segment.method_1027() < 1.0E-6) {
                    continue;
                }
                class_243 toward = segment.method_1036(camera.method_1020(a1)).method_1029();
                float freshnessA = 1F - (float) (now - previous.time) / FADE_IN_MS;
                float freshnessB = 1F - (float) (now - current.time) / FADE_IN_MS;
                // The wave oscillates between 0.7 and 1.0 along the segments unless animations are
                // disabled.
                float wave = AnimationUtils.disabled ? 1F : 0.85F + 0.15F * (float) Math.sin(time * 40.0F + i);
                float widthA = baseWidth * freshnessA;
                float widthB = baseWidth * freshnessB;
                addQuad(pose, buffer, a1.method_1020(toward.method_1021(widthA)), a2.method_1020(toward.method_1021(widthB)), a2.method_1019(toward.method_1021(widthB)), a1.method_1019(toward.method_1021(widthA)), (float) i / recent.size(), (float) (i + 1) / recent.size(), applyBrightness(tint, fade * freshnessA * freshnessA * wave), applyBrightness(tint, fade * freshnessB * freshnessB * wave));
            }
        }
        // Two crossed bars, 90 degrees apart, are billboarded at the anchor. They rotate at 1.5
        // rad/s and their length pulses between 0.8 and 1.0 of 0.55.
        if (anchor != null && fade > 0F) {
            // The basis is forward toward the camera, right from forward crossed with world up,
            // and up rebuilt from right and forward.
            class_243 forward = camera.method_1020(anchor).method_1029();
            class_243 right = forward.method_1036(new class_243(0, 1, 0)).method_1029();
            class_243 up = right.method_1036(forward).method_1029();
            float pulse = 0.8F + 0.2F * (float) Math.sin(time * 22.0F);
            for (int ring = 0; ring < 2; ring++) {
                double angle = ring * Math.PI / 2.0 + time * 1.5;
                class_243 a1 = right.method_1021(Math.cos(angle)).method_1019(up.method_1021(Math.sin(angle)));
                class_243 a2 = right.method_1021(-Math.sin(angle)).method_1019(up.method_1021(Math.cos(angle)));
                float scale = 0.55F * pulse;
                float radius = 0.07F;
                addQuad(pose, buffer, anchor.method_1020(a1.method_1021(scale)).method_1020(a2.method_1021(radius)), anchor.method_1019(a1.method_1021(scale)).method_1020(a2.method_1021(radius)), anchor.method_1019(a1.method_1021(scale)).method_1019(a2.method_1021(radius)), anchor.method_1020(a1.method_1021(scale)).method_1019(a2.method_1021(radius)), 0, 1, applyBrightness(PALE_TINT, fade), applyBrightness(PALE_TINT, fade));
            }
        }
    }

    /**
     * A vertical ring, perpendicular to the facing, travels from 0.6 to 2.8 ahead at height +1
     * while its radius grows from 0.5 to 2.0. A flat ring near the ground spreads from radius 0.4
     * to 3.0. Both dim to black as progress reaches 1.
     */
    private static void renderShockwave(class_4587.class_4665 pose, class_4588 buffer, HitState state, float progress) {
        float eased = AnimationUtils.easeOutCubic(progress);
        class_243 origin = state.anchor.method_1031(0, 1, 0).method_1019(state.facing.method_1021(0.6 + 2.2 * eased));
        // side is the horizontal perpendicular of facing; with world up it spans the plane the
        // ring lies in.
        class_243 side = new class_243(-state.facing.field_1350, 0, state.facing.field_1352);
        class_243 up = new class_243(0, 1, 0);
        float radius = 0.5F + 1.5F * eased;
        // The band narrows from 0.19 at the start to 0.03 at the end.
        float width = 0.16F * (1F - progress) + 0.03F;
        int color = applyBrightness(CYAN_TINT, (1F - progress) * 0.9F);
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2.0 * i / segments;
            double a2 = Math.PI * 2.0 * (i + 1) / segments;
            class_243 d1 = side.method_1021(Math.cos(a1)).method_1019(up.method_1021(Math.sin(a1)));
            class_243 d2 = side.method_1021(Math.cos(a2)).method_1019(up.method_1021(Math.sin(a2)));
            addQuad(pose, buffer, origin.method_1019(d1.method_1021(radius - width)), origin.method_1019(d2.method_1021(radius - width)), origin.method_1019(d2.method_1021(radius + width)), origin.method_1019(d1.method_1021(radius + width)), i / (float) segments, (i + 1) / (float) segments, color, color);
        }
        // The flat ring keeps a fixed half-width of 0.12 around slashRadius.
        class_243 slash = state.anchor.method_1031(0, 0.05, 0);
        float slashRadius = 0.4F + 2.6F * eased;
        int slashColor = applyBrightness(PALE_TINT, (1F - progress) * 0.7F);
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2.0 * i / segments;
            double a2 = Math.PI * 2.0 * (i + 1) / segments;
            addQuad(pose, buffer, slash.method_1031(Math.cos(a1) * (slashRadius - 0.12), 0, Math.sin(a1) * (slashRadius - 0.12)), slash.method_1031(Math.cos(a2) * (slashRadius - 0.12), 0, Math.sin(a2) * (slashRadius - 0.12)), slash.method_1031(Math.cos(a2) * (slashRadius + 0.12), 0, Math.sin(a2) * (slashRadius + 0.12)), slash.method_1031(Math.cos(a1) * (slashRadius + 0.12), 0, Math.sin(a1) * (slashRadius + 0.12)), i / (float) segments, (i + 1) / (float) segments, slashColor, slashColor);
        }
    }

    /**
     * Fourteen spokes spread on fixed angles, with an i * 0.37 offset and elevation from sin(i *
     * 2.3), biased 0.8 toward the burst direction. They move out from 0.15 to 1.25 while growing
     * to lengths of 0.5, 0.85 or 1.2 (cycling by i % 3). Each spoke is a camera-facing triangle,
     * made by passing the tip twice. A deep blue ring in the plane of u and world up grows from
     * radius 0.3 to 1.9.
     */
    private static void renderBurst(class_4587.class_4665 pose, class_4588 buffer, Burst burst, float progress, class_243 camera) {
        float eased = AnimationUtils.easeOutCubic(progress);
        class_243 center = burst.origin;
        int spokes = 14;
        for (int i = 0; i < spokes; i++) {
            double theta = Math.PI * 2.0 * i / spokes + i * 0.37;
            double phi = Math.sin(i * 2.3) * 0.9;
            class_243 direction = new class_243(Math.cos(theta) * Math.cos(phi), Math.sin(phi), Math.sin(theta) * Math.cos(phi)).method_1019(burst.direction.method_1021(0.8)).method_1029();
            float length = (0.5F + 0.35F * (i % 3)) * eased;
            class_243 root = center.method_1019(direction.method_1021(0.15 + 1.1 * eased));
            class_243 tip = root.method_1019(direction.method_1021(length));
            class_243 widthDir = direction.method_1036(camera.method_1020(root)).method_1029().method_1021(0.07 * (1F - progress) + 0.015);
            int spokeColor = applyBrightness(i % 2 == 0 ? PALE_TINT : CYAN_TINT, 1F - progress);
            addQuad(pose, buffer, root.method_1020(widthDir), tip, tip, root.method_1019(widthDir), 0, 1, spokeColor, spokeColor);
        }
        class_243 u = new class_243(-burst.direction.field_1350, 0, burst.direction.field_1352);
        float radius = 0.3F + 1.6F * eased;
        float width = 0.12F * (1F - progress) + 0.02F;
        int color = applyBrightness(DEEP_BLUE_TINT, (1F - progress) * 0.9F);
        int segments = 28;
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2.0 * i / segments;
            double a2 = Math.PI * 2.0 * (i + 1) / segments;
            class_243 d1 = u.method_1021(Math.cos(a1)).method_1031(0, Math.sin(a1), 0);
            class_243 d2 = u.method_1021(Math.cos(a2)).method_1031(0, Math.sin(a2), 0);
            addQuad(pose, buffer, center.method_1019(d1.method_1021(radius - width)), center.method_1019(d2.method_1021(radius - width)), center.method_1019(d2.method_1021(radius + width)), center.method_1019(d1.method_1021(radius + width)), i / (float) segments, (i + 1) / (float) segments, color, color);
        }
    }

    /**
     * The quad is emitted as a, b, c, d and then reversed, so it shows from both sides. colorA
     * goes on the a/d edge and colorB on the b/c edge; v is 1 on a and b and 0 on c and d.
     */
    private static void addQuad(class_4587.class_4665 pose, class_4588 buffer, class_243 a, class_243 b, class_243 c, class_243 d, float u0, float u1, int colorA, int colorB) {
        addVertex(pose, buffer, a, u0, 1F, colorA);
        addVertex(pose, buffer, b, u1, 1F, colorB);
        addVertex(pose, buffer, c, u1, 0F, colorB);
        addVertex(pose, buffer, d, u0, 0F, colorA);
        addVertex(pose, buffer, d, u0, 0F, colorA);
        addVertex(pose, buffer, c, u1, 0F, colorB);
        addVertex(pose, buffer, b, u1, 1F, colorB);
        addVertex(pose, buffer, a, u0, 1F, colorA);
    }

    /**
     * Every vertex gets the same overlay and light constants and an upward normal, so the effect
     * ignores scene lighting.
     */
    private static void addVertex(class_4587.class_4665 pose, class_4588 buffer, class_243 point, float u, float v, int color) {
        buffer.method_56824(pose, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
                .method_39415(color)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(pose, 0F, 1F, 0F);
    }

    /**
     * Each channel is multiplied by the multiplier clamped to 0..1, and alpha is forced to 0xff.
     * For example, CYAN_TINT at 0.5 gives 127→64, 232→116, 255→128, which is 0xFF407480.
     */
    private static int applyBrightness(int rgb, float multiplier) {
        float m = AnimationUtils.clamp01(multiplier);
        return 0xff000000 | Math.round(((rgb >> 16) & 0xff) * m) << 16 | Math.round(((rgb >> 8) & 0xff) * m) << 8 | Math.round((rgb & 0xff) * m);
    }

    /**
     * Nothing is drawn when there is no player, when field_1842 is set, or when the tracked player
     * has no state.
     */
    static void renderOverlay(class_332 graphics) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842) {
            return;
        }
        HitState state = effectsByEntity.get(TrackedPlayerState.getTrackedPlayerId());
        if (state == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long endTime = state.releasedAt != 0L ? state.releasedAt : Math.min(now, state.endsAt);
        // Danger ramps in over 70 ms. Until endTime, it is (endsAt - now) / 500 + 0.25 capped at
        // 1, so it is 1 until 375 ms before endsAt and 0.25 at endsAt. After endTime it falls
        // linearly over RING_FADE_MS.
        float danger = AnimationUtils.clamp01((float) (now - state.startedAt) / 70F) * Math.min(1F, now <= endTime ? AnimationUtils.clamp01(((float) (state.endsAt - now) / 500F) + 0.25F) : AnimationUtils.clamp01(1F - (float) (now - endTime) / RING_FADE_MS));
        // Exponential decays: chromatic is about 0.37 at 260 ms, and the burst flash about 0.37 at
        // 200 ms after burstAt.
        float chromatic = (float) Math.exp(-(now - state.startedAt) / 260.0);
        float burstFlash = state.burstFired ? (float) Math.exp(-(now - state.burstAt) / 200.0) : 0F;
        // Vignette is the remaining fraction of the duration, for example 0.5 halfway, and 0 once
        // past endTime.
        float vignette = now <= endTime ? AnimationUtils.clamp01(1F - (float) (now - state.startedAt) / (float) (state.endsAt - state.startedAt)) : 0F;
        if (danger <= 0.003F && burstFlash <= 0.003F) {
            return;
        }
        // With animations disabled, a simple frame of single-pixel bands is drawn instead, at
        // least 10 deep. Alpha falls off toward the centre.
        if (AnimationUtils.disabled) {
            int width = graphics.method_51421();
            int height = graphics.method_51443();
            int rings = Math.max(10, height / 8);
            for (int i = 0; i < rings; i++) {
                int vignetteColor = AnimationUtils.withAlpha(-6297857, 0.45F * Math.max(danger, burstFlash) * (1F - (float) i / rings));
                graphics.method_25294(0, i, width, i + 1, vignetteColor);
                graphics.method_25294(0, height - i - 1, width, height - i, vignetteColor);
                graphics.method_25294(i, 0, i + 1, height, vignetteColor);
                graphics.method_25294(width - i - 1, 0, width - i, height, vignetteColor);
            }
            return;
        }
        // Without a screen copy the overlay is skipped for this frame.
        GpuTextureView screen = SnapshotCache.copyScreenView();
        if (screen == null) {
            return;
        }
        GpuTextureView texture = mc.method_1531().method_4619(overlayTexture).method_71659();
        class_11231 textureSetup = new class_11231(screen, texture, null, RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR), RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR), null);
        float uvOffset = (now % 100000L) / 1000F;
        // Effect intensities are packed into the vertex color channels for the shader
        int color = Math.round(AnimationUtils.clamp01(danger) * 255F) << 24 | Math.round(AnimationUtils.clamp01(chromatic) * 255F) << 16 | Math.round(AnimationUtils.clamp01(burstFlash) * 255F) << 8 | Math.round(AnimationUtils.clamp01(0.35F + 0.65F * vignette) * 255F);
        // With danger 1, chromatic 0.37, flash 0 and vignette 0.5, the packed channels are alpha
        // 255, red 94, green 0 and blue 172. The blue channel never drops below about 89 because
        // of the 0.35 floor.
        graphics.field_59826.method_70919(new class_11241(hitPipeline, textureSetup, new Matrix3x2f(), 0, 0, graphics.method_51421(), graphics.method_51443(), uvOffset, uvOffset + 1F, 0F, 1F, color, null));
    }

    /**
     * One sampled position with its wall-clock time; the deque keeps these oldest first.
     */
    private record TrailPoint(class_243 position, long time) {
    }

    private static final class HitState {
        int entityId;
        long startedAt;
        long endsAt;
        /**
         * 0 means not yet released; every check uses 0L as that sentinel.
         */
        long releasedAt;
        /**
         * Meaningful only once burstFired is true; the overlay flash reads it.
         */
        long burstAt;
        class_243 facing;
        /**
         * Target position at start, or null when the target was absent; it gates the shockwave.
         */
        class_243 anchor;
        boolean burstFired;
        final ArrayDeque<TrailPoint> trail = new ArrayDeque<>();
        class_1106 sound;
    }

    /**
     * One burst, drawn for BURST_LIFETIME_MS after startTime and independent of any HitState.
     */
    private record Burst(class_243 origin, class_243 direction, long startTime) {
    }
}

/*
 * Keeps per-entity link states received as JSON and uses them three ways: to bend the holder's
 * arms and body, to report pull and recoil amounts, and to draw a textured rope in the world from
 * the holder's hand anchor to the target entity. updateLink creates or updates entries and stamps
 * their times. getActiveLink evicts entries 220 ms after release or 12 s after creation, so every
 * reader also prunes the shared map. State names are compared with entries of the strings table.
 * Rendering queues one deferred rope draw per live link, with vertices in world coordinates.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_9334;

public final class LinkRenderer {
    private static final class_2960 linkTexture;
    private static final class_2960 linkItemModel;
    /**
     * Default length in ms of the timed animation read by getProgress. JSON may override it within
     * 100–1000.
     */
    private static final int DEFAULT_DURATION_MS = 200;
    /**
     * Time an entry survives after release. The pose blend in applyLinkArmPose fades over the same
     * 220 ms, so the arm is back at rest before eviction.
     */
    private static final int RELEASE_MS = 220;
    private static final float REST_Y = -1.5f;
    /**
     * Keyed by the entity id from the update JSON. The same id becomes sourceId.
     */
    private static final Map<Integer, LinkState> links = new HashMap<>();
    private static final String[] strings = {
        StringDecoderFifteen.decode("", 301445902),
        StringDecoderFifteen.decode("", 298567859),
        StringDecoderFifteen.decode("", -559133796),
        StringDecoderFifteen.decode("", -1997372565),
        StringDecoderFifteen.decode("", -217798970),
        StringDecoderFifteen.decode("", 1156452682),
        StringDecoderFifteen.decode("", -839571928),
        StringDecoderFifteen.decode("", 809963645),
        StringDecoderFifteen.decode("", 547559637),
        StringDecoderFifteen.decode("", -1640816815),
        StringDecoderFifteen.decode("", 1400392159),
        StringDecoderFifteen.decode("", 478621249),
        StringDecoderFifteen.decode("", -935955137)
    };

    static {
        // Two identifiers are built once from table entries: a single-string one for the rope
        // texture, and a two-part one that holdsLinkItem compares with an item stack component.
        linkTexture = class_2960.method_60656(strings[10]);
        linkItemModel = class_2960.method_60655(strings[11], strings[12]);
    }

    private LinkRenderer() {
    }

    /**
     * A release-type state only stamps releasedMs on an existing, unreleased entry and never
     * creates one. A fresh LinkState replaces any existing entry when none exists or when the
     * state equals strings[3], which resets createdMs and releasedMs. Target and anchor ids are
     * read unconditionally, so an update without them fails. stateChangedMs moves only when the
     * state name changes, so repeated updates with the same state do not restart timed animations.
     */
    static void updateLink(JsonObject data) {
        int id = data.get(strings[0]).getAsInt();
        long now = System.currentTimeMillis();
        String state = data.get(strings[1]).getAsString();
        LinkState link = links.get(id);

        if (state.equals(strings[2])) {
            if (link != null && link.releasedMs == 0L) link.releasedMs = now;
            return;
        }

        if (link == null || state.equals(strings[3])) {
            link = new LinkState();
            link.sourceId = id;
            link.createdMs = now;
            links.put(id, link);
        }

        // A duration of 50 becomes 100, and 5000 becomes 1000.
        if (data.has(strings[4])) link.durationMs = Math.clamp(data.get(strings[4]).getAsInt(), 100, 1000);
        link.targetId = data.get(strings[5]).getAsInt();
        link.anchorId = data.get(strings[6]).getAsInt();
        if (!link.state.equals(state)) link.stateChangedMs = now;
        link.state = state;
        // This state both becomes current and starts the release window at once.
        if (state.equals(strings[7])) link.releasedMs = now;
    }

    static void reset() {
        links.clear();
    }

    private static LinkState getActiveLink(int playerId, long now) {
        LinkState link = links.get(playerId);
        if (link == null) return null;
        // && binds tighter than ||, so an entry expires if it was released more than 220 ms ago or
        // is older than 12 s either way. For example, released at 1000 and checked at 1221 means
        // it is removed.
        if (link.releasedMs != 0L && now - link.releasedMs > RELEASE_MS || now - link.createdMs > 12000L) {
            links.remove(playerId);
            return null;
        }
        return link;
    }

    /**
     * Clamps to [0,1] first, then applies 3t² − 2t³. Input 0.5 gives 0.5, and 0.25 gives 0.15625.
     */
    private static float smoothstep(float value) {
        float t = AnimationUtils.clamp01(value);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Fraction of durationMs since the last state change, clamped to [0,1]. With a duration of 200
     * ms, 50 ms elapsed gives 0.25.
     */
    private static float getProgress(LinkState link, long now) {
        return AnimationUtils.clamp01((float) (now - link.stateChangedMs) / link.durationMs);
    }

    /**
     * True only if the stack's component equals linkItemModel and the entity has a live,
     * unreleased link outside the strings[3] state. The lookup can evict an expired entry as a
     * side effect.
     */
    public static boolean holdsLinkItem(int entityId, class_1799 stack) {
        if (!linkItemModel.equals(stack.method_58694(class_9334.field_54199))) return false;
        LinkState link = getActiveLink(entityId, System.currentTimeMillis());
        return link != null && link.releasedMs == 0L && !link.state.equals(strings[3]);
    }

    /**
     * Overwrites part of the model pose. target and sideTarget go to the active arm, sideTarget
     * mirrored by hand side, while twist and bodyPitch are added to the body. In the strings[3]
     * state, progress splits into a drag phase over the first 68% and a lean phase over the rest.
     * At t = 0.68, drag is 1 and lean is 0, giving target -2.67; at t = 1 it settles at -1.5. The
     * other named states use fixed timings of 180, 135 and 170 ms instead of durationMs.
     */
    public static void applyLinkArmPose(int entityId, class_1306 hand, class_630 body, class_630 rightArm, class_630 leftArm) {
        long now = System.currentTimeMillis();
        LinkState link = getActiveLink(entityId, now);
        if (link == null) return;

        float target;
        float sideTarget;
        float twist;
        float bodyPitch;
        switch (link.state) {
            case String state when state.equals(strings[3]) -> {
                float t = getProgress(link, now);
                float drag = smoothstep(t / 0.68f);
                float lean = smoothstep((t - 0.68f) / 0.32f);
                target = -0.25f - 2.42f * drag + 1.17f * lean;
                sideTarget = -0.34f * drag + 0.28f * lean;
                twist = 0.42f * drag - 0.67f * lean;
                bodyPitch = -0.1f * drag + 0.22f * lean;
            }
            case String state when state.equals(strings[8]) -> {
                float recoil = smoothstep((now - link.stateChangedMs) / 180.0f);
                target = -1.5f + 0.24f * recoil;
                sideTarget = -0.06f - 0.13f * recoil;
                twist = -0.25f + 0.14f * recoil;
                bodyPitch = 0.12f * (1.0f - recoil);
            }
            case String state when state.equals(strings[9]) -> {
                float raise = smoothstep((now - link.stateChangedMs) / 135.0f);
                // Adds a sine wobble of amplitude 0.13 * raise at 22 rad/s, which grows in as
                // raise approaches 1.
                target = -1.26f + 0.38f * raise + (float) Math.sin((now - link.stateChangedMs) / 1000.0 * 22.0) * 0.13f * raise;
                sideTarget = -0.19f - 0.08f * raise;
                twist = -0.11f + 0.26f * raise;
                bodyPitch = -0.17f * raise;
            }
            case String state when state.equals(strings[7]) -> {
                float release = smoothstep((now - link.stateChangedMs) / 170.0f);
                target = -2.1f + 1.48f * release;
                sideTarget = -0.26f;
                twist = 0.18f - 0.46f * release;
                bodyPitch = 0.08f * release;
            }
            default -> {
                target = -1.03f;
                sideTarget = -0.19f;
                twist = 0.11f;
                bodyPitch = -0.08f;
            }
        }

        // Full strength until release, then fades to 0 over 220 ms. For example, 110 ms after
        // release gives 0.5.
        float blend = link.releasedMs == 0L ? 1.0f : 1.0f - smoothstep((now - link.releasedMs) / 220.0f);
        // field_6183 selects the right arm and a positive direction. Any other side mirrors
        // sideTarget and twist onto the left arm.
        float direction = hand == class_1306.field_6183 ? 1.0f : -1.0f;
        class_630 activeArm = hand == class_1306.field_6183 ? rightArm : leftArm;
        class_630 otherArm = hand == class_1306.field_6183 ? leftArm : rightArm;
        // In the strings[3] state, the pose also ramps in over the first quarter of progress.
        // Progress 0.125 gives smoothstep(0.5) = 0.5.
        float holdBlend = link.state.equals(strings[3]) ? blend * smoothstep(getProgress(link, now) * 4.0f) : blend;

        // The arm rotations are interpolated toward their targets by holdBlend, and field_3675 is
        // scaled toward 0. The body values are added on top of whatever pose is already there
        // rather than interpolated. The other arm moves toward -0.45 at 65% strength.
        activeArm.field_3654 += (target - activeArm.field_3654) * holdBlend;
        activeArm.field_3674 += (direction * sideTarget - activeArm.field_3674) * holdBlend;
        activeArm.field_3675 *= 1.0f - holdBlend;
        body.field_3675 += direction * twist * holdBlend;
        body.field_3654 += bodyPitch * holdBlend;
        otherArm.field_3654 += (-0.45f - otherArm.field_3654) * holdBlend * 0.65f;
    }

    /**
     * Zero outside an unreleased strings[3] link. Otherwise it rises with the drag phase and falls
     * with the lean phase: 0 at t = 0, 1 at t = 0.68, and 0 again at t = 1.
     */
    public static float getPullAmount(int entityId) {
        long now = System.currentTimeMillis();
        LinkState link = getActiveLink(entityId, now);
        if (link == null || link.releasedMs != 0L || !link.state.equals(strings[3])) return 0.0f;
        float t = getProgress(link, now);
        return smoothstep(t / 0.68f) * (1.0f - smoothstep((t - 0.68f) / 0.32f));
    }

    public static float getRecoilAmount(int entityId) {
        long now = System.currentTimeMillis();
        LinkState link = getActiveLink(entityId, now);
        if (link == null || link.releasedMs != 0L || !link.state.equals(strings[8])) return 0.0f;
        // Falls from 1 to 0 over the first 145 ms of the strings[8] state.
        return 1.0f - smoothstep((now - link.stateChangedMs) / 145.0f);
    }

    /**
     * Translating by the negative camera position lets the world-space rope points be sent as
     * vertices directly. The push here must stay paired with the pop at the end. The loop iterates
     * over a copy because getActiveLink can remove entries while it runs. Links with no target
     * (-1), released links and links whose entities are not loaded are skipped.
     */
    static void renderLinks(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        if (world == null || links.isEmpty()) return;

        long now = System.currentTimeMillis();
        float tickDelta = client.method_61966().method_60637(false);
        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) return;

        class_4587 matrices = context.matrices();
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        for (var entry : Map.copyOf(links).entrySet()) {
            LinkState link = getActiveLink(entry.getKey(), now);
            if (link == null || link.targetId < 0 || link.releasedMs != 0L) continue;
            var sourceEntity = world.method_8469(link.sourceId);
            var targetEntity = world.method_8469(link.targetId);
            if (sourceEntity == null || targetEntity == null) continue;

            class_243 start = getLinkAnchor(client, sourceEntity, tickDelta, cameraPos);
            class_243 end = targetEntity.method_30950(tickDelta);
            // Only the strings[8] state draws the rope without a pull, so only it sags.
            boolean pull = !link.state.equals(strings[8]);
            // start and end are fixed now and captured by the lambda. The vertices are written
            // later, when the queue runs the callback.
            context.commandQueue().method_73483(
                matrices,
                class_12249.method_75994(linkTexture),
                (vertices, buffer) -> drawRopeDeferred(start, end, cameraPos, pull, now, vertices, buffer)
            );
        }

        matrices.method_22909();
    }

    /**
     * The camera-relative branch applies when the entity is the tracked one and the options check
     * passes. side is -1 for a living entity whose method_6068 equals field_6182, and +1
     * otherwise. In that branch, right is the look vector crossed with world up. It falls back to
     * the x axis when looking straight up or down, where the cross product nearly vanishes. up is
     * then right crossed with forward, and the anchor is offset from the camera along these three
     * axes.
     */
    private static class_243 getLinkAnchor(class_310 client, class_1297 entity, float tickDelta, class_243 cameraPos) {
        boolean firstPerson = TrackedPlayerState.isTrackedEntity(entity) && client.field_1690.method_31044().method_31034();
        double side = (Object) entity instanceof class_1309 living && living.method_6068() == class_1306.field_6182 ? -1 : 1;
        if (firstPerson) {
            class_243 forward = entity.method_5828(tickDelta);
            class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0));
            if (right.method_1027() < 1.0E-6) right = new class_243(1.0, 0.0, 0.0);
            right = right.method_1029();
            class_243 up = right.method_1036(forward).method_1029();
            return cameraPos.method_1019(forward.method_1021(0.55))
                .method_1019(right.method_1021(0.32 * side))
                .method_1019(up.method_1021(-0.26));
        }

        // Otherwise the anchor uses yaw only, with living entities using field_6283. Yaw 0 gives
        // forward (0,0,1) and right (-1,0,0), and the anchor is raised 1.32 above the interpolated
        // position.
        double yaw = Math.toRadians((Object) entity instanceof class_1309 living ? living.field_6283 : entity.method_36454());
        class_243 forward = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
        class_243 right = new class_243(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        return entity.method_30950(tickDelta)
            .method_1031(0.0, 1.32, 0.0)
            .method_1019(forward.method_1021(0.56))
            .method_1019(right.method_1021(0.34 * side));
    }

    /**
     * Ropes shorter than 0.2 are not drawn. The rope is split into pieces of at most 0.45, with at
     * least 2: a length of 2 gives ceil(4.44) = 5. Without pull, the sag is 5% of the length,
     * capped at 0.45. It follows sin(π·progress), so it is 0 at both ends and deepest at the
     * middle. Each piece gets two crossed quads, and V runs 0 to 1 per piece, so the texture
     * repeats along the rope.
     */
    private static void drawRope(class_4587.class_4665 entry, class_4588 buffer, class_243 start, class_243 end,
                                 class_243 cameraPos, boolean pull, long now) {
        class_243 delta = end.method_1020(start);
        double length = delta.method_1033();
        if (length < 0.2) return;

        int segments = Math.max(2, (int) Math.ceil(length / 0.45));
        double sag = pull ? 0.0 : Math.min(0.45, length * 0.05);
        class_243 previous = start;
        for (int i = 1; i <= segments; i++) {
            double progress = (double) i / segments;
            class_243 point = start.method_1019(delta.method_1021(progress))
                .method_1031(0.0, -Math.sin(Math.PI * progress) * sag, 0.0);
            float startV = 0.0f;
            float endV = 1.0f;
            drawRopeQuad(entry, buffer, previous, point, cameraPos, 0, startV, endV);
            drawRopeQuad(entry, buffer, previous, point, cameraPos, 1, startV, endV);
            previous = point;
        }
    }

    private static void drawRopeQuad(class_4587.class_4665 entry, class_4588 buffer, class_243 previous, class_243 next,
                                     class_243 cameraPos, int axis, float startV, float endV) {
        class_243 alongRope = next.method_1020(previous);
        class_243 center = previous.method_1019(next).method_1021(0.5);
        class_243 viewDirection = center.method_1020(cameraPos);
        // The cross of the rope direction and the view direction is perpendicular to both, so the
        // axis-0 quad faces the camera. When the rope points straight at the camera, this normal
        // nearly vanishes and the quad is skipped.
        class_243 normal = alongRope.method_1036(viewDirection);
        if (normal.method_1027() < 1.0E-8) return;

        normal = normal.method_1029();
        // Axis 1 turns the normal 90° about the rope, which gives the second, crossed quad.
        if (axis == 1) normal = normal.method_1036(alongRope.method_1029()).method_1029();
        // A half-width of 0.09 makes each quad 0.18 wide. The two axes sample neighbouring U bands
        // of the texture, 0–0.1875 and 0.1875–0.375.
        class_243 offset = normal.method_1021(0.09);
        float startU = axis == 0 ? 0.0f : 0.1875f;
        float endU = axis == 0 ? 0.1875f : 0.375f;

        drawRopeVertex(entry, buffer, previous.method_1020(offset), startU, startV);
        drawRopeVertex(entry, buffer, next.method_1020(offset), startU, endV);
        drawRopeVertex(entry, buffer, next.method_1019(offset), endU, endV);
        drawRopeVertex(entry, buffer, previous.method_1019(offset), endU, startV);
    }

    private static void drawRopeVertex(class_4587.class_4665 entry, class_4588 buffer, class_243 pos, float u, float v) {
        buffer.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
            .method_39415(-1)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(entry, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Adapts the queue callback's (entry, buffer) arguments to drawRope's parameter order.
     */
    private static void drawRopeDeferred(class_243 start, class_243 end, class_243 cameraPos, boolean pull, long now,
                                         class_4587.class_4665 entry, class_4588 buffer) {
        drawRope(entry, buffer, start, end, cameraPos, pull, now);
    }

    /**
     * Mutable record for one link. releasedMs of 0 means not released, and targetId -1 means no
     * target yet. this.strings refers to this nested class's own table, which supplies the
     * starting state name.
     */
    private static final class LinkState {
        int sourceId;
        int targetId = -1;
        int anchorId = -1;
        String state = this.strings[0];
        int durationMs = DEFAULT_DURATION_MS;
        long stateChangedMs;
        long createdMs;
        long releasedMs;

        private static final String[] strings = {
            StringDecoderOne.decode("", -129899141)
        };
    }
}

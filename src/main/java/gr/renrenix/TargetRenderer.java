package gr.renrenix;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

/**
 * Picks the visible player closest to the crosshair inside a view cone and
 * draws an animated marker of rotating posts and rings around them.
 */
public final class TargetRenderer {
    private static final class_2960 MARKER_TEXTURE = class_2960.method_60655(
            StringDecoderThirteen.decode("", 1284078125),
            StringDecoderThirteen.decode("", 85705825));
    private static class_1657 target;
    private static long targetSince;

    private static double maxDistance;
    private static double fovDegrees;
    private static boolean enabled;

    private TargetRenderer() {
    }

    static void setConfig(boolean enabled, double fovDegrees, double maxDistance) {
        TargetRenderer.enabled = enabled;
        TargetRenderer.fovDegrees = fovDegrees;
        TargetRenderer.maxDistance = maxDistance;
        if (!enabled) {
            target = null;
        }
    }

    static boolean hasTarget() {
        return enabled && target != null;
    }

    static class_1657 findTarget(class_310 client, float tickDelta) {
        class_1657 player = TrackedPlayerState.getTrackedPlayer();
        if (player == null || client.field_1687 == null || !enabled) {
            return null;
        }

        class_243 eye = player.method_5836(tickDelta);
        class_243 look = player.method_5828(tickDelta);
        double cone = Math.cos(Math.toRadians(fovDegrees));
        class_1657 best = null;
        double bestScore = -2.0D;

        for (class_1657 candidate : client.field_1687.method_18456()) {
            if (candidate == player || !candidate.method_5805() || candidate.method_7325() || candidate.method_5756(player)) {
                continue;
            }

            class_238 box = candidate.method_5829().method_997(candidate.method_30950(tickDelta).method_1020(candidate.method_73189()));
            class_243 closestPoint = findClosestPointOnBox(box, eye, look, maxDistance);
            class_243 toTarget = closestPoint.method_1020(eye);
            double distance = toTarget.method_1033();
            double score = distance < 0.0001D ? 1.0D : toTarget.method_1026(look) / distance;

            if (distance > maxDistance || score < cone || score <= bestScore) {
                continue;
            }

            if (hasLineOfSight(client, eye, closestPoint)
                    || hasLineOfSight(client, eye, box.method_1005())
                    || hasLineOfSight(client, eye, new class_243(box.method_1005().field_1352, box.field_1325 - 0.2D, box.method_1005().field_1350))) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    static class_243 findClosestPointOnBox(class_238 box, class_243 origin, class_243 look, double maxDistance) {
        class_243 best = box.method_1005();
        double bestAimError = Double.MAX_VALUE;

        for (int i = 0; i <= 24; i++) {
            class_243 rayPoint = origin.method_1019(look.method_1021(maxDistance * i / 24.0D));
            class_243 clamped = new class_243(
                    Math.clamp(rayPoint.field_1352, box.field_1323, box.field_1320),
                    Math.clamp(rayPoint.field_1351, box.field_1322, box.field_1325),
                    Math.clamp(rayPoint.field_1350, box.field_1321, box.field_1324));
            class_243 offset = clamped.method_1020(origin);
            double length = offset.method_1033();
            double aimError = length < 0.0001D ? -1.0D : 1.0D - offset.method_1026(look) / length;

            if (aimError < bestAimError) {
                bestAimError = aimError;
                best = clamped;
            }
        }
        return best;
    }

    private static boolean hasLineOfSight(class_310 client, class_243 from, class_243 to) {
        class_3959 context = new class_3959(
                from,
                to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                client.field_1724);
        return client.field_1687.method_17742(context).method_17783() == class_239.class_240.field_1333;
    }

    static void onWorldRender(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (!enabled || client.field_1724 == null || client.field_1687 == null) {
            target = null;
            return;
        }

        float tickDelta = client.method_61966().method_60637(false);
        class_1657 nextTarget = findTarget(client, tickDelta);
        long now = System.currentTimeMillis();
        if (nextTarget != target) {
            targetSince = now;
        }
        target = nextTarget;
        if (target == null) {
            return;
        }

        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) {
            return;
        }

        class_4587 matrices = context.matrices();
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        class_243 targetPos = target.method_30950(tickDelta);
        double markerHeight = target.method_17682();
        float spawnPulse = AnimationUtils.clamp01((now - targetSince) / 140.0F);

        context.commandQueue().method_73483(matrices, class_12249.method_75974(MARKER_TEXTURE, 0.0F, 0.0F),
                (entry, vertices) -> drawOrbit(now, spawnPulse, markerHeight, targetPos, entry, vertices));

        matrices.method_22909();
    }

    /**
     * Draws a horizontal arc band of the given half-thickness around the
     * center, split into segments of at most 0.12 radians.
     */
    private static void drawArc(class_4587.class_4665 entry, class_4588 vertices,
                                class_243 center, double radius,
                                double startAngle, double endAngle, double halfThickness,
                                float alpha, int color) {
        int segments = Math.max(4, (int) Math.ceil((endAngle - startAngle) / 0.12D));
        for (int i = 0; i < segments; i++) {
            double a0 = startAngle + (endAngle - startAngle) * i / segments;
            double a1 = startAngle + (endAngle - startAngle) * (i + 1) / segments;
            class_243 p0 = center.method_1031(Math.cos(a0) * radius, 0.0D, Math.sin(a0) * radius);
            class_243 p1 = center.method_1031(Math.cos(a1) * radius, 0.0D, Math.sin(a1) * radius);
            drawQuad(entry, vertices,
                    p0.method_1031(0.0D, -halfThickness, 0.0D), p1.method_1031(0.0D, -halfThickness, 0.0D),
                    p1.method_1031(0.0D, halfThickness, 0.0D), p0.method_1031(0.0D, halfThickness, 0.0D),
                    color, alpha);
        }
    }

    /** Two crossed double-sided quads along the segment from a to b. */
    private static void drawBeam(class_4587.class_4665 entry, class_4588 vertices,
                                 class_243 a, class_243 b,
                                 double halfWidth, float alpha, int color) {
        class_243 sideX = new class_243(halfWidth, 0.0D, 0.0D);
        class_243 sideZ = new class_243(0.0D, 0.0D, halfWidth);
        drawQuad(entry, vertices, a.method_1020(sideX), b.method_1020(sideX), b.method_1019(sideX), a.method_1019(sideX), color, alpha);
        drawQuad(entry, vertices, a.method_1020(sideZ), b.method_1020(sideZ), b.method_1019(sideZ), a.method_1019(sideZ), color, alpha);
    }

    private static void drawQuad(class_4587.class_4665 entry, class_4588 vertices,
                                 class_243 a, class_243 b,
                                 class_243 c, class_243 d,
                                 int color, float alpha) {
        int packed = Math.round(AnimationUtils.clamp01(alpha) * 255.0F) << 24 | color;
        addVertex(entry, vertices, a, 0.0F, 0.0F, packed);
        addVertex(entry, vertices, b, 1.0F, 0.0F, packed);
        addVertex(entry, vertices, c, 1.0F, 1.0F, packed);
        addVertex(entry, vertices, d, 0.0F, 1.0F, packed);
        // Reverse winding so the quad is visible from either side.
        addVertex(entry, vertices, d, 0.0F, 1.0F, packed);
        addVertex(entry, vertices, c, 1.0F, 1.0F, packed);
        addVertex(entry, vertices, b, 1.0F, 0.0F, packed);
        addVertex(entry, vertices, a, 0.0F, 0.0F, packed);
    }

    private static void addVertex(class_4587.class_4665 entry, class_4588 vertices,
                                  class_243 position, float u, float v, int color) {
        vertices.method_56824(entry, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
                .method_39415(color)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(entry, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Draws the marker: four posts rotating around the target, each with a
     * short beam and arc segment near its top and bottom, plus a ground ring
     * rotating the other way. Radii shrink as the spawn pulse completes.
     */
    private static void drawOrbit(long now, float spawnPulse, double markerHeight,
                                  class_243 center,
                                  class_4587.class_4665 entry, class_4588 vertices) {
        double t = now / 600.0D;
        double orbitRadius = 0.62D + (1.0F - spawnPulse) * 0.5D;
        double midHeight = markerHeight * 0.55D;
        double markOffset = markerHeight * 0.42D;
        for (int i = 0; i < 4; i++) {
            double a = t + i * Math.PI / 2.0D;
            class_243 post = center.method_1031(Math.cos(a) * orbitRadius, 0.0D, Math.sin(a) * orbitRadius);
            // Lower and upper mark.
            for (int strand : new int[]{-1, 1}) {
                drawBeam(entry, vertices, post.method_1031(0.0D, midHeight + strand * markOffset, 0.0D),
                        post.method_1031(0.0D, midHeight + strand * markOffset * 0.55D, 0.0D),
                        0.03D, 0.9F * spawnPulse, 0xFFD27A);
                drawArc(entry, vertices, center.method_1031(0.0D, midHeight + strand * markOffset, 0.0D), orbitRadius,
                        a, a + 0.3D, 0.03D, 0.9F * spawnPulse, 0xFFD27A);
            }
        }
        // Ground ring rotating opposite to the posts.
        drawArc(entry, vertices, center.method_1031(0.0D, 0.05D, 0.0D), 0.5D + (1.0F - spawnPulse) * 0.3D,
                -t, -t + Math.PI * 2.0D, 0.018D, 0.45F * spawnPulse, 0xFFB347);
    }
}

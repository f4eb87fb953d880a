/*
 * Draws a glowing, camera-facing ellipse over each listed entity with depth testing off, so it
 * shows through anything drawn before it. renderMarkers looks up each id in the client's world and
 * skips absent ones, tracked ones, those for which method_31481 is true and those beyond 160
 * units. It then moves the pose to the entity, turns it toward the camera and queues renderGlow on
 * the context's command queue. renderGlow stacks three renderStrips passes, and each emits quads
 * through addVertex. Alpha here is a 0 to 1 fraction that becomes a byte only in addVertex.
 */
package gr.renrenix;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;

import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

final class MarkerRenderer {
    private static final String[] STRINGS = {
            RenderTextDecoder.decode("", 2032048451),
            RenderTextDecoder.decode("", -1458171878),
            RenderTextDecoder.decode("", -419704063),
            RenderTextDecoder.decode("", -1022711696),
            RenderTextDecoder.decode("", -806272254),
    };

    private static final class_2960 LAYER_ID = class_2960.method_60655(STRINGS[0], STRINGS[1]);
    /**
     * With no depth test, no depth write and no culling, markers draw over terrain and over each
     * other, and both faces show.
     */
    private static final RenderPipeline PIPELINE = RenderPipeline.builder(class_10799.field_56855)
        .withLocation(class_2960.method_60655(STRINGS[0], STRINGS[2]))
        .withBlend(BlendFunction.LIGHTNING)
        .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
        .withDepthWrite(false)
        .withCull(false)
        .build();
    /**
     * Binds PIPELINE under name STRINGS[3] and passes STRINGS[4] with LAYER_ID to method_75934.
     */
    private static final class_1921 RENDER_TYPE = class_1921.method_75940(
        STRINGS[3],
        class_12247.method_75927(PIPELINE)
            .method_75934(STRINGS[4], LAYER_ID)
            .method_75938()
    );

    private static final int SEGMENTS = 20;
    /**
     * Paired with ALPHAS by index: alpha 1 at the centre, 0.7 at 0.4 of the size, 0.3 at 0.75 and
     * 0 at the edge, giving a soft blob.
     */
    private static final float[] RADII = {0, 0.4f, 0.75f, 1};
    private static final float[] ALPHAS = {1, 0.7f, 0.3f, 0};
    /**
     * Alpha rises from 0 at 0.74 to 1 at 0.88 and falls back to 0 at the edge, giving a thin
     * bright rim.
     */
    private static final float[] CORE_RADII = {0.74f, 0.88f, 1};
    private static final float[] CORE_ALPHAS = {0, 1, 0};

    private MarkerRenderer() {
    }

    /**
     * Only the low 24 bits of color are used; addVertex masks off the top byte.
     */
    static void renderMarkers(WorldRenderContext context, Set<Integer> entityIds, int color) {
        class_310 client = class_310.method_1551();
        if (entityIds.isEmpty() || client.field_1687 == null) {
            return;
        }
        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) {
            return;
        }
        // tickDelta interpolates positions between ticks; the wall-clock seconds drive the flicker
        // independently of game ticks.
        float tickDelta = client.method_61966().method_60637(false);
        double seconds = System.nanoTime() / 1_000_000_000.0;
        class_4587 matrices = context.matrices();
        for (Integer boxedId : entityIds) {
            int entityId = boxedId;
            class_1297 entity = client.field_1687.method_8469(entityId);
            if (entity != null
                && !TrackedPlayerState.isTrackedEntity(entity)
                && !entity.method_31481()) {
                class_243 position = entity.method_30950(tickDelta);
                double distance = Math.sqrt(cameraPos.method_1025(position));
                // A distance of exactly 160 is still drawn.
                if (!(distance > 160.0)) {
                    float height = entity.method_17682();
                    // Flicker swings between 0.7 and 1.0 with a period of about 2.62 seconds
                    // (2π/2.4); adding entityId shifts the phase so markers do not pulse in step.
                    float flicker = (float) (0.85 + 0.15 * Math.sin(
                        seconds * 2.4 + entityId
                    ));
                    // Farther markers are more opaque: distance 0 gives 0.42, 20 gives 0.52 and 40
                    // or more gives 0.62, then scaled by flicker, e.g. 0.62 × 0.7 ≈ 0.43 at a
                    // trough.
                    float alpha = (float) (0.42 + 0.2 * Math.min(1.0, distance / 40.0)) * flicker;
                    // This push and the pop below confine the per-entity translation and rotation,
                    // so the next entity starts from the caller's matrix.
                    matrices.method_22903();
                    // Positions are camera-relative, and the centre sits 0.52 of the entity's
                    // height above its position.
                    matrices.method_22904(
                        position.field_1352 - cameraPos.field_1352,
                        position.field_1351 + (double) height * 0.52 - cameraPos.field_1351,
                        position.field_1350 - cameraPos.field_1350
                    );
                    // Turn the marker to face the camera around the vertical axis.
                    float yaw = (float) Math.atan2(
                        cameraPos.field_1352 - position.field_1352,
                        cameraPos.field_1350 - position.field_1350
                    );
                    matrices.method_22907(
                        class_7833.field_40716.rotation(yaw)
                    );
                    // Half-width is at least 0.55 even for thin entities, else 1.25 ×
                    // method_17681; half-height is 0.78 of the height.
                    float halfWidth = Math.max(0.55f, entity.method_17681() * 1.25f);
                    float halfHeight = height * 0.78f;
                    context.commandQueue().method_73483(
                        matrices,
                        RENDER_TYPE,
                        (pose, consumer) -> renderGlow(halfWidth, halfHeight, color, alpha, pose, consumer)
                    );
                    matrices.method_22909();
                }
            }
        }
    }

    /**
     * Three passes: a wide halo (1.6 × width, 1.3 × height) at 45% alpha, the main body at full
     * alpha, and a slightly larger rim in fixed color 16757711 at 90% alpha.
     */
    private static void renderGlow(
        float width,
        float height,
        int color,
        float alpha,
        class_4587.class_4665 pose,
        class_4588 consumer
    ) {
        renderStrips(pose, consumer, width * 1.6f, height * 1.3f, color, alpha * 0.45f, RADII, ALPHAS);
        renderStrips(pose, consumer, width, height, color, alpha, RADII, ALPHAS);
        renderStrips(
            pose,
            consumer,
            width * 1.08f,
            height * 1.05f,
            16757711,
            alpha * 0.9f,
            CORE_RADII,
            CORE_ALPHAS
        );
    }

    private static void renderStrips(
        class_4587.class_4665 pose,
        class_4588 consumer,
        float width,
        float height,
        int color,
        float alpha,
        float[] radii,
        float[] alphas
    ) {
        // Each adjacent radius pair makes a ring of SEGMENTS quads, emitted inner, outer, next
        // outer, next inner. RADII gives 3 rings, or 60 quads and 240 vertices, while CORE_RADII
        // gives 2 rings; at radius 0 the inner edge collapses to the centre.
        for (int ring = 0; ring < radii.length - 1; ++ring) {
            for (int segment = 0; segment < SEGMENTS; ++segment) {
                double angle = 6.283185307179586 * (double) segment / SEGMENTS;
                double nextAngle = 6.283185307179586 * (double) (segment + 1) / SEGMENTS;
                addVertex(pose, consumer, angle, radii[ring], width, height, color, alpha * alphas[ring]);
                addVertex(
                    pose,
                    consumer,
                    angle,
                    radii[ring + 1],
                    width,
                    height,
                    color,
                    alpha * alphas[ring + 1]
                );
                addVertex(
                    pose,
                    consumer,
                    nextAngle,
                    radii[ring + 1],
                    width,
                    height,
                    color,
                    alpha * alphas[ring + 1]
                );
                addVertex(pose, consumer, nextAngle, radii[ring], width, height, color, alpha * alphas[ring]);
            }
        }
    }

    private static void addVertex(
        class_4587.class_4665 pose,
        class_4588 consumer,
        double angle,
        float scale,
        float width,
        float height,
        int color,
        float alpha
    ) {
        // Points lie on an ellipse in the local z = 0 plane. Alpha is scaled to a byte, rounded
        // and clamped: 0.5 gives round(127.5) = 128 in the top byte, and anything above 1 gives
        // 255.
        consumer.method_56824(
                pose,
                (float) Math.cos(angle) * width * scale,
                (float) Math.sin(angle) * height * scale,
                0f
            )
            .method_39415(color & 16777215 | Math.clamp(Math.round(alpha * 255f), 0, 255) << 24)
            .method_22913(0.5f, 0.5f)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(pose, 0f, 0f, 1f);
    }
}

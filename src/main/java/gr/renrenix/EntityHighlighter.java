/*
 * Keeps a set of entity ids switched on and off by JSON messages, and draws two effects from it. A
 * HUD badge fades with the `active` flag and shows either a full blue ring when the tracked player
 * is marked or a cooldown ring. Rising camera-facing particle quads are drawn around each marked
 * entity in the world. The class shares static state: `tick` should run once per client tick so
 * that `lastHealth` compares consecutive samples, and `renderHud` once per frame because `fade`
 * eases a fixed step per call.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

final class EntityHighlighter {
    /**
     * Filled once at class load; the entries supply `label`, the message keys, the texture
     * identifier parts and the HUD icon and text arguments.
     */
    private static final String[] strings = {StringDecoderSeven.decode("",
            2036897037), StringDecoderSeven.decode("", -480144330), StringDecoderSeven.decode("", -1363796019),
            StringDecoderSeven.decode("", -62701465), StringDecoderSeven.decode("", -518407150),
            StringDecoderSeven.decode("", 1802840684),
            StringDecoderSeven.decode("",
            1261756934)};

    static final String label = strings[0];

    /**
     * Built once from entries 5 and 6 and shared by every world render pass.
     */
    private static final class_2960 texture = class_2960.method_60655(strings[5], strings[6]);
    /**
     * Elapsed time divided by this gives the cooldown fraction, so 1500 ms after a hit the ring is
     * half full.
     */
    private static final long cooldownMillis = 3000L;

    /**
     * Changed by `applyConfig` and `clear`; `renderWorld` iterates a copy of it.
     */
    private static final Set<Integer> targetIds = new HashSet<>();
    private static boolean active;
    /**
     * Starts at 0, so the cooldown reads as full until the first recorded health drop.
     */
    private static long lastHitTime;
    /**
     * -1 means no sample yet, and `tick` skips the comparison while it holds.
     */
    private static float lastHealth = -1F;
    /**
     * Eased value from 0 to 1 that drives HUD alpha.
     */
    private static float fade;

    private EntityHighlighter() {
    }

    /**
     * Resetting the sentinel stops the next `tick` from reading a new player's lower health as a
     * hit; `lastHitTime` and `active` are kept.
     */
    static void clear() {
        targetIds.clear();
        lastHealth = -1F;
    }

    static void setAlwaysVisible(boolean value) {
        active = value;
    }

    /**
     * Gson's `get` returns null for an absent key, so a message without either key throws here;
     * repeated adds or removes of one id are harmless because the set ignores duplicates.
     */
    static void applyConfig(JsonObject message) {
        int entityId = message.get(strings[1]).getAsInt();
        boolean enabled = message.get(strings[2]).getAsBoolean();

        if (enabled) {
            targetIds.add(entityId);
        } else {
            targetIds.remove(entityId);
        }
    }

    static void tick(class_310 client) {
        class_1657 player = TrackedPlayerState.getTrackedPlayer();
        if (player == null) {
            return;
        }

        // A drop in health restarts the cooldown timer
        float health = player.method_6032();
        // The first sample after the sentinel only seeds `lastHealth`, and changes of 0.01 or less
        // are ignored, so 20 to 18 counts as a hit but 20 to 19.995 does not.
        if (lastHealth >= 0F && health < lastHealth - 0.01F) {
            lastHitTime = System.currentTimeMillis();
        }

        lastHealth = health;
    }

    static void renderHud(HudBarRenderer barRenderer, int x, int y) {
        // Each call moves `fade` 20% of the way toward its target, so from 0 it goes 0.2, 0.36,
        // 0.488.
        fade += ((active ? 1 : 0) - fade) * 0.2F;
        // Once a fading-out badge drops below 0.02 nothing is drawn.
        if (fade < 0.02F) {
            return;
        }

        HudPainter renderer = barRenderer.textRenderer;
        renderer.setAlpha(fade);

        long now = System.currentTimeMillis();
        boolean targeted = targetIds.contains(TrackedPlayerState.getTrackedPlayerId());
        // Clamped to 0..1, so negative or very old elapsed times still give a valid ring length.
        float cooldown = AnimationUtils.clamp01((now - lastHitTime) / (float) cooldownMillis);
        int size = 30;
        int centerX = x + size / 2;
        int centerY = y + size / 2;
        float pulse = HudBarRenderer.pulseAlpha(2.4);
        int blueColor = -8589144;
        int yellowColor = -37995;

        if (targeted) {
            barRenderer.drawGlow(centerX, centerY, 22, blueColor, 0.35F + 0.3F * pulse);
        }

        barRenderer.drawSegmentFull(Branding.WEAPON_IDLE, x, y, size, size);
        // Background ring covering the full 360 degrees from a 90-degree start.
        renderer.drawArc(x + 2, y + 2, size - 4, size - 4, 2, 90, 360, 822083583);

        // When not targeted the ring grows with the cooldown, for example 0.5 gives 180 degrees; 0
        // skips drawing.
        int amount = targeted ? 360 : Math.round(360.0F * cooldown);
        if (amount > 0) {
            renderer.drawArc(x + 2, y + 2, size - 4, size - 4, 2, 90, amount, targeted ? blueColor : yellowColor);
        }

        // The pulse enlarges the icon by up to 12%: 14 × 1.12 = 15.68, rounded to 16.
        int iconSize = Math.round(14.0F * (targeted ? 1.0F + 0.12F * pulse : 1.0F));
        // Half the size is taken as a float, so odd sizes stay centered.
        float iconX = centerX - iconSize / 2.0F;
        float iconY = centerY - iconSize / 2.0F;
        // When targeted, the icon blends up to 25% toward -1 with the pulse; otherwise it shifts
        // from a fixed color to yellow as the cooldown fills.
        int iconColor = targeted ? AnimationUtils.blendColor(blueColor, -1, 0.25F * pulse) : AnimationUtils.blendColor(-7700601, yellowColor, cooldown);
        renderer.drawSquareTexture(strings[3], iconX, iconY, iconSize, iconColor);
        if (targeted) {
            renderer.drawText(strings[4], x + size + 5, y + 9, 11, blueColor, true);
        }

        // Restores alpha so that later HUD drawing is not dimmed by this badge's fade.
        renderer.setAlpha(1F);
    }

    static void renderWorld(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn with no world loaded or no marked entities.
        if (client.field_1687 == null || targetIds.isEmpty()) {
            return;
        }

        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) {
            return;
        }
        float tickDelta = client.method_61966().method_60637(false);
        long now = System.currentTimeMillis();
        class_4587 matrices = context.matrices();
        // Pushed after the early returns, so it is always matched by the pop at the end.
        matrices.method_22903();
        // Shifts world coordinates to be relative to the camera before the quads are drawn.
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
        class_1921 renderType = class_12249.method_75974(texture, 0.0F, 0.0F);

        // Iterating a copy keeps changes to `targetIds` during the loop from breaking it.
        for (int entityId : Set.copyOf(targetIds)) {
            class_1297 entity = client.field_1687.method_8469(entityId);
            // Ids with no loaded entity are skipped but stay in the set.
            if (entity == null) {
                continue;
            }
            // Skip the tracked entity itself while the camera is in first person
            if (TrackedPlayerState.isTrackedEntity(entity) && client.field_1690.method_31044().method_31034()) {
                continue;
            }

            // Interpolated with `tickDelta` so particles follow the entity smoothly between ticks.
            class_243 position = entity.method_30950(tickDelta);
            // `now` is read once, so all particles in a frame share one animation time.
            context.commandQueue().method_73483(matrices, renderType, (entry, consumer) -> EntityHighlighter.drawParticles(now, position, cameraPos, entry, consumer));
        }

        matrices.method_22909();
    }

    // Camera-facing quad, emitted with both windings so it is visible from either side
    private static void drawQuad(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double size, float alpha, int color, class_243 cameraPos) {
        // The unit vector points from the quad toward the camera, so the quad faces it.
        class_243 normal = cameraPos.method_1020(center).method_1029();
        class_243 side = normal.method_1036(new class_243(0.0D, 1.0D, 0.0D));
        // Straight above or below, the cross product with world up is near zero, so the x axis is
        // used instead.
        class_243 right = side.method_1027() < 1.0E-6D ? new class_243(size, 0.0D, 0.0D) : side.method_1029().method_1021(size);
        class_243 up = right.method_1036(normal).method_1029().method_1021(size);
        // Alpha 0..1 becomes 0..255 in the top byte and is OR-ed with `color`, which must have no
        // alpha bits of its own.
        int argb = Math.round(AnimationUtils.clamp01(alpha) * 255.0F) << 24 | color;
        // `size` is a half-extent, so the corners at center ± right ± up give a quad `2 * size`
        // wide.
        class_243 p1 = center.method_1020(right).method_1020(up);
        class_243 p2 = center.method_1019(right).method_1020(up);
        class_243 p3 = center.method_1019(right).method_1019(up);
        class_243 p4 = center.method_1020(right).method_1019(up);

        class_243[][] faces = new class_243[][]{
                {p1, p2, p3, p4},
                {p4, p3, p2, p1}
        };

        for (class_243[] face : faces) {
            addVertex(entry, consumer, face[0], 0.0F, 0.0F, argb);
            addVertex(entry, consumer, face[1], 1.0F, 0.0F, argb);
            addVertex(entry, consumer, face[2], 1.0F, 1.0F, argb);
            addVertex(entry, consumer, face[3], 0.0F, 1.0F, argb);
        }
    }

    private static void addVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 position, float u, float v, int argb) {
        // Light, overlay and an upward normal are fixed, so each particle looks the same whatever
        // the scene lighting.
        consumer.method_56824(entry, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
                .method_39415(argb)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(entry, 0.0F, 1.0F, 0.0F);
    }

    private static void drawParticles(long time, class_243 position, class_243 cameraPos, class_4587.class_4665 entry, class_4588 consumer) {
        // Draws 8 particles, or 4 when `AnimationUtils.disabled` is set.
        for (int i = 0; i < (AnimationUtils.disabled ? 4 : 8); i++) {
            // Each particle cycles every 1600 ms, offset by an eighth of a cycle per index.
            double phase = (time / 1600.0D + i / 8.0D) % 1.0D;
            double angle = i * 2.4D + phase * 2.2D;
            double x = Math.cos(angle) * 0.45D;
            double z = Math.sin(angle) * 0.45D;
            // Over one cycle a particle rises from 0.2 to 2.0 on a 0.45 radius; at phase 0.5 it is
            // at y 1.1 with alpha sin(π/2) × 0.8 = 0.8, fading to 0 at both ends.
            double y = 0.2D + phase * 1.8D;
            double size = 0.05D;
            float alpha = (float) (Math.sin(Math.PI * phase) * 0.8D);
            // Every third index (0, 3, 6) takes the first color.
            int color = i % 3 == 0 ? 16757711 : 9174968;
            drawQuad(entry, consumer, position.method_1031(x, y, z), size, alpha, color, cameraPos);
        }
    }

}

/*
 * Turns hit and combo JSON packets into timed feedback by storing them in static state that the
 * per-frame render entry points read against the wall clock. onHitPacket stores a start/end window
 * per entity id in a shared map, and onComboPacket swaps in a single combo snapshot. Every reader
 * of hit windows goes through findActiveWindow, which also removes a window 400 ms after it ends.
 * World bursts, arm posing and the HUD flash and banner all fade from the same window, while the
 * combo counter runs on its own six-second timer measured from the last combo packet.
 */
package gr.renrenix;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_638;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

// Client-side hit effects: a burst drawn in the world around affected entities,
// a model pose tweak, a full-screen overlay with a countdown banner for the
// tracked player, and a small counter below the crosshair.
public final class HitFeedbackRenderer {
    /**
     * Strings looked up by index. 0–3 are JSON field names read by the packet handlers, and 4–6
     * are the banner title, the countdown format and the icon. 7 is the namespace shared by the
     * pipeline and both textures, and 8–12 are the pipeline location, the shader, the sampler name
     * and the two texture paths.
     */
    private static final String[] encodedStrings = {StringDecoderFour.decode("", -1353679565),
            StringDecoderFour.decode("",
                    1387119262),
            StringDecoderFour.decode("", -470566888), StringDecoderFour.decode("", -1982737220),
            StringDecoderFour.decode("",
                    1215067299),
            StringDecoderFour.decode("", 1939417157), StringDecoderFour.decode("", -1939641018),
            StringDecoderFour.decode("",
                    1209967251),
            StringDecoderFour.decode("", 2029035189),
            StringDecoderFour.decode("", 193996213), StringDecoderFour.decode("", 311521652),
            StringDecoderFour.decode("", 45471466),
            StringDecoderFour.decode("", 16717992)};

    /**
     * Used only by renderScreenFlash; the sampler name given here must match what the fragment
     * shader samples.
     */
    private static final RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655(encodedStrings[7], encodedStrings[8]))
            .withFragmentShader(class_2960.method_60655(encodedStrings[7], encodedStrings[9]))
            .withSampler(encodedStrings[10]).build();
    private static final class_2960 flashTexture = class_2960.method_60655(encodedStrings[7], encodedStrings[11]);
    private static final class_2960 ringTexture = class_2960.method_60655(encodedStrings[7], encodedStrings[12]);

    /**
     * The sine curve in applyHitAnimation peaks at half of this, 350 ms.
     */
    private static final int KICK_DURATION_MS = 700;
    /**
     * Sets both the overlay pulse cycle and the interval between repeated sounds in
     * renderHudOverlay.
     */
    private static final int FLASH_PERIOD_MS = 760;
    private static final int BASE_COLOR = 0xE0242E; // deep red
    private static final int ACCENT_COLOR = 0xFF6A1E; // orange

    private static final Map<Integer, long[]> activeHits = new HashMap<>(); // {startMs, endMs}
    /**
     * A count of zero keeps the counter hidden until the first combo packet arrives.
     */
    private static ComboState comboState = new ComboState(0, 0, 0L);
    /**
     * Wall-clock time of the next overlay sound; renderHudOverlay plays a sound once now reaches
     * it and then pushes it one flash period ahead.
     */
    private static long nextSoundTime;

    private HitFeedbackRenderer() {
    }

    static void onHitPacket(JsonObject data) {
        long now = System.currentTimeMillis();
        int entityId = data.get(encodedStrings[0]).getAsInt();
        // The duration is clamped to 500–30,000 ms, so a requested 100 becomes a 500 ms window and
        // 60,000 becomes 30,000. A repeat hit on the same id replaces the window and restarts
        // every fade.
        activeHits.put(entityId, new long[]{now,
                now + Math.clamp(data.get(encodedStrings[1]).getAsInt(), 500, 30_000)});
        // For the tracked player the first sound is delayed by 250 ms, after which
        // renderHudOverlay repeats it every 760 ms.
        if (TrackedPlayerState.getTrackedPlayerId() == entityId) {
            nextSoundTime = now + 250L;
        }
    }

    static void onComboPacket(JsonObject data) {
        // Stamping the arrival time restarts the counter's appear and fade timing as well as its
        // six-second visibility.
        comboState = new ComboState(data.get(encodedStrings[2]).getAsInt(),
                data.get(encodedStrings[3]).getAsInt(), System.currentTimeMillis());
    }

    // Returns the phase window [startMs, endMs] of a live hit, or null after it
    // expires (400 ms grace window) / was never sent.
    private static long[] findActiveWindow(int entityId, long now) {
        long[] window = activeHits.get(entityId);
        if (window == null) return null;
        // Expiry is lazy: a window ending at 10,000 is still returned at 10,400 and removed at
        // 10,401. Because this removes from the map, callers that iterate the map must iterate a
        // copy.
        if (now > window[1] + 400L) {
            activeHits.remove(entityId);
            return null;
        }
        return window;
    }

    // During the first 700 ms of a hit, blends both arms toward a raised pose
    // and tilts the head forward.
    public static void applyHitAnimation(int entityId, class_630 head, class_630 leftArm, class_630 rightArm) {
        long now = System.currentTimeMillis();
        long[] window = findActiveWindow(entityId, now);
        if (window == null) return;
        float elapsed = now - window[0];
        if (elapsed > KICK_DURATION_MS) return;
        // t rises from 0 to 1 and back. At 0 ms and 700 ms the pose is untouched, and at 350 ms
        // the arms are fully at their targets.
        float t = (float) Math.sin(Math.PI * elapsed / KICK_DURATION_MS);
        float leftPitchTarget = -0.5F, leftRollTarget = 1.15F;
        float rightPitchTarget = -0.5F, rightRollTarget = -1.15F;
        // Each line moves the current angle a fraction t of the way to its target, so it composes
        // with whatever pose the model already set this frame.
        leftArm.field_3654 += (leftPitchTarget - leftArm.field_3654) * t;
        leftArm.field_3674 += (leftRollTarget - leftArm.field_3674) * t;
        rightArm.field_3654 += (rightPitchTarget - rightArm.field_3654) * t;
        rightArm.field_3674 += (rightRollTarget - rightArm.field_3674) * t;
        // The head offset is added, not blended, so it stacks on the head's existing angle.
        head.field_3654 += -0.18F * t;
    }

    static void renderWorldEffects(WorldRenderContext context) {
        // Returning before the matrix push keeps the push/pop pair balanced.
        if (activeHits.isEmpty()) return;
        class_310 client = class_310.method_1551();
        class_638 level = client.field_1687;
        if (level == null) return;
        long now = System.currentTimeMillis();
        float tickDelta = client.method_61966().method_60637(false);
        class_243 cameraPos = context.worldState().field_63082.field_63078;
        if (cameraPos == null) return;

        // Wraps every 100 s so the float keeps precision; every sine and the texture scroll below
        // share this clock.
        float animTime = (now % 100_000L) / 1000.0F;
        class_4587 pose = context.matrices();
        pose.method_22903();
        // Translating by the negated camera position lets the burst vertices use plain world
        // coordinates.
        pose.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        // Iterates a copy because findActiveWindow may remove entries during the loop.
        for (Map.Entry<Integer, long[]> entry : Map.copyOf(activeHits).entrySet()) {
            long[] window = findActiveWindow(entry.getKey(), now);
            if (window == null) continue;
            class_1297 entity = level.method_8469(entry.getKey());
            // Entities not loaded in the level are skipped. The tracked player is also skipped
            // while the client options check on this line is true.
            if (entity == null
                    || (TrackedPlayerState.isTrackedEntity(entity) && client.field_1690.method_31044().method_31034())) {
                continue;
            }
            // Fades in over 250 ms and out over the last 400 ms before endMs. During the grace
            // period after endMs the second term is 0, so nothing is drawn.
            float alpha = Math.min(AnimationUtils.clamp01((now - window[0]) / 250.0F),
                    AnimationUtils.clamp01((window[1] - now) / 400.0F));
            class_243 pos = entity.method_30950(tickDelta);
            float burstProgress = (now - window[0]) / 1000.0F;

            // Scrolls the ring texture's V offset over time.
            class_1921 ringLayer = class_12249.method_75974(ringTexture, 0F, (-animTime * 1.8F) % 1.0F);

            // The lambda captures this entity's position, alpha and progress, so each submitted
            // draw uses its own values.
            context.commandQueue().method_73483(pose, ringLayer,
                    (animatedPose, buffer) -> renderBurstAt(pos, animTime, alpha, burstProgress, animatedPose, buffer));
        }
        pose.method_22909();
    }

    private static void renderBurstAt(class_243 pos, float animTime, float alpha, float burstProgress,
                                       class_4587.class_4665 animatedPose, class_4588 buffer) {
        renderBurst(animatedPose, buffer, pos, animTime, alpha, burstProgress);
    }

    // Rising spark quads around the entity, a pulsing ground ring, and during the
    // first 0.7 s an expanding shockwave ring. The reduced mode draws one ring only.
    private static void renderBurst(class_4587.class_4665 pose, class_4588 buffer, class_243 pos, float animTime, float alpha,
                                    float burstProgress) {
        if (AnimationUtils.disabled) {
            renderRing(pose, buffer, pos.method_1031(0, 0.05, 0), 0.8F, 0.08F,
                    tintColor(BASE_COLOR, alpha * 0.7F));
            return;
        }
        // Every third spark (0, 3, 6 and 9, four of ten) uses the accent colour.
        int sparkCount = 10;
        for (int spark = 0; spark < sparkCount; spark++) {
            // Sparks are spaced evenly, the whole set turns 0.9 rad per second, and each wobbles
            // by up to ±0.2 rad.
            double angle = Math.PI * 2 * spark / (double) sparkCount + animTime * 0.9
                    + Math.sin(animTime * 2.0F + spark) * 0.2;
            double ground = 0.55 + 0.06 * Math.sin(animTime * 5.0F + spark * 1.7);
            float lift = 1.7F + 0.5F * (float) Math.sin(animTime * 3.3 + spark * 2.1);
            // Each spark is a tapered quad. It is 0.32 wide at a base about 0.55 from the centre,
            // narrows to 0.096 at the apex pulled in to 55% of that radius, and rises 1.2–2.2
            // blocks.
            class_243 base = pos.method_1031(Math.cos(angle) * ground, 0.05, Math.sin(angle) * ground);
            class_243 apex = pos.method_1031(Math.cos(angle) * ground * 0.55, lift,
                    Math.sin(angle) * ground * 0.55);
            class_243 side = new class_243(-Math.sin(angle), 0, Math.cos(angle)).method_1021(0.16);
            int color = tintColor(spark % 3 == 0 ? ACCENT_COLOR : BASE_COLOR,
                    alpha * (0.55F + 0.3F * (float) Math.sin(animTime * 6.0F + spark)));
            renderQuad(pose, buffer, base.method_1020(side), base.method_1019(side), apex.method_1019(side.method_1021(0.3)),
                    apex.method_1020(side.method_1021(0.3)), 0.0F, 1.0F, color);
        }

        float pulse = 0.5F + 0.5F * (float) Math.sin(animTime * 8.2);
        renderRing(pose, buffer, pos.method_1031(0, 0.05, 0), 0.85F + 0.08F * pulse, 0.1F,
                tintColor(BASE_COLOR, alpha * (0.6F + 0.3F * pulse)));

        if (burstProgress < 0.7F) {
            // Over the first 0.7 s, shockT runs 0 to 1. The radius grows from 0.6 toward 4.0 while
            // thickness and brightness shrink to zero; at 0.35 s the thickness is 0.11.
            float shockT = burstProgress / 0.7F;
            float shockRadius = 0.6F + 3.4F * AnimationUtils.easeOutCubic(shockT);
            float thickness = 0.22F * (1.0F - shockT);
            renderRing(pose, buffer, pos.method_1031(0, 0.06, 0), shockRadius, thickness,
                    tintColor(ACCENT_COLOR, alpha * (1.0F - shockT)));
        }
    }

    // Flat ring in the XZ plane (y=0), uv.x follows the angle so the ring texture
    // can scroll smoothly.
    private static void renderRing(class_4587.class_4665 pose, class_4588 buffer, class_243 center, float radius, float thickness,
                                   int color) {
        int segments = 40;
        for (int seg = 0; seg < segments; seg++) {
            double angle0 = Math.PI * 2 * seg / segments;
            double angle1 = Math.PI * 2 * (seg + 1) / segments;
            // Thickness is a half-width: radius 0.85 and thickness 0.1 span 0.75 to 0.95.
            float innerR = radius - thickness;
            float outerR = radius + thickness;
            renderQuad(pose, buffer,
                    center.method_1031(Math.cos(angle0) * innerR, 0, Math.sin(angle0) * innerR),
                    center.method_1031(Math.cos(angle1) * innerR, 0, Math.sin(angle1) * innerR),
                    center.method_1031(Math.cos(angle1) * outerR, 0, Math.sin(angle1) * outerR),
                    center.method_1031(Math.cos(angle0) * outerR, 0, Math.sin(angle0) * outerR),
                    seg / (float) segments * 3.0F, (seg + 1) / (float) segments * 3.0F, color);
        }
    }

    private static void renderQuad(class_4587.class_4665 pose, class_4588 buffer, class_243 p1, class_243 p2, class_243 p3,
                                   class_243 p4, float uv0, float uv1, int color) {
        // v is 1 on p1 and p2 and 0 on p3 and p4. For sparks that means 1 at the base and 0 at the
        // apex, and for rings 1 on the inner edge.
        renderVertex(pose, buffer, p1, uv0, 1.0F, color);
        renderVertex(pose, buffer, p2, uv1, 1.0F, color);
        renderVertex(pose, buffer, p3, uv1, 0.0F, color);
        renderVertex(pose, buffer, p4, uv0, 0.0F, color);
        // second face avoids backface culling
        renderVertex(pose, buffer, p4, uv0, 0.0F, color);
        renderVertex(pose, buffer, p3, uv1, 0.0F, color);
        renderVertex(pose, buffer, p2, uv1, 1.0F, color);
        renderVertex(pose, buffer, p1, uv0, 1.0F, color);
    }

    private static void renderVertex(class_4587.class_4665 pose, class_4588 buffer, class_243 position, float u, float v, int color) {
        // Every vertex gets the same overlay, light and normal (0, 1, 0), so both faces of each
        // quad are shaded alike.
        buffer.method_56824(pose, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
                .method_39415(color).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(0xF000F0).method_60831(pose, 0.0F, 1.0F, 0.0F);
    }

    private static int tintColor(int baseColor, float alpha) {
        // Scales RGB by alpha and keeps the alpha byte at 0xFF. For example, BASE_COLOR at 0.5
        // gives 0xFF701217, so fading darkens the colour toward black.
        float factor = AnimationUtils.clamp01(alpha);
        int red = Math.round((baseColor >> 16 & 0xFF) * factor);
        int green = Math.round((baseColor >> 8 & 0xFF) * factor);
        int blue = Math.round((baseColor & 0xFF) * factor);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    static void renderHudOverlay(class_332 graphics) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn, not even the combo counter, without a player or while the checked
        // option is set.
        if (client.field_1724 == null || client.field_1690.field_1842) return;
        long now = System.currentTimeMillis();
        long[] window = findActiveWindow(TrackedPlayerState.getTrackedPlayerId(), now);
        // During the 400 ms grace period a window is still returned, but only the counter is
        // drawn.
        if (window == null || now >= window[1]) {
            renderComboCounter(graphics, now);
            return;
        }

        // Fades in over 200 ms and out over the last 600 ms.
        float alpha = Math.min(AnimationUtils.clamp01((now - window[0]) / 200.0F),
                AnimationUtils.clamp01((window[1] - now) / 600.0F));
        // pulse: strongest in the first 5% of each cycle, secondary flash at 22%.
        float phase = (now % FLASH_PERIOD_MS) / (float) FLASH_PERIOD_MS;
        // Two Gaussian bumps of width 0.05. Near phase 0.05 the pulse is about 1.0, near 0.22
        // about 0.6, and close to 0 elsewhere.
        float pulse = (float) (Math.exp(-Math.pow((phase - 0.05) / 0.05, 2.0))
                + 0.6 * Math.exp(-Math.pow((phase - 0.22) / 0.05, 2.0)));

        if (now >= nextSoundTime) {
            client.method_1483().method_4873(class_1109.method_4757(class_3417.field_38068, 1.15F, 0.55F));
            nextSoundTime = now + FLASH_PERIOD_MS;
        }

        renderScreenFlash(graphics, alpha, pulse, now);
        renderCountdownBanner(graphics, window, now, alpha, pulse);
        renderComboCounter(graphics, now);
    }

    // Full-screen overlay drawn through the custom pipeline, sampling the screen
    // copy and the flash texture; the reduced mode draws gradient bars at the edges.
    private static void renderScreenFlash(class_332 graphics, float alpha, float pulse, long now) {
        if (AnimationUtils.disabled) {
            int screenWidth = graphics.method_51421();
            int screenHeight = graphics.method_51443();
            // At least 10 bands, or one per 7 pixels of height; a 480-pixel screen gets 68. Each
            // band is one pixel on all four edges, and its opacity falls linearly inward from 0.55
            // × alpha.
            int layers = Math.max(10, screenHeight / 7);
            for (int layer = 0; layer < layers; layer++) {
                int color = AnimationUtils.withAlpha(0xFFB0101A, 0.55F * alpha * (1.0F - (float) layer / layers));
                graphics.method_25294(0, layer, screenWidth, layer + 1, color);
                graphics.method_25294(0, screenHeight - layer - 1, screenWidth, screenHeight - layer, color);
                graphics.method_25294(layer, 0, layer + 1, screenHeight, color);
                graphics.method_25294(screenWidth - layer - 1, 0, screenWidth - layer, screenHeight, color);
            }
            return;
        }
        GpuTextureView screenView = SnapshotCache.copyScreenView();
        // If no screen copy is available, the flash is skipped for this frame while the banner
        // still draws.
        if (screenView == null) return;
        class_310 client = class_310.method_1551();
        GpuTextureView textureView = client.method_1531().method_4619(flashTexture).method_71659();
        class_11231 textureSetup = new class_11231(screenView, textureView, null,
                RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR),
                RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR), null);
        float timeSeconds = (now % 100_000L) / 1000.0F;
        // Alpha goes in the alpha byte and the pulse in the red byte, with green and blue fixed at
        // 0xFF, for the pipeline to read per vertex.
        int vertexColor = Math.round(alpha * 255.0F) << 24 | Math.round(AnimationUtils.clamp01(pulse) * 255.0F) << 16 | 0xFFFF;
        // The time in seconds is passed where the other pair of bounds is 0 and 1, which gives the
        // pipeline a value that advances steadily and wraps every 100 s.
        graphics.field_59826.method_70919(new class_11241(pipeline, textureSetup, new Matrix3x2f(), 0, 0,
                graphics.method_51421(), graphics.method_51443(), timeSeconds, timeSeconds + 1.0F, 0.0F, 1.0F,
                vertexColor, null));
    }

    private static void renderCountdownBanner(class_332 context, long[] window, long now, float alpha, float pulse) {
        HudPainter hud = new HudPainter(context);
        // The HUD scale is enlarged by a quarter and limited to 0.55–1.0.
        float scale = Math.clamp(HudRenderer.getScale(context) * 1.25F, 0.55F, 1.0F);
        Matrix3x2fStack pose = context.method_51448();
        pose.pushMatrix();
        pose.scale(scale);

        // Width is divided by the scale so that centring works in the scaled coordinates set up by
        // the pose above.
        float screenWidth = context.method_51421() / scale;
        float centerX = screenWidth / 2.0F;
        float restingY = 62.0F;
        float openT = AnimationUtils.clamp01((now - window[0]) / 350.0F);
        // The panel drops 30 units into place at y = 62 over 350 ms using an overshooting ease.
        float openOffset = -30.0F + 30.0F * AnimationUtils.easeOutBack(openT);
        float panelY = restingY + openOffset;
        // The fraction of the window left: 1,250 ms remaining of a 5,000 ms window gives 0.25.
        float lifeRatio = AnimationUtils.clamp01((float) (window[1] - now) / (window[1] - window[0]));

        String title = encodedStrings[4];
        // Clamped at zero so the label never shows a negative time.
        String countdown = String.format(Locale.ROOT, encodedStrings[5], Math.max(0.0F, (window[1] - now) / 1000.0F));
        int labelWidth = Math.round(hud.textWidth(title, 15, true) + hud.textWidth(countdown, 13, true));
        int barHeight = 34;
        // The extra 66 leaves room for the icon and padding on both sides of the title and
        // countdown.
        int barWidth = labelWidth + 66;

        hud.setAlpha(alpha);
        // bloom
        hud.drawGlowAlpha(centerX, panelY + barHeight / 2.0F, 70,
                AnimationUtils.withAlpha(0xFFE0242E, 0.45F + 0.35F * pulse), 0.8F);
        hud.fillBox(centerX - barWidth / 2.0F, panelY, barWidth, barHeight, 17, 0xF0200A0E);
        // dark red border brightens on each pulse
        hud.drawTiled(centerX - barWidth / 2.0F, panelY, barWidth, barHeight, 17,
                AnimationUtils.blendColor(0xFF7A1A22, 0xFFFF4A4A, pulse * 0.6F), 0);
        hud.drawSquareTexture(encodedStrings[6], centerX - barWidth / 2.0F + 12.0F, panelY + 9.0F, 16.0F, -42422);
        hud.drawText(title, centerX - barWidth / 2.0F + 34.0F, panelY + 8.0F, 15, 0xFFFFE2DC, true);
        hud.drawTextRight(countdown, centerX + barWidth / 2.0F - 14.0F, panelY + 10.0F, 13, 0xFFFF8A80, true);

        float railX = centerX - barWidth / 2.0F + 14.0F;
        int railWidth = barWidth - 28;
        // The rail shrinks with lifeRatio but never below 2 pixels, so it stays visible at the
        // end.
        hud.fillBox(railX, panelY + barHeight - 5.0F, Math.max(2, Math.round(railWidth * lifeRatio)), 2, 1, 0xFFFF4A4A);

        // Must match the push above, or later HUD drawing would inherit the scale.
        pose.popMatrix();
    }

    private static void renderComboCounter(class_332 context, long now) {
        // Hidden at a zero count or more than 6 s after the last combo packet.
        if (comboState.getCount() <= 0 || now - comboState.getTime() > 6000L) return;
        // Fades out over the final 600 ms, from 5,400 to 6,000 ms.
        float fadeOut = AnimationUtils.clamp01((6000L - (now - comboState.getTime())) / 600.0F);
        // Starts at 0.4 opacity and reaches full after 90 ms.
        float appear = AnimationUtils.clamp01((now - comboState.getTime()) / 150.0F + 0.4F);
        float alpha = fadeOut * appear;

        HudPainter hud = new HudPainter(context);
        hud.setAlpha(alpha);
        float screenWidth = context.method_51421();
        float screenHeight = context.method_51443();
        float centerX = screenWidth / 2.0F;
        float centerY = screenHeight / 2.0F + 12.0F;

        // Eight segments; the first count of them (at most 8) are filled.
        int shown = Math.min(8, comboState.getCount());
        for (int seg = 0; seg < 8; seg++) {
            // Eight 4-pixel boxes 5 apart span 39 pixels, and starting at centerX − 19.5 centres
            // them 12 pixels below the screen centre.
            hud.fillBox(centerX - 19.5F + seg * 5.0F, centerY, 4, 3, 1,
                    seg < shown ? 0xFFE0242E : 0x55FFFFFF);
        }
        // Below the boxes it shows the combo field, not the count used to fill them.
        hud.drawTextCentered("" + comboState.getCombo() + "", centerX, centerY + 5.0F, 8, 0xFFFF8A80, true);
    }

    private record ComboState(int count, int combo, long time) {
        public int getCount() {
            return count;
        }

        public int getCombo() {
            return combo;
        }

        public long getTime() {
            return time;
        }
    }
}

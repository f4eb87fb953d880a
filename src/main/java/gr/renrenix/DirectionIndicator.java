/*
 * Shows a temporary on-screen arrow that points from the player toward a target X/Z position
 * received as a JSON payload. applyUpdate writes the shared static state: the target, the smoothed
 * position, the label and two timestamps. render reads that state each frame and places the arrow
 * and label on a circle around the screen centre, turned by the target's bearing relative to the
 * player's rotation. The indicator stays visible for 2500 ms after the last update and fades out
 * over the last 500 ms.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import org.joml.Matrix3x2fStack;

public final class DirectionIndicator {

    private static final String[] strings = {IndicatorStringDecoder.decode("", -1364984573),
            IndicatorStringDecoder.decode("", 104312112), IndicatorStringDecoder.decode("", 1678394940),
            IndicatorStringDecoder.decode("", 1103902996), IndicatorStringDecoder.decode("", 1116095715),
            IndicatorStringDecoder.decode("", -761970297), IndicatorStringDecoder.decode("", -177714756)};

    private static final int arrowColor = 0xFFFFA23D;
    private static final long visibleMs = 2500;
    private static double targetX;
    private static double targetZ;
    private static double smoothX;
    private static double smoothZ;
    private static String label = strings[6];
    /**
     * Zero means there is no active target, and render draws nothing; it is set to zero by a
     * payload carrying strings[0].
     */
    private static long lastUpdateMs;
    private static long pulseStartMs;

    private DirectionIndicator() {
    }

    static void applyUpdate(JsonObject payload) {
        long now = System.currentTimeMillis();
        // Only the presence of this key is checked, whatever its value, and it hides the
        // indicator.
        if (payload.has(strings[0])) {
            lastUpdateMs = 0;
            return;
        }
        targetX = payload.get(strings[1]).getAsDouble();
        targetZ = payload.get(strings[2]).getAsDouble();
        // Snapping on the first update after a reset, or when the strings[3] flag is true, keeps
        // the arrow from gliding in from an old position.
        if (lastUpdateMs == 0 || payload.get(strings[3]).getAsBoolean()) {
            smoothX = targetX;
            smoothZ = targetZ;
        }
        label = payload.get(strings[4]).getAsString();
        if (payload.get(strings[3]).getAsBoolean()) {
            pulseStartMs = now;
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(class_3417.field_23199, 1.2f, 0.8f));
        }
        lastUpdateMs = now;
    }

    static void render(class_332 guiGraphics) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        long now = System.currentTimeMillis();
        // Skips drawing when there is no player, when client.field_1690.field_1842 is set, when
        // there is no target, or when the last update is more than 2500 ms old.
        if (player == null || client.field_1690.field_1842 || lastUpdateMs == 0 || now - lastUpdateMs > visibleMs) {
            return;
        }
        // Each frame closes 15% of the remaining gap, so a 10-block gap becomes 8.5, then 7.225,
        // and the speed depends on the frame rate.
        smoothX += (targetX - smoothX) * 0.15;
        smoothZ += (targetZ - smoothZ) * 0.15;
        double angle = Math.atan2(-(smoothX - player.method_23317()), smoothZ - player.method_23321());
        double relative = Math.toRadians(class_3532.method_15338(Math.toDegrees(angle) - player.method_36454()));
        int centerX = guiGraphics.method_51421() / 2;
        int centerY = guiGraphics.method_51443() / 2;
        long sincePulse = now - pulseStartMs;
        // Eased over the first 340 ms, clamped to full size until 600 ms, then exactly 1.
        float bounce = sincePulse < 600 ? AnimationUtils.easeOutBack(AnimationUtils.clamp01(sincePulse / 340f)) : 1.0f;
        // The ring radius oscillates between 67 and 73 pixels.
        float radius = 70.0f + 3.0f * (float) Math.sin(now / 1000.0 * 2.2);
        float ix = centerX + (float) Math.sin(relative) * radius;
        // sin/-cos puts a relative angle of 0 straight above the centre, because screen y grows
        // downward.
        float iy = centerY - (float) Math.cos(relative) * radius;
        HudPainter hud = new HudPainter(guiGraphics);
        // Alpha stays 1 until 2000 ms after the update, is 0.5 at 2250 ms and is 0 at 2500 ms.
        hud.setAlpha(AnimationUtils.clamp01((visibleMs - (now - lastUpdateMs)) / 500f));
        // Falls from 1 to 0 over 900 ms, shrinking the glow from 44 to 26 and its alpha from 0.95
        // to 0.55.
        float pulse = sincePulse < 900 ? 1.0f - sincePulse / 900f : 0.0f;
        hud.drawGlowAlpha(ix, iy, 26 + Math.round(18.0f * pulse), AnimationUtils.withAlpha(arrowColor, 0.55f + 0.4f * pulse), 0.8f);
        Matrix3x2fStack pose = guiGraphics.method_51448();
        // The push/pop limits the rotation and bounce scale to the arrow; the -10 offsets centre
        // the 20-pixel square on the ring point.
        pose.pushMatrix();
        pose.translate(ix, iy);
        pose.rotate((float) relative);
        pose.scale(bounce, bounce);
        hud.drawSquareTexture(strings[5], -10.0f, -10.0f, 20.0f, arrowColor);
        pose.popMatrix();
        // The label sits 22 pixels further out along the same ray as the arrow.
        float lx = centerX + (float) Math.sin(relative) * (radius + 22.0f);
        float ly = centerY - (float) Math.cos(relative) * (radius + 22.0f);
        hud.drawTextCentered(label, lx, ly - 5.0f, 10, 0xFFFFEBD2, true);
        hud.setAlpha(1.0f);
    }

}

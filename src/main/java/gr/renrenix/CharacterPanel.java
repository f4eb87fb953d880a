/*
 * Draws an animated character panel: a decorated backdrop with pulsing glows, rings and drifting
 * particles, a foreground layer, and a live render of the local player that the user can turn.
 * Input only moves the target angles, and each renderCharacter call eases the displayed angles
 * toward them. renderFrame draws particles 0 to 6 and one half of the title ring, and
 * renderOverlay draws particles 7 to 9, the other half of that ring and an orbiting marker.
 * drawParticle holds the shared particle motion for both layers.
 */
package gr.renrenix;

import net.minecraft.class_10042;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

final class CharacterPanel {
    /**
     * Display angles are what gets drawn, and target angles are what input sets. Yaw starts at 155
     * degrees on both, so the first frame does not animate a turn.
     */
    private float displayYaw = 155.0F;
    private float targetYaw = 155.0F;
    private float displayPitch;
    private float targetPitch;
    private static final String[] encodedStrings = {StringDecoder.decode("",
            -1983636421),
            StringDecoder.decode("",
            645585522)};

    /**
     * Yaw is scaled by 1.35 and has no bounds. Pitch is scaled by 0.8 and clamped to plus or minus
     * 38, so a deltaPitch of 50 from 0 gives -40, which becomes -38.
     */
    void applyInput(float deltaYaw, float deltaPitch) {
        this.targetYaw -= deltaYaw * 1.35F;
        this.targetPitch = Math.clamp(this.targetPitch - deltaPitch * 0.8F, -38.0F, 38.0F);
    }

    void resetTargets() {
        // IEEEremainder picks the copy of 155 nearest the current target, so the reset takes the
        // shortest turn. For example, a target of 500 gives a remainder of 15 for -345, so the new
        // target is 515, which is 155 plus a full turn.
        this.targetYaw = (float) (this.targetYaw + Math.IEEEremainder(155.0F - this.targetYaw, 360.0));
        this.targetPitch = 0.0F;
    }

    void renderFrame(HudPainter hud, int x, int y, int width, int height, long nanos) {
        GuiDrawCache.drawChamferedRectWithCuts(hud.graphics, x, y, width, height, 0, 18, -1685432974, -434433506, hud.getAlpha());
        // The background is drawn first and unclipped. The method_44379 and method_44380 calls
        // then bracket the remaining drawing with a rectangle inset 4 pixels from the panel edge.
        hud.graphics.method_44379(x + 4, y + 4, x + width - 4, y + height - 4);
        int centerX = x + width / 2;
        int titleY = y + height - 37;
        double seconds = nanos / 1.0E9;
        // The pulse swings between 0.38 and 0.90, repeating about every 3.8 seconds (2π/1.65).
        float pulse = 0.64F + 0.26F * (float) Math.sin(seconds * 1.65);
        hud.drawGlowAlpha(centerX, y + 176, 128, 1893610095, pulse);
        hud.drawGlowAlpha(centerX, titleY, 91, 2062627448, 0.73F + 0.25F * (float) Math.sin(seconds * 1.65));
        hud.drawArc(centerX - 96, y + 55, 192, 223, 1, 0, 360, 1269123959);
        hud.drawArc(centerX - 80, y + 70, 160, 193, 1, 0, 360, 800685726);
        hud.drawArc(centerX - 106, y + 48, 212, 239, 1, 30, 68, -1660982884);
        hud.drawArc(centerX - 106, y + 48, 212, 239, 1, 212, 74, 1776573585);
        hud.drawNamedTexture(encodedStrings[0], centerX - 15, y + 36, 30.0F, 30.0F, 1174405119);
        hud.drawArc(centerX - 110, titleY - 23, 220, 47, 1, 0, 360, 1759599248);
        hud.drawArc(centerX - 93, titleY - 18, 186, 36, 3, 180, 180, 1726964121);
        hud.drawArc(centerX - 93, titleY - 18, 186, 36, 1, 180, 180, -805328439);
        // Indices 0 to 6 are the dimmer, smaller background particles. Indices 7 to 9 are drawn by
        // renderOverlay.
        for (int i = 0; i < 7; i++) {
            drawParticle(hud, x, y, width, height, i, seconds);
        }
        hud.graphics.method_44380();
    }

    void renderOverlay(HudPainter hud, int x, int y, int width, int height, long nanos) {
        hud.graphics.method_44379(x + 4, y + 4, x + width - 4, y + height - 4);
        double seconds = nanos / 1.0E9;
        int centerX = x + width / 2;
        int titleY = y + height - 37;
        for (int i = 7; i < 10; i++) {
            drawParticle(hud, x, y, width, height, i, seconds);
        }
        hud.drawGlow(centerX, titleY + 13, 47, 889142147);
        hud.drawArc(centerX - 93, titleY - 18, 186, 36, 3, 0, 180, -1191555703);
        hud.drawArc(centerX - 93, titleY - 18, 186, 36, 1, 0, 180, -21040);
        double orbitAngle = seconds * 1.55;
        // The marker moves on an ellipse with radii 91 by 17 around the title. It is drawn only
        // while the sine is non-negative, which is half of each orbit; at angle π/2 it sits at
        // (centerX, titleY + 17).
        if (Math.sin(orbitAngle) >= 0.0) {
            int orbitX = centerX + (int) Math.round(Math.cos(orbitAngle) * 91.0);
            int orbitY = titleY + (int) Math.round(Math.sin(orbitAngle) * 17.0);
            hud.drawGlow(orbitX, orbitY, 20, -872451925);
            hud.fillBox(orbitX - 2, orbitY - 1, 4, 2, 1, -7955);
        }
        hud.graphics.method_44380();
    }

    private void drawParticle(HudPainter hud, int x, int y, int width, int height, int index, double seconds) {
        // Speed ranges from 0.105 to 0.147 cycles per second depending on index % 4. The 0.381966
        // offset staggers the starting phases, and subtracting floor keeps progress in [0, 1).
        double speed = 0.105 + index % 4 * 0.014;
        double progress = seconds * speed + index * 0.381966;
        progress -= Math.floor(progress);
        // The index times 0.618034 mod 1 spreads the particles across the width, and the sine adds
        // a sway of plus or minus 15 pixels. Index 1 lands near x + 25 + 0.618 × (width − 50).
        float px = (float) (x + 25 + (width - 50) * (index * 0.618034 % 1.0) + Math.sin(seconds * 1.4 + index) * 15.0);
        float py = (float) (y + 42 + (height - 82) * progress);
        // Alpha is 0 at both ends of the travel and peaks mid-way at 115 for background particles
        // or 195 for overlay ones. Size adds index % 3 × 2, so index 8 is 20 pixels.
        int alpha = (int) ((index < 7 ? 115 : 195) * Math.sin(progress * Math.PI));
        int size = (index < 7 ? 10 : 16) + index % 3 * 2;
        // Push and pop keep this particle's translation and rotation from leaking into later
        // drawing. The texture is drawn centred on the translated origin so it spins in place.
        Matrix3x2fStack pose = hud.graphics.method_51448();
        pose.pushMatrix();
        pose.translate(px, py);
        pose.rotate((float) (seconds * (0.9 + index % 3 * 0.35) + index));
        hud.drawNamedTexture(encodedStrings[1], -size / 2, -size / 2, size, size, (alpha << 24) | 16777215);
        pose.popMatrix();
    }

    void renderCharacter(class_332 graphics, class_310 client, float centerX, float centerY, float screenScale, float frameSeconds, float tickDelta, long nanos) {
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        // The blend is 1 − exp(−13·dt), which makes easing independent of frame rate. At 60 fps
        // (dt ≈ 0.0167) about 19.5% of the remaining gap closes each frame.
        float blend = 1.0F - (float) Math.exp(-13.0F * frameSeconds);
        this.displayYaw += (this.targetYaw - this.displayYaw) * blend;
        this.displayPitch += (this.targetPitch - this.displayPitch) * blend;
        double idleSeconds = nanos / 1.0E9;
        // An idle sway of plus or minus 5 degrees is added on top of the eased yaw.
        float bodyYaw = this.displayYaw + (float) Math.sin(idleSeconds * 0.9) * 5.0F;
        // Drawing happens only when the returned render state is a class_10042. Its fields are
        // overwritten with the swayed yaw, a sine sway and fixed values before it is drawn.
        if (client.method_1561().method_3953(player).method_62425(player, tickDelta) instanceof class_10042 state) {
            state.field_53446 = bodyYaw;
            state.field_53447 = (float) Math.sin(idleSeconds * 1.3) * 5.0F;
            state.field_53448 = -3.0F;
            state.field_53451 = 0.0F;
            // Wrapping at 240 seconds keeps this value between 0 and 4800, so it never grows
            // without bound.
            state.field_53328 = (float) (idleSeconds % 240.0 * 20.0);
            state.field_53337 = null;
            state.field_53460 = false;
            // The clip box is 228 by 300 units, scaled by screenScale and centred on the given
            // point.
            int left = Math.round(centerX - 114.0F * screenScale);
            int right = Math.round(centerX + 114.0F * screenScale);
            int top = Math.round(centerY - 150.0F * screenScale);
            int bottom = Math.round(centerY + 150.0F * screenScale);
            // A base tilt of 0.085 radians is added to the eased pitch. The full rotation first
            // turns the model π around Z, then applies that same tilt.
            Quaternionf cameraAngle = new Quaternionf().rotateX(0.085F + (float) Math.toRadians(this.displayPitch));
            Quaternionf rotation = new Quaternionf().rotateZ(3.1415927F).mul(cameraAngle);
            graphics.method_70856(
                    state,
                    121.0F * screenScale,
                    new Vector3f(0.0F, state.field_53330 / 2.0F, 0.0F),
                    rotation,
                    cameraAngle,
                    left,
                    top,
                    right,
                    bottom
            );
        }
    }
}

/*
 * Keeps one charge per entity id, fed by load from server payloads, and reads it back in several
 * places each frame. The charge fraction is wall-clock time since startMillis over durationMillis,
 * clamped to 0..1, so every reader agrees on progress without any ticking. applyChargePose bends
 * model parts by that fraction, and renderWorld draws a ring under each charged entity and drops
 * ids no longer in the world. renderHud and renderBottom show the tracked player's charge,
 * setState decides whether the HUD card stays up with no charge, and reset clears everything.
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
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;

import org.joml.Matrix3x2fStack;

// A timed charge the server puts on players: it raises their arms and braces their legs, rings their feet
// in the world, and for the local player fills a HUD card and lights the bottom edge of the screen.
public final class ChargeEffect {
    private static final String[] STRINGS = {StringDecoder.decode("", 1374205611),
            StringDecoder.decode("", -1926573028), StringDecoder.decode("", 600318845),
            StringDecoder.decode("", -248715590), StringDecoder.decode("", 1739021466),
            StringDecoder.decode("", -1087314297), StringDecoder.decode("", 284093756),
            StringDecoder.decode("", -678145923), StringDecoder.decode("", 2019487710),
            StringDecoder.decode("", -1463390819), StringDecoder.decode("", 953672104)};
    /**
     * renderHud keeps its card visible while currentState equals this value, even with no charge.
     */
    static final String shownState = STRINGS[0];
    /**
     * Keyed by entity id; filled only by load, and emptied by load's removal kind, renderWorld's
     * pruning and reset.
     */
    private static final Map<Integer, ChargeState> states = new HashMap<>();
    private static final class_2960 ringTexture = class_2960.method_60655(STRINGS[6], STRINGS[7]);
    /**
     * Never null: setState maps null to this same default.
     */
    private static String currentState = STRINGS[10];
    /**
     * HUD card opacity, eased across frames by renderHud; reset zeroes it so the next card fades
     * in from nothing.
     */
    private static float fade;

    private ChargeEffect() {
    }

    static void reset() {
        states.clear();
        fade = 0.0f;
    }

    static void setState(String state) {
        currentState = state == null ? STRINGS[10] : state;
    }

    static void load(JsonObject payload) {
        int entityId = payload.get(STRINGS[1]).getAsInt();
        String kind = payload.get(STRINGS[2]).getAsString();
        // This kind removes the entry instead of storing one.
        if (kind.equals(STRINGS[3])) {
            states.remove(entityId);
            return;
        }
        ChargeState existing = states.get(entityId);
        // Repeating the same kind keeps the original start, so progress carries on; a new kind
        // restarts at the current time. Duration and strength always take the new payload's
        // values.
        long startedAt = existing != null && existing.kind().equals(kind)
                ? existing.startMillis() : System.currentTimeMillis();
        // Duration is held to at least 1 ms so charge never divides by zero; strength is 1.0 when
        // its key is absent.
        states.put(entityId, new ChargeState(kind, startedAt, Math.max(1, payload.get(STRINGS[4]).getAsInt()),
                payload.has(STRINGS[5]) ? payload.get(STRINGS[5]).getAsFloat() : 1.0f));
    }

    private static float charge(ChargeState state, long now) {
        // For example, 1500 ms elapsed of 3000 gives 0.5; before the start or after the end it
        // clamps to 0 or 1.
        return AnimationUtils.clamp01((float) (now - state.startMillis()) / state.durationMillis());
    }

    public static void applyChargePose(int entityId, class_1306 arm, class_630 head, class_630 body, class_630 rightArm,
            class_630 leftArm, class_630 rightLeg, class_630 leftLeg) {
        ChargeState state = states.get(entityId);
        if (state == null) {
            return;
        }
        long now = System.currentTimeMillis();
        float t = AnimationUtils.easeOutCubic(charge(state, now));
        boolean right = arm == class_1306.field_6183;
        class_630 leadArm = right ? rightArm : leftArm;
        class_630 offArm = right ? leftArm : rightArm;
        float side = right ? 1.0f : -1.0f;
        // sway is a small oscillation scaled by strength and t, added to one arm and subtracted
        // from the other so the two move opposite ways.
        float sway = (float) Math.sin(now / 160.0) * 0.04f * state.strength() * t;
        // Both hands come up toward where the head looks as the charge builds.
        leadArm.field_3654 += (-1.4f + head.field_3654 - leadArm.field_3654) * t + sway;
        leadArm.field_3675 += (-0.2f * side + head.field_3675 - leadArm.field_3675) * t;
        offArm.field_3654 += (-1.2f + head.field_3654 - offArm.field_3654) * t - sway;
        offArm.field_3675 += (0.45f * side + head.field_3675 - offArm.field_3675) * t;
        // Each blended line moves a field a fraction t of the way to its target: at t 0.5 a leg
        // whose field_3674 is 0 ends at 0.06, and at t 1 it lands on 0.12; side mirrors the arm
        // offsets for the other class_1306 value.
        rightLeg.field_3674 += (0.12f - rightLeg.field_3674) * t;
        leftLeg.field_3674 += (-0.12f - leftLeg.field_3674) * t;
        // The body line adds rather than blends, so it offsets whatever value the part already has
        // by up to 0.15.
        body.field_3675 += 0.15f * side * t;
    }

    static void renderWorld(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // With no world, every charge is dropped, so none carry into the next world.
        if (client.field_1687 == null) {
            states.clear();
            return;
        }
        // Ids whose method_8469 lookup is null are dropped here, so the loop below always finds
        // its entity.
        states.keySet().removeIf(id -> client.field_1687.method_8469(id) == null);
        if (states.isEmpty()) {
            return;
        }
        class_243 cam = context.worldState().field_63082.field_63078;
        if (cam == null) {
            return;
        }
        float delta = client.method_61966().method_60637(false);
        long now = System.currentTimeMillis();
        class_4587 matrices = context.matrices();
        matrices.method_22903();
        // The geometry is shifted by the negated camera position, the same way BoxZoneRenderer
        // offsets its box.
        matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_1921 layer = class_12249.method_75974(ringTexture, 0.0F, 0.0F);
        // Iterates a snapshot; feet, radius, charge and now are fixed here and captured by the
        // queued lambda, so it draws this frame's values whenever it runs.
        for (Map.Entry<Integer, ChargeState> entry : Map.copyOf(states).entrySet()) {
            class_1297 entity = client.field_1687.method_8469(entry.getKey());
            ChargeState state = entry.getValue();
            class_243 feet = entity.method_30950(delta).method_1031(0.0, 0.03, 0.0);
            // For method_17681 0.6 and strength 1 the radius is 0.84.
            double radius = entity.method_17681() * 0.9 + 0.3 * state.strength();
            float charge = charge(state, now);
            context.commandQueue().method_73483(matrices, layer,
                    (pose, consumer) -> drawRing(pose, consumer, feet, radius, charge, now));
        }
        matrices.method_22909();
    }

    // A faint full ring with the charged share drawn over it; once full it pulses outward.
    private static void drawRing(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double radius,
            float charge, long now) {
        // spin advances one radian every 900 ms, a full turn about every 5.7 s; the pulse ring
        // does not spin.
        double spin = now / 900.0;
        drawArc(entry, consumer, center, radius, 0.05, spin, Math.PI * 2.0, 0xFF6F9C, 0.25f);
        if (charge > 0.0f) {
            drawArc(entry, consumer, center, radius, 0.09, spin, Math.PI * 2.0 * charge, 0xFF2E63, 0.85f);
        }
        if (charge >= 1.0f) {
            float pulse = (now % 900L) / 900.0f;
            // The pulse ring grows 0.5 outward and fades from 0.6 to clear over each 900 ms cycle.
            drawArc(entry, consumer, center, radius + 0.5 * pulse, 0.04, 0.0, Math.PI * 2.0, 0xFFB3C9,
                    0.6f * (1.0f - pulse));
        }
    }

    // A flat band around the centre on the ground, emitted in both windings so it shows from below too.
    private static void drawArc(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double radius,
            double width, double from, double sweep, int color, float alpha) {
        // 32 segments per full turn, 16 with animations disabled, and never fewer than 2: half a
        // charge (sweep π) gives 16.
        int segments = Math.max(2, (int) Math.ceil((AnimationUtils.disabled ? 16 : 32) * sweep / (Math.PI * 2.0)));
        // Alpha goes into the top byte, so color must fit in 24 bits.
        int argb = Math.round(AnimationUtils.clamp01(alpha) * 255.0f) << 24 | color;
        for (int i = 0; i < segments; ++i) {
            // Each segment is a quad between radius − width and radius + width, with u running 0
            // to 1 along it and v from the inner to the outer edge.
            double a0 = from + sweep * i / segments;
            double a1 = from + sweep * (i + 1) / segments;
            putVertex(entry, consumer, center, radius - width, a0, 0.0f, 0.0f, argb);
            putVertex(entry, consumer, center, radius - width, a1, 1.0f, 0.0f, argb);
            putVertex(entry, consumer, center, radius + width, a1, 1.0f, 1.0f, argb);
            putVertex(entry, consumer, center, radius + width, a0, 0.0f, 1.0f, argb);
            putVertex(entry, consumer, center, radius + width, a0, 0.0f, 1.0f, argb);
            putVertex(entry, consumer, center, radius + width, a1, 1.0f, 1.0f, argb);
            putVertex(entry, consumer, center, radius - width, a1, 1.0f, 0.0f, argb);
            putVertex(entry, consumer, center, radius - width, a0, 0.0f, 0.0f, argb);
        }
    }

    private static void putVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double radius,
            double angle, float u, float v, int color) {
        // y stays at the centre's height, so the band lies flat; angle 0 points along +x and
        // increases toward +z.
        consumer.method_56824(entry, (float) (center.field_1352 + Math.cos(angle) * radius), (float) center.field_1351,
                        (float) (center.field_1350 + Math.sin(angle) * radius))
                .method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444)
                .method_60803(0x00F000F0).method_60831(entry, 0.0f, 1.0f, 0.0f);
    }

    // The local player's charge card under the crosshair; it also stays up, empty, in the shown state.
    static void renderHud(class_332 context) {
        class_310 client = class_310.method_1551();
        // Hidden with no player or when client.field_1690.field_1842 is set; fade stays where it
        // was until the next drawn call.
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        long now = System.currentTimeMillis();
        ChargeState state = states.get(TrackedPlayerState.getTrackedPlayerId());
        boolean shown = state != null || shownState.equals(currentState);
        // fade moves 20% of the way toward 1 or 0 on each call: from 0 it reads 0.2, 0.36, 0.488;
        // below 0.02 nothing draws.
        fade += ((shown ? 1.0f : 0.0f) - fade) * 0.2f;
        if (fade < 0.02f) {
            return;
        }
        float scale = HudRenderer.getScale(context);
        // Sizes are divided by the HUD scale and the pose is multiplied by it, so the layout below
        // is in scaled units.
        int screenWidth = Math.round(context.method_51421() / scale);
        int screenHeight = Math.round(context.method_51443() / scale);
        Matrix3x2fStack pose = context.method_51448();
        pose.pushMatrix();
        pose.scale(scale);
        HudBarRenderer bar = new HudBarRenderer(context);
        HudPainter hud = bar.textRenderer;
        hud.setAlpha(fade);
        int width = 150;
        int height = 30;
        // A 150 × 30 card centred horizontally, its top 40 units below the screen's middle.
        int x = (screenWidth - width) / 2;
        int y = screenHeight / 2 + 40;
        float charge = state == null ? 0.0f : charge(state, now);
        // A full charge pulses between pink and white; otherwise the colour is one fixed pink.
        int color = charge >= 1.0f
                ? AnimationUtils.blendColor(0xFFFF4F8F, 0xFFFFFFFF, 0.4f * HudBarRenderer.pulseAlpha(3.0))
                : 0xFFFF6F9C;
        bar.drawGlow(screenWidth / 2, y + height / 2, 40, color, (0.12f + 0.25f * charge) * fade);
        bar.drawSegmentFull(Branding.WEAPON_IDLE, x, y, width, height);
        hud.drawSquareTexture(STRINGS[8], x + 8, y + 7, 16.0f, color);
        hud.drawText(STRINGS[9], x + 30, y + 5, 11, HudBarRenderer.TEXT_WHITE, true);
        if (state != null) {
            long left = Math.max(0L, state.startMillis() + state.durationMillis() - now);
            // Seconds left, rounded up: 1001 ms shows 2, 1000 shows 1, and 0 shows 0.
            hud.drawTextRight(Long.toString((left + 999L) / 1000L), x + width - 8, y + 5, 11, color, true);
        }
        int track = width - 38;
        hud.fillRect(x + 30, y + height - 9, track, 2, 0x40FFFFFF);
        // The track is 112 wide, so a half charge fills 56.
        hud.fillRect(x + 30, y + height - 9, Math.round(track * charge), 2, color);
        hud.setAlpha(1.0f);
        pose.popMatrix();
    }

    // A glow rising from the bottom edge while the local player charges, pulsing once full.
    static void renderBottom(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        ChargeState state = states.get(TrackedPlayerState.getTrackedPlayerId());
        if (state == null) {
            return;
        }
        long now = System.currentTimeMillis();
        float charge = charge(state, now);
        // A full charge pulses the strength between 0.6 and 1.0; before that it stays at 1.
        float pulse = charge >= 1.0f ? 0.8f + 0.2f * (float) Math.sin(now / 90.0) : 1.0f;
        // Alpha grows from 30 to 110 with the charge.
        int alpha = Math.round((30.0f + 80.0f * charge) * pulse);
        int w = context.method_51421();
        int h = context.method_51443();
        // One-pixel rows rise from the bottom, at least 6 or a twelfth of the height, fading
        // linearly: 720 gives 60 rows, and at alpha 70, row 30 gets 35.
        int layers = Math.max(6, h / 12);
        for (int i = 0; i < layers; ++i) {
            int a = Math.round(alpha * (1.0f - (float) i / layers));
            context.method_25294(0, h - i - 1, w, h - i, a << 24 | 0xFF4F8F);
        }
    }

    /**
     * startMillis is wall-clock time; durationMillis is at least 1 as load stores it.
     */
    private record ChargeState(String kind, long startMillis, int durationMillis, float strength) {
    }
}

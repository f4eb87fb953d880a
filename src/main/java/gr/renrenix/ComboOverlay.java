/*
 * Draws a short-lived combo counter in the middle of the screen and stacks up to two info panels
 * down the left side. startCombo arms the counter and plays a pitched cue. renderCombo animates
 * the counter each frame from startTime and clears it after 1.6 seconds, and resetCombo hides it
 * at once. renderPanels reads HudData JSON, draws a count panel and a table of entries, and
 * returns the y below them for the caller's next element.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

final class ComboOverlay {
    /**
     * Zero means no combo is showing; renderCombo checks this first.
     */
    private long startTime;
    private int comboCount;
    private static final String[] keys = {
        StringDecoderTwelve.decode("", 1001345349), StringDecoderTwelve.decode("", 1668849977), StringDecoderTwelve.decode("", 1795486654), StringDecoderTwelve.decode("", 695534273), StringDecoderTwelve.decode("", 1762646515), StringDecoderTwelve.decode("", -358145475), StringDecoderTwelve.decode("", -1398176743), StringDecoderTwelve.decode("", 1171953622), StringDecoderTwelve.decode("", 1711885159), StringDecoderTwelve.decode("", 1230714108)
    };

    void startCombo(int count) {
        // A count below 2 never starts a combo and leaves any running display untouched.
        if (count < 2) {
            return;
        }

        this.comboCount = count;
        this.startTime = System.currentTimeMillis();
        // Pitch rises with the combo size, capped at 2.0.
        float pitch = Math.min(2.0F, 0.85F + 0.09F * count);
        // Count 5 gives 0.85 + 0.45 = 1.30; the cap is first reached at count 13, where the sum
        // would be 2.02.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(class_3417.field_14622.comp_349(), pitch, 0.35F));
    }

    void resetCombo() {
        this.startTime = 0L;
    }

    /**
     * Counts 2 and 3 use fixed labels from keys; every other count is shown as its decimal digits.
     */
    private static String countLabel(int count) {
        return switch (count) {
            case 2 -> keys[0];
            case 3 -> keys[1];
            default -> count >= 10 ? count + "" : count + "";
        };
    }

    void renderCombo(HudBarRenderer renderer, int screenWidth, int screenHeight) {
        if (this.startTime == 0L) {
            return;
        }

        long elapsed = System.currentTimeMillis() - this.startTime;
        // After 1.6 seconds startTime is zeroed so later frames return at the first check.
        if (elapsed > 1_600L) {
            this.startTime = 0L;
            return;
        }

        float bounce = AnimationUtils.easeOutBack(Math.min(1.0F, elapsed / 260.0F));
        // Fade holds at 1 until 1100 ms, then drops linearly to 0 over 500 ms; at 1350 ms it is
        // 0.5 and baseY sits 4 pixels higher, so the label drifts up as it fades.
        float fade = elapsed < 1_100L ? 1.0F : 1.0F - (elapsed - 1_100L) / 500.0F;
        int centerX = screenWidth / 2;
        int baseY = screenHeight / 2 - 44 - Math.round(8.0F * (1.0F - fade));
        // Combos of 10 or more use the second accent color.
        int color = this.comboCount >= 10 ? -14006 : -36964;
        HudPainter text = renderer.textRenderer;
        float savedAlpha = text.getAlpha();
        // The painter's alpha is shared: here it is scaled by a 120 ms fade-in and by fade, and it
        // is restored at the end so later draws are not dimmed.
        text.setAlpha(savedAlpha * Math.min(1.0F, elapsed / 120.0F) * fade);

        renderer.drawGlow(centerX, baseY + 5, 42, color, 0.45F);

        Matrix3x2fStack stack = renderer.context.method_51448();
        stack.pushMatrix();
        stack.translate(centerX, baseY);
        // The label grows from 0.7 toward full size over the first 260 ms.
        float scale = 0.7F + 0.3F * bounce;
        stack.scale(scale, scale);
        String label = countLabel(this.comboCount);
        text.drawTextCentered(label, 0.0F, 0.0F, 12, -2824, true);

        int count = Math.min(10, this.comboCount);
        // At most ten 4-pixel dots, 6 apart; 5 dots give spacing 28, running from x -14 to +14
        // under the label.
        int spacing = count * 6 - 2;
        for (int dot = 0; dot < count; dot++) {
            // Each dot begins 120 ms plus 35 ms per index after start, takes 120 ms, and never
            // drops below 25 percent alpha.
            float dotAlpha = AnimationUtils.clamp01((elapsed - 120L - dot * 35) / 120.0F);
            text.fillBox(-spacing / 2 + dot * 6, 17.0F, 4, 4, 2, AnimationUtils.withAlpha(color, 0.25F + 0.75F * dotAlpha));
        }

        // The underline widens over 420 ms to the label width plus 10 pixels.
        int underlineWidth = Math.round(Math.min(1.0F, elapsed / 420.0F) * (text.textWidth(label, 12, true) + 10.0F));
        text.fillBox(-underlineWidth / 2, 14.0F, underlineWidth, 1, 1, AnimationUtils.withAlpha(color, 0.7F));
        stack.popMatrix();
        text.setAlpha(savedAlpha);
    }

    /**
     * Each drawn panel adds its height plus a 6-pixel gap, so startY comes back unchanged when
     * neither panel shows.
     */
    int renderPanels(HudBarRenderer renderer, HudRenderer.HudData data, int startY) {
        HudPainter text = renderer.textRenderer;
        int x = 12;
        int y = startY;
        int leftValue = (int) JsonUtil.getLong(data.leftData, keys[2]);
        boolean hasRight = data.rightData.has(keys[2]);

        // The first panel appears only from a value of 3; ratio caps at 10 and enlarges the glow.
        if (leftValue >= 3) {
            int width = hasRight ? 214 : 132;
            int height = 26;
            float ratio = Math.min(1.0F, leftValue / 10.0F);
            int accent = hasRight ? -45715 : -36964;

            renderer.drawSegmentFull(Branding.BRAND, x, y, width, height);
            renderer.drawGlow(x + 14, y + 13, 16 + Math.round(6.0F * ratio), accent, 0.45F + 0.35F * AnimationUtils.pulse(1.2 + ratio, 0.0));
            text.drawSquareTexture(keys[3], x + 6, y + 5, 16.0F, accent);
            text.drawText(keys[4], x + 28, y + 8, 9, -5004374, false);
            text.drawText(Integer.toString(leftValue), x + 28 + text.textWidth(keys[5], 9, false), y + 5, 14, -2824, true);

            if (hasRight) {
                int rightX = x + 84;
                text.fillBox(rightX, y + 5, width - 92, 16, 6, AnimationUtils.withAlpha(-45715, 0.25F + 0.2F * AnimationUtils.pulse(1.6, 0.0)));
                text.drawText("" + JsonUtil.formatValue(JsonUtil.getLong(data.rightData, keys[6])), rightX + 6, y + 8, 9, -12070, true);
            }

            y += height + 6;
        }

        JsonArray array = data.entries;
        if (!array.isEmpty()) {
            // Only the first five entries are drawn; three rows give a height of 26 + 48 + 4 = 78.
            int rowCount = Math.min(5, array.size());
            int width = 214;
            int height = 26 + rowCount * 16 + 4;

            renderer.drawSegmentFull(Branding.BRAND, x, y, width, height);
            renderer.drawGlow(x + 14, y + 12, 15, -14006, 0.4F + 0.25F * AnimationUtils.pulse(0.8, 1.0));
            text.drawSquareTexture(keys[7], x + 6, y + 5, 15.0F, -14006);
            text.drawText(keys[8], x + 27, y + 8, 9, -396554, true);
            text.fillBox(x + width - 15, y + 10, 6, 6, 3, AnimationUtils.withAlpha(-45715, 0.5F + 0.5F * AnimationUtils.pulse(1.8, 0.0)));

            int rowY = y + 25;
            for (int row = 0; row < rowCount; row++) {
                JsonObject entry = array.get(row).getAsJsonObject();
                // Names are trimmed to 82 pixels to stay clear of the count column at x + 96.
                text.drawText(text.trimText(JsonUtil.getString(entry, keys[9]), 10, true, 82), x + 9, rowY, 10, -396554, true);
                text.drawText("" + JsonUtil.getLong(entry, keys[2]), x + 96, rowY, 10, -36964, true);
                text.drawTextRight("" + JsonUtil.formatValue(JsonUtil.getLong(entry, keys[6])), x + width - 9, rowY, 10, -14006, true);
                rowY += 16;
            }

            y += height + 6;
        }

        return y;
    }
}

/*
 * Wraps one drawing context with helpers that layer GuiDrawCache calls into bordered boxes,
 * textured segments, glows, centered labels and fill bars. Each instance builds its own HudPainter
 * on the same context and keeps an optional BackgroundBlur, which only drawSegmentAlpha and
 * drawSegmentFull pass on. A status bar is built in layers: the empty segment first, then a fading
 * damage layer, then the fill. Each partial layer is bounded to a width proportional to its
 * fraction.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import net.minecraft.class_332;

/** HUD drawing helpers for boxes, bars and labels. */
final class HudBarRenderer {
    /**
     * Colours are ARGB ints with the alpha byte set to full.
     */
    static final int DARK_RED = 0xFFFF3872;
    static final int ORANGE_RED = 0xFFFFA8C0;
    static final int TEXT_WHITE = 0xFFF9F2F6;
    static final int SOFT_GRAY = 0xFFB3A3AA;
    static final int DEEP_GRAY = 0xFF5D4754;

    final class_332 context;
    final HudPainter textRenderer;
    private final BackgroundBlur blur;
    private static final String[] strings = {
        StringDecoderFourteen.decode("", 1592071915)
    };

    HudBarRenderer(class_332 context) {
        // Leaves blur as null, and drawSegmentAlpha passes it on unchanged.
        this(context, null);
    }

    HudBarRenderer(class_332 context, BackgroundBlur blur) {
        this.context = context;
        this.blur = blur;
        this.textRenderer = new HudPainter(context);
    }

    /**
     * The first pass fills the whole box with backgroundColor. The second pass is inset by one
     * pixel on each side and one step thinner, but never thinner than 1, so a one-pixel rim of
     * backgroundColor stays visible. For example, 20x10 at (0,0) with thickness 3 gives an inner
     * 18x8 at (1,1) with thickness 2. Here cornerCuts only picks the inner colour pair.
     */
    void drawBorderedBox(int x, int y, int width, int height, int outerThickness, int backgroundColor, boolean cornerCuts) {
        GuiDrawCache.drawCutRect(context, x, y, width, height, outerThickness, backgroundColor, backgroundColor);
        GuiDrawCache.drawCutRect(
            context,
            x + 1,
            y + 1,
            width - 2,
            height - 2,
            Math.max(1, outerThickness - 1),
            cornerCuts ? 0xF54E132C : 0xED282028,
            cornerCuts ? 0xF0180917 : 0xEA100E13
        );
    }

    void drawSegment(Branding segment, int x, int y, int width, int height) {
        GuiDrawCache.drawBackground(context, segment, x, y, width, height, 255);
    }

    void drawSegmentFull(Branding segment, int x, int y, int width, int height) {
        drawSegmentAlpha(segment, x, y, width, height, 1.0f);
    }

    /**
     * Alpha becomes a 0–255 byte by truncation, so 0.5 gives 127. Unlike drawGlow, it is not
     * clamped here.
     */
    void drawSegmentAlpha(Branding segment, int x, int y, int width, int height, float alpha) {
        GuiDrawCache.drawBackgroundBlurred(context, segment, x, y, width, height, (int) (255.0f * alpha), blur);
    }

    void drawGlow(int x, int y, int radius, int color, float alpha) {
        GuiDrawCache.drawGlow(context, x, y, radius, color, Math.clamp(alpha, 0.0f, 1.0f));
    }

    /**
     * Gives a value between 0 and 1 from the sine of wall-clock seconds times speed, so a speed of
     * 2π completes one pulse per second. Every caller reads the same clock, so pulses with equal
     * speed stay in phase.
     */
    static float pulseAlpha(double speed) {
        return (float) (0.5 + 0.5 * Math.sin((System.nanoTime() / 1_000_000_000.0) * speed));
    }

    /**
     * Text is trimmed at line height 9, and the box is the rounded-up text width plus four
     * margins, with a minimum of 16. For example, a width of 10.2 gives 11 + 8 = 19. The height is
     * fixed at 13, and the text is centered on (boxWidth - 1) / 2.
     */
    void drawLabel(String text, int x, int y) {
        int lineHeight = 9;
        int margin = 2;
        int maxWidth = 14;
        String shown = textRenderer.trimText(text, lineHeight, true, maxWidth);
        int boxWidth = Math.max(16, (int) Math.ceil(textRenderer.textWidth(shown, lineHeight, true)) + margin * 4);
        drawSegment(Branding.KEY, x, y, boxWidth, 13);
        textRenderer.drawTextCentered(shown, x + (boxWidth - 1) / 2.0f, y + margin, lineHeight, TEXT_WHITE, true);
    }

    /**
     * value and damageValue are fractions of the full width. Zero or less draws only the empty
     * segment, and 1 or more draws the fill unbounded. The damage layer appears only while
     * damageValue exceeds value, with alpha 220 * (1 - damageAlpha), so a damageAlpha of 1 hides
     * it. It is drawn before the fill, so the fill covers its left part.
     */
    void drawStatusBar(int x, int y, int width, int height, double value, double damageValue, boolean health, float damageAlpha) {
        drawSegment(Branding.EMPTY_SEGMENT, x, y, width, height);
        if (damageValue > value) {
            // ceil together with the minimum of 1 keeps tiny positive fractions visible. For
            // example, 0.001 * 50 = 0.05 still yields 1 column.
            int visible = Math.max(1, (int) Math.ceil(width * damageValue));
            // The rectangle passed here spans only the first visible columns. method_44380 is
            // called right after the draw, so later drawing is not limited to this region.
            context.method_44379(x, y, x + visible, y + height);
            GuiDrawCache.drawBackground(context, Branding.DAMAGE_SEGMENT, x, y, width, height, (int) (220.0f * (1.0f - damageAlpha)));
            context.method_44380();
        }
        if (value <= 0.0) return;
        Branding segment = health ? Branding.HEALTH_SEGMENT : Branding.FOOD_SEGMENT;
        if (value >= 1.0) {
            drawSegment(segment, x, y, width, height);
            return;
        }
        int visible = Math.max(1, (int) Math.ceil(width * value));
        context.method_44379(x, y, x + visible, y + height);
        drawSegment(segment, x, y, width, height);
        context.method_44380();
    }

    void drawItemIcon(JsonObject data, int x, int y, int size, int color) {
        // Skips drawing when JsonUtil.getString returns an empty string for the first table key.
        if (JsonUtil.getString(data, strings[0]).isEmpty()) return;
        textRenderer.drawItemFromJson(data, x, y, size, color);
    }
}

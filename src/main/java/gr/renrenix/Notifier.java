/*
 * Keeps a short stack of timed notices and draws them as bars centred on the screen. show appends
 * a timestamped Notice and drops the oldest when more than MAX_NOTICES are queued. Each render
 * call first discards expired notices, then draws from the newest upward, starting from the given
 * y. Each bar fades in, slides up, fades out over its last FADE_MS and frees its vertical space as
 * it fades. The notice list is the only state, shared between show and render, and nothing in this
 * class synchronizes it.
 */
package gr.renrenix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

// Short notices centred above the given line: the newest at the bottom, older ones pushed up until they fade.
final class Notifier {
    /**
     * Above this count the oldest notice is dropped, even if it has not expired.
     */
    private static final int MAX_NOTICES = 4;
    private static final int HEIGHT = 24;
    /**
     * Total time on screen; the last FADE_MS of it is the fade-out.
     */
    private static final long LIFETIME_MS = 4500L;
    private static final long FADE_MS = 400L;
    // Error fallback, then one icon per NoticeLevel in declaration order.
    private static final String[] STRINGS = {StringDecoder.decode("", 1820416233),
            StringDecoder.decode("", -560987421), StringDecoder.decode("", 1093447715),
            StringDecoder.decode("", -1738209054), StringDecoder.decode("", 402913386),
            StringDecoder.decode("", -1265038871), StringDecoder.decode("", 896120157)};
    private final List<Notice> notices = new ArrayList<>();

    /**
     * The timestamp is taken here, so lifetime counts from the call to show, not from the first
     * frame that draws the notice.
     */
    void show(String message, NoticeLevel level, boolean idleAnimation) {
        notices.add(new Notice(message, level, idleAnimation, System.currentTimeMillis()));
        if (notices.size() > MAX_NOTICES) {
            // The list is in insertion order, so the first element is always the oldest.
            notices.removeFirst();
        }
    }

    void render(class_332 context, int y) {
        long now = System.currentTimeMillis();
        // Expiry is checked only while rendering, so notices stay queued while nothing draws them.
        notices.removeIf(notice -> now - notice.shownAt() > LIFETIME_MS);
        if (notices.isEmpty()) {
            return;
        }
        float scale = HudRenderer.getScale(context);
        // Centre and bottom are divided by scale because drawing happens inside the scaled pose
        // pushed below.
        int centerX = Math.round(context.method_51421() / scale / 2.0f);
        float bottom = y / scale;
        HudBarRenderer bar = new HudBarRenderer(context);
        HudPainter hud = bar.textRenderer;
        Matrix3x2fStack pose = context.method_51448();
        pose.pushMatrix();
        pose.scale(scale);
        // Newest first, because each bar moves bottom up for the next, older one.
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            long age = now - notice.shownAt();
            float appear = AnimationUtils.easeOutCubic(age / 260.0f);
            // Alpha is the smaller of the fade-in and the fade-out; at age 4300 the fade-out gives
            // (4500 - 4300) / 400 = 0.5.
            float alpha = Math.min(appear, AnimationUtils.clamp01((LIFETIME_MS - age) / (float) FADE_MS));
            int color = notice.level().color;
            String text = hud.trimText(notice.message(), 11, true, 320);
            int width = Math.round(hud.textWidth(text, 11, true)) + 40;
            int left = centerX - width / 2;
            // While appearing, the bar starts 8 units lower and rises into place.
            int top = Math.round(bottom - HEIGHT + 8.0f * (1.0f - appear));
            float bob = notice.idleAnimation() && !AnimationUtils.disabled
                    ? (float) Math.sin(age / 240.0) * 1.5f : 0.0f;
            hud.setAlpha(alpha);
            bar.drawGlow(left + 15, top + HEIGHT / 2, 13, color,
                    (notice.idleAnimation() ? 0.3f + 0.2f * HudBarRenderer.pulseAlpha(2.0) : 0.4f) * alpha);
            bar.drawSegmentAlpha(Branding.BRAND, left, top, width, HEIGHT, alpha);
            hud.drawSquareTexture(STRINGS[1 + notice.level().ordinal()], left + 8, top + 5 + bob, 14.0f, color);
            hud.drawText(text, left + 28, top + 6, 11, HudBarRenderer.TEXT_WHITE, true);
            // Remaining lifetime, shrinking under the text.
            int track = Math.round((width - 36) * AnimationUtils.clamp01(1.0f - (float) age / LIFETIME_MS));
            hud.fillBox(left + 28, top + HEIGHT - 4, track, 1, 0, AnimationUtils.withAlpha(color, 0.6f));
            // A fading bar gives up its 28-unit slot in proportion to alpha, so older bars slide
            // down smoothly.
            bottom -= (HEIGHT + 4) * alpha;
        }
        // The shared painter alpha is reset so later drawing is not left translucent.
        hud.setAlpha(1.0f);
        pose.popMatrix();
    }

    // Server error text as shown after a label: trimmed, with a fallback when the server sent none.
    static String formatError(String error) {
        // Needs a non-null argument, since strip is called on it directly.
        String text = error.strip();
        return text.isEmpty() ? STRINGS[0] : text;
    }

    /**
     * Colours are ARGB with full alpha; the ordinal also picks the icon in STRINGS.
     */
    enum NoticeLevel {
        SUCCESS(0xFF8EDB9B), INFO(0xFF6FE3FF), WARNING(0xFFFF3B4E), SAVE(0xFFFFA8C0), GOLD(0xFFFFC85A),
        COIN(0xFFFFD38F);

        final int color;

        NoticeLevel(int color) {
            this.color = color;
        }
    }

    private record Notice(String message, NoticeLevel level, boolean idleAnimation, long shownAt) {
    }
}

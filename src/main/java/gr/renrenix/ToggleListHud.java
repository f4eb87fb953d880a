package gr.renrenix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Matrix3x2fStack;

/**
 * Checklist panel: header with progress bar and numbered rows that get ticked
 * off as entries become enabled; slides out once all are enabled.
 */
final class ToggleListHud {
    private final Map<String, Long> activeSince = new HashMap<>();
    private long openTime;
    private long collapseStart;
    private static final String[] STRINGS = {StringDecoderSixteen.decode("", -1330215837),
            StringDecoderSixteen.decode("", -443047820),
            StringDecoderSixteen.decode("", 244979438)};

    int render(HudBarRenderer hud, List<ToggleEntry> entries, Set<String> enabledIds, int y) {
        long now = System.currentTimeMillis();
        if (openTime == 0L) {
            openTime = now;
        }
        int enabledCount = 0;
        for (ToggleEntry entry : entries) {
            boolean enabled = enabledIds.contains(entry.getId());
            if (enabled) {
                enabledCount++;
                activeSince.putIfAbsent(entry.getId(), now);
            } else {
                activeSince.remove(entry.getId());
            }
        }
        if (enabledCount < entries.size()) {
            collapseStart = 0L;
        }
        if (enabledCount == entries.size() && collapseStart == 0L) {
            collapseStart = now + 900L;
        }
        float collapse = collapseStart == 0L
                ? 0.0F
                : AnimationUtils.clamp01((now - collapseStart) / 500.0F);
        if (collapse >= 1.0F) {
            return 0;
        }
        float open = AnimationUtils.easeOutCubic(AnimationUtils.progress(openTime, now, 400, 520));
        int x = 12;
        int width = 238;
        int rowHeight = 24;
        int height = 34 + entries.size() * rowHeight + 6;
        HudPainter renderer = hud.textRenderer;
        Matrix3x2fStack matrices = hud.context.method_51448();
        matrices.pushMatrix();
        matrices.translate(-30.0F * (1.0F - open) - 40.0F * collapse * collapse, 0.0F);
        float baseAlpha = renderer.getAlpha();
        renderer.setAlpha(baseAlpha * open * (1.0F - collapse));

        hud.drawSegmentAlpha(Branding.BRAND, x, y, width, height, open * (1.0F - collapse));
        renderer.drawGlowAlpha(x + 18, y + 16, 20, 0x66FF4F8F, 0.5F + 0.3F * AnimationUtils.pulse(0.4, 0.0));
        renderer.drawSquareTexture(STRINGS[0], x + 10, y + 9, 14.0F, 0xFFFFA8C0);
        renderer.drawText(STRINGS[1], x + 30, y + 9, 12, 0xFFF9F2F6, true);
        renderer.drawTextRight(enabledCount + "" + entries.size(), x + width - 10, y + 10, 10, enabledCount > 0 ? 0xFFFFA9C4 : 0xFFB3A3AA, true);
        int fillWidth = Math.round((width - 20) * (float) enabledCount / entries.size());
        renderer.fillBox(x + 10, y + 27, width - 20, 2, 1, 0x40FFFFFF);
        if (fillWidth > 0) {
            renderer.fillBox(x + 10, y + 27, fillWidth, 2, 1, 0xFFFF6F9C);
        }

        int rowY = y + 34;
        int nextIndex = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (!enabledIds.contains(entries.get(i).getId())) {
                nextIndex = i;
                break;
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            ToggleEntry entry = entries.get(i);
            Long started = activeSince.get(entry.getId());
            float activePop = started == null
                    ? 0.0F
                    : AnimationUtils.easeOutBack(AnimationUtils.clamp01((now - started) / 380.0F));
            boolean next = i == nextIndex;
            if (next) {
                renderer.drawGlowAlpha(x + 20, rowY + 10, 18, 0x55FF4F8F, 0.6F + 0.4F * AnimationUtils.pulse(1.1, 0.0));
            }
            renderer.fillBox(x + 12, rowY + 3, 15, 15, 8, AnimationUtils.withAlpha(activePop > 0.0F ? 0xFF8EDB9B : next ? 0xFFFF6F9C : 0x60FFFFFF, activePop > 0.0F ? 0.3F : next ? 0.35F : 0.2F));
            if (activePop > 0.0F) {
                Matrix3x2fStack stack = hud.context.method_51448();
                stack.pushMatrix();
                stack.translate(x + 19.5F, rowY + 10.5F);
                stack.scale(activePop, activePop);
                renderer.drawSquareTexture(STRINGS[2], -7.0F, -7.0F, 14.0F, 0xFF8EDB9B);
                stack.popMatrix();
            } else {
                renderer.drawTextCentered(Integer.toString(i + 1), x + 19.5F, rowY + 5, 9, next ? 0xFFF9F2F6 : 0xFFB3A3AA, true);
            }
            int labelColor = activePop > 0.0F ? 0xFF9C929A : next ? 0xFFF9F2F6 : 0xFFC9BCC4;
            String label = renderer.trimText(entry.getLabel(), 10, next, width - 76);
            renderer.drawText(label, x + 34, rowY + 5, 10, labelColor, next);
            if (activePop > 0.0F) {
                float underline = Math.min(1.0F, activePop);
                int underlineWidth = Math.round(underline * Math.min(width - 80, renderer.textWidth(entry.getLabel(), 10, next)));
                renderer.fillBox(x + 34, rowY + 10, underlineWidth, 1, 1, 0xB09C929A);
            }
            if (!entry.getTooltip().isEmpty() && activePop == 0.0F) {
                hud.drawLabel(entry.getTooltip(), x + width - 30, rowY + 4);
            }
            rowY += rowHeight;
        }
        renderer.setAlpha(baseAlpha);
        matrices.popMatrix();
        return Math.round((height + 8) * (1.0F - collapse));
    }

    record ToggleEntry(String id, String label, String tooltip) {
        public String getId() {
            return this.id;
        }

        public String getLabel() {
            return this.label;
        }

        public String getTooltip() {
            return this.tooltip;
        }
    }
}

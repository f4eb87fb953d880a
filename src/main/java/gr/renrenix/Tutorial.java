/*
 * Runs a guided tour over a scaled layout, one step at a time. The constructor jumps to the first
 * step whose condition holds. render then dims the screen around that step's area, outlines it and
 * places an explanation card with progress dots and Next/Skip buttons beside it. render also
 * stores the layout transform and button rectangles, which handleClick uses to map mouse positions
 * back into design units. Advancing past the last shown step, Skip or Escape ends the tour once
 * and reports through onFinish whether it was completed.
 */
package gr.renrenix;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

// Step-by-step tips over MainScreen: dims everything but one area of the layout and explains it in a card.
final class Tutorial {
    private static final int CARD_WIDTH = 250;
    /**
     * PAD is the card's inner margin; LINE_HEIGHT spaces the wrapped body lines.
     */
    private static final int PAD = 12;
    private static final int LINE_HEIGHT = 14;
    // Next, finish and skip button labels.
    private static final String[] STRINGS = {StringDecoder.decode("", -1150392476),
            StringDecoder.decode("", 705162938), StringDecoder.decode("", 1986654071)};
    private final List<TutorialStep> steps;
    // Receives true when the tips were read to the end, false when the player skipped them.
    private final Consumer<Boolean> onFinish;
    /**
     * Starting at -1 lets the constructor's next() land on index 0 or the first shown step after
     * it.
     */
    private int index = -1;
    private boolean finished;
    private long stepStart;
    // The last frame's layout transform (screen = offset + design * scale) and button areas, in design units.
    private float offsetX, offsetY, scale = 1.0f;
    private FloatRect card, nextButton, skipButton;

    /**
     * If no step is shown, onFinish(true) runs before the constructor returns.
     */
    Tutorial(String id, List<TutorialStep> steps, Consumer<Boolean> onFinish) {
        this.steps = steps;
        this.onFinish = onFinish;
        next();
    }

    boolean isActive() {
        return !finished;
    }

    // Moves to the next step whose condition holds, finishing after the last one.
    private void next() {
        // Conditions are checked as the tour reaches each step, so a step can be skipped even if
        // it would be shown later.
        do {
            index++;
        } while (index < steps.size() && !steps.get(index).isShown());
        if (index >= steps.size()) {
            finish(true);
        } else {
            stepStart = AnimationUtils.now();
        }
    }

    private void finish(boolean completed) {
        finished = true;
        onFinish.accept(completed);
    }

    /**
     * Call only while isActive, because after finishing index equals steps.size() and steps.get
     * fails.
     */
    void render(class_332 context, int screenWidth, int screenHeight, float offsetX, float offsetY, float scale) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        TutorialStep step = steps.get(index);
        FloatRect area = step.area();
        // The step fades and slides in over its first 260 ms.
        float appear = AnimationUtils.easeOutCubic(AnimationUtils.progress(stepStart, AnimationUtils.now(), 0, 260));
        // The area is converted from design to screen pixels: with offsetX 10, scale 2 and area x
        // 5, left is 20.
        int left = Math.round(offsetX + area.x() * scale);
        int top = Math.round(offsetY + area.y() * scale);
        int right = Math.round(offsetX + (area.x() + area.width()) * scale);
        int bottom = Math.round(offsetY + (area.y() + area.height()) * scale);
        int veil = AnimationUtils.withAlpha(0xB0000000, appear);
        // Four strips (above, below, left, right) dim everything except the highlighted area.
        context.method_25294(0, 0, screenWidth, top, veil);
        context.method_25294(0, bottom, screenWidth, screenHeight, veil);
        context.method_25294(0, top, left, bottom, veil);
        context.method_25294(right, top, screenWidth, bottom, veil);

        Matrix3x2fStack pose = context.method_51448();
        pose.pushMatrix();
        pose.translate(offsetX, offsetY);
        pose.scale(scale);
        HudPainter hud = new HudPainter(context);
        hud.setAlpha(appear);
        int areaWidth = Math.round(area.width()) + 4;
        int areaHeight = Math.round(area.height()) + 4;
        // The outline sits 2 units outside the area on every side, hence the +4 on width and
        // height.
        hud.drawTiled(area.x() - 2.0f, area.y() - 2.0f, areaWidth, areaHeight, 18, 0xFFFF6F9C, 0);
        if (!AnimationUtils.disabled) {
            AnimationUtils.drawPerimeterSparks(hud, Math.round(area.x()) - 2, Math.round(area.y()) - 2, areaWidth,
                    areaHeight, 0.12, 0xFFFF4F8F, 0.8f * appear);
        }

        List<String> lines = wrap(hud, step.body(), CARD_WIDTH - PAD * 2);
        // The card needs 66 units for the title, padding and buttons, plus 14 per body line; three
        // lines give 108.
        int cardHeight = 66 + lines.size() * LINE_HEIGHT;
        card = placeCard(area, cardHeight, screenWidth, screenHeight);
        float x = card.x();
        // Only the drawing slides; the stored card rectangle stays put for hit tests.
        float y = card.y() + 6.0f * (1.0f - appear);
        hud.drawShinyPanel(Math.round(x), Math.round(y), CARD_WIDTH, cardHeight, 10, 0);
        hud.drawText(hud.trimText(step.title().get(), 14, true, CARD_WIDTH - PAD * 2), x + PAD, y + 12, 14,
                HudBarRenderer.TEXT_WHITE, true);
        for (int i = 0; i < lines.size(); i++) {
            hud.drawText(lines.get(i), x + PAD, y + 34 + i * LINE_HEIGHT, 11, 0xFFC9BCC4, false);
        }
        float buttonY = card.y() + cardHeight - PAD - 18;
        for (int i = 0; i < steps.size(); i++) {
            // One dot per step, including steps that are skipped, spaced 10 units apart: current
            // pink, earlier faint pink, later white.
            hud.fillBox(x + PAD + i * 10, buttonY + 6, 6, 6, 3, i == index ? 0xFFFF6F9C : i < index ? 0x90FFA9C4 : 0x40FFFFFF);
        }
        // The finish label is used on the last step whose condition holds now.
        String nextLabel = STRINGS[index == lastShownStep() ? 1 : 0];
        nextButton = button(hud, nextLabel, x + CARD_WIDTH - PAD, buttonY, true);
        // Skip sits to the left of Next with a 6-unit gap.
        skipButton = button(hud, STRINGS[2], nextButton.x() - 6, buttonY, false);
        pose.popMatrix();
    }

    // Draws a button ending at rightX and returns its area.
    private static FloatRect button(HudPainter hud, String label, float rightX, float y, boolean primary) {
        // Button width is the label width plus 10 units of padding on each side.
        int width = Math.round(hud.textWidth(label, 11, primary)) + 20;
        hud.drawSlot(rightX - width, y, width, 18, primary, false);
        hud.drawTextCentered(label, rightX - width / 2.0f, y + 4, 11, primary ? HudBarRenderer.TEXT_WHITE : 0xFFB3A3AA, primary);
        return new FloatRect(rightX - width, y, width, 18);
    }

    // Beside the area where the screen has room (right, then left), otherwise inside its right edge.
    private FloatRect placeCard(FloatRect area, int cardHeight, int screenWidth, int screenHeight) {
        // The visible screen in design units, with an 8-unit margin on each side.
        float minX = -offsetX / scale + 8;
        float maxX = (screenWidth - offsetX) / scale - 8;
        float minY = -offsetY / scale + 8;
        float maxY = (screenHeight - offsetY) / scale - 8;
        float x = area.x() + area.width() + 14;
        if (x + CARD_WIDTH > maxX) {
            x = area.x() - 14 - CARD_WIDTH;
        }
        if (x < minX) {
            // With no room on either side, the card overlaps the area, inset 14 units from its
            // right edge.
            x = area.x() + area.width() - 14 - CARD_WIDTH;
        }
        // The card starts 20 units below the area's top and is clamped on screen; if it is taller
        // than the room, Math.max pins it at minY.
        float y = Math.clamp(area.y() + 20, minY, Math.max(minY, maxY - cardHeight));
        return new FloatRect(x, y, CARD_WIDTH, cardHeight);
    }

    /**
     * Conditions are evaluated at call time, so the result can change from frame to frame.
     */
    private int lastShownStep() {
        int last = index;
        for (int i = index + 1; i < steps.size(); i++) {
            if (steps.get(i).isShown()) {
                last = i;
            }
        }
        return last;
    }

    // A click on the card's buttons advances or skips; clicks on the card or the dimmed screen go no further,
    // clicks inside the highlighted area reach the screen.
    boolean handleClick(double mouseX, double mouseY) {
        // Undoes render's transform; the button rectangles come from the last render, so call this
        // only after a render.
        float x = (float) ((mouseX - offsetX) / scale);
        float y = (float) ((mouseY - offsetY) / scale);
        if (nextButton.contains(x, y)) {
            next();
            return true;
        }
        if (skipButton.contains(x, y)) {
            finish(false);
            return true;
        }
        // true means the click is consumed: anywhere on the card, or outside the highlighted area.
        return card.contains(x, y) || !steps.get(index).area().contains(x, y);
    }

    // Enter, keypad Enter and Right advance; Escape skips the rest.
    boolean handleKey(int key) {
        switch (key) {
            case 257, 335, 262 -> next();
            case 256 -> finish(false);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Greedy word wrap: a word that alone exceeds maxWidth still gets a line of its own, and empty
     * text gives no lines.
     */
    private static List<String> wrap(HudPainter hud, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && hud.textWidth(candidate, 11, false) > maxWidth) {
                lines.add(line);
                line = word;
            } else {
                line = candidate;
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    record FloatRect(float x, float y, float width, float height) {
        boolean contains(float px, float py) {
            // Half-open bounds, so a point on the right or bottom edge is outside.
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }

    // A step is shown only while its condition (if any) holds when the tour reaches it.
    record TutorialStep(FloatRect area, Supplier<String> title, String body, BooleanSupplier condition) {
        /**
         * A fixed title is wrapped in a supplier, so render can call get for every step.
         */
        TutorialStep(FloatRect area, String title, String body, BooleanSupplier condition) {
            this(area, () -> title, body, condition);
        }

        TutorialStep(FloatRect area, String title, String body) {
            // A null condition makes the step always shown.
            this(area, title, body, null);
        }

        boolean isShown() {
            return condition == null || condition.getAsBoolean();
        }
    }
}

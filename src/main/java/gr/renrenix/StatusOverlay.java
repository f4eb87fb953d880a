/*
 * Draws an animated status bar at the top of the view that reports reconnect state from a
 * ReconnectManager and can show retry and dismiss buttons. init registers one HUD callback for
 * when no screen is open, and registers a draw hook plus click and release filters on each screen
 * as it is initialised. Each render call eases the visibility, width, hover and blend values, and
 * stores the button geometry in fields. handlePress and handleRelease hit-test against that stored
 * geometry, so they act on the layout of the most recently drawn frame. A button acts only when
 * the press and the release land on the same button, and it then calls the manager's retry or
 * dismiss.
 */
package gr.renrenix;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1041;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

final class StatusOverlay {
    /**
     * Built once at class load; the code below refers to each entry by its index.
     */
    private static final String[] strings = {StringDecoderTwo.decode("", 1725802098), StringDecoderTwo.decode("", -736814338), StringDecoderTwo.decode("", -109975721), StringDecoderTwo.decode("", -999461274), StringDecoderTwo.decode("", 150722416), StringDecoderTwo.decode("", 371794550), StringDecoderTwo.decode("", -810342404), StringDecoderTwo.decode("", 1095510570), StringDecoderTwo.decode("", 1653824286), StringDecoderTwo.decode("", 1873027223), StringDecoderTwo.decode("", -1826953665), StringDecoderTwo.decode("", -501895549)};
    private static final int BAR_HEIGHT = 26;
    private static final int WARNING_COLOR = -28746;
    private static final int CAUTION_COLOR = -14006;
    private static final int DARK_BASE_COLOR = -7414885;
    private static final int SHADOW_COLOR = -267120360;
    private static final int GLOW_COLOR = 1090519039;
    private final ReconnectManager manager;
    /**
     * Set by render only while the buttons are shown and visibility exceeds 0.9; canInteract
     * requires it.
     */
    private boolean buttonsActive;
    private float visibility;
    /**
     * A value of -1 means no width yet, so the next frame snaps straight to the target width
     * instead of easing toward it.
     */
    private float animatedWidth;
    /**
     * Button geometry in scaled panel coordinates, rewritten on every render and read by the hit
     * tests.
     */
    private float retryX, dismissX, buttonY, retryWidth, dismissWidth;
    private float retryHover, dismissHover, screenBlend;
    private float uiScale;
    private long lastFrameTime, openedAt;
    /**
     * Zero means the bar has never been dismissed.
     */
    private long dismissedAt;
    /**
     * Holds 1 for retry, 2 for dismiss or 0 for none, carried from the press to the matching
     * release.
     */
    private int pressedButton;

    private StatusOverlay(ReconnectManager manager) {
        this.animatedWidth = -1.0F; this.manager = manager;
    }

    static void init(ReconnectManager manager) {
        StatusOverlay overlay = new StatusOverlay(manager);
        HudElementRegistry.addLast(class_2960.method_60655(strings[0], strings[1]), (drawContext, tickCounter) -> {
            // Draws only when field_1755 is null; while a screen is present, its after-render hook
            // draws the bar, so it is never drawn twice.
            if (class_310.method_1551().field_1755 == null) overlay.render(drawContext, false);
        });
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            overlay.openedAt = System.currentTimeMillis();
            ScreenEvents.afterRender(screen).register((unusedScreen, drawContext, mouseX, mouseY, tickDelta) -> {
                drawContext.method_71048();
                overlay.render(drawContext, true);
            });
            // Returning false cancels the click; only button-0 clicks that hit an overlay button
            // are consumed, and every other button passes through.
            ScreenMouseEvents.allowMouseClick(screen).register((clickedScreen, click) -> click.method_74245() != 0 || !overlay.handlePress(clickedScreen, click.comp_4798(), click.comp_4799()));
            ScreenMouseEvents.allowMouseRelease(screen).register((releasedScreen, release) -> release.method_74245() != 0 || !overlay.handleRelease(releasedScreen, release.comp_4798(), release.comp_4799()));
        });
    }

    private boolean isRecentlyDismissed() {
        // Keeps the bar visible for 2600 ms after a dismiss, with the dismissed label shown.
        return dismissedAt != 0L && System.currentTimeMillis() - dismissedAt < 2600L;
    }

    private void render(class_332 drawContext, boolean inScreen) {
        class_310 client = class_310.method_1551();
        // When field_1842 is set, the HUD pass draws nothing, but the screen pass ignores the
        // flag.
        if (client.field_1690.field_1842 && !inScreen) return;

        long now = System.currentTimeMillis();
        // Caps the frame delta at 0.1 s so a stall cannot make the animations jump; the first
        // frame assumes 0.016 s.
        float deltaSeconds = lastFrameTime == 0L ? 0.016F : Math.min(0.1F, (now - lastFrameTime) / 1000.0F);
        this.lastFrameTime = now;

        boolean targetVisible = manager.isShowing() || isRecentlyDismissed();
        // Frame-rate-independent easing with factor 1-exp(-k·dt); at dt 0.016 and k 12 it closes
        // about 17.5% of the gap per frame, and fading out uses the faster k of 16.
        visibility += ((targetVisible ? 1.0F : 0.0F) - visibility) * (1.0F - (float)Math.exp(-(targetVisible ? 12.0F : 16.0F) * deltaSeconds));
        // Below 0.01 the bar counts as hidden; the width is reset so the next appearance snaps to
        // size, and clicks are disabled.
        if (visibility < 0.01F) { visibility = 0.0F; animatedWidth = -1.0F; buttonsActive = false; return; }

        screenBlend += ((inScreen ? 1.0F : 0.0F) - screenBlend) * (1.0F - (float)Math.exp(-14.0F * deltaSeconds));

        HudPainter hud = new HudPainter(drawContext);
        // Keeps the panel scale between 0.55 and 1.
        uiScale = Math.clamp(HudRenderer.getScale(drawContext) * 1.25F, 0.55F, 1.0F);

        ReconnectManager.ConnectionState state = manager.getState();
        boolean reconnecting = state == ReconnectManager.ConnectionState.RESTARTING || manager.hasRetryScheduled();
        boolean failed = state == ReconnectManager.ConnectionState.FAILED;
        boolean retryUnavailable = !manager.isRetryAvailable();
        // Buttons are hidden while reconnecting or during the dismissed window.
        boolean showButtons = !isRecentlyDismissed() && !reconnecting;
        String detail = manager.getDetail() == null ? strings[2] : manager.getDetail();
        // Label priority is dismissed, then reconnecting, then failed, then the detail alone when
        // no retry is available, and otherwise a prefix chosen by isRetryNow followed by the
        // detail.
        String label = isRecentlyDismissed() ? strings[3] : (reconnecting ? strings[4] : (failed ? strings[5] : (retryUnavailable ? ("" + detail + "") : ((manager.isRetryNow() ? strings[6] : strings[7]) + detail))));
        String buttonLabel = failed ? strings[8] : strings[9];

        float labelWidth = hud.textWidth(label, 11, true);
        // A width of zero means there is no retry button; the layout and the hit tests check for
        // width > 0.
        retryWidth = retryUnavailable || !showButtons ? 0.0F : hud.textWidth(buttonLabel, 11, true) + 18.0F;
        dismissWidth = showButtons ? hud.textWidth(strings[10], 11, false) + 18.0F : 0.0F;

        // For example, with label 100, retry 50 and dismiss 40 the width is 32 + 100 + (10 + 54 +
        // 40) + 6 = 242.
        float targetWidth = 32.0F + labelWidth + (showButtons ? 10.0F + (retryWidth > 0.0F ? retryWidth + 4.0F : 0.0F) + dismissWidth : 0.0F) + 6.0F;
        this.animatedWidth = animatedWidth < 0.0F ? targetWidth : animatedWidth + (targetWidth - animatedWidth) * (1 - (float)Math.exp(-14.0F * deltaSeconds));

        // Divides by uiScale because drawing happens under scale(uiScale), so centring must use
        // scaled units.
        int screenWidth = Math.round(drawContext.method_51421() / uiScale);
        int panelWidth = Math.round(animatedWidth);
        float panelX = (screenWidth - panelWidth) / 2.0F;
        // Slides in from above: at visibility 0 panelY is -19, and at 1 it is 5.
        float panelY = 5.0F - (1.0F - visibility) * 24.0F;

        Matrix3x2fStack stack = drawContext.method_51448();
        stack.pushMatrix();
        stack.scale(uiScale);
        hud.setAlpha(visibility);

        hud.drawTiled(panelX, panelY, panelWidth, BAR_HEIGHT, 13,
                AnimationUtils.blendColor(GLOW_COLOR, WARNING_COLOR, 0.35F * screenBlend * (showButtons ? 1.0F : 0.0F)), SHADOW_COLOR);

        float iconX = panelX + 7.0F, iconY = panelY + 5.0F;
        hud.drawNamedTexture(strings[11], iconX, iconY, 16.0F, 16.0F, -1);
        if (reconnecting)
            AnimationUtils.drawSpinningSquare(hud, iconX + 8.0F, iconY + 8.0F, 10, 2, 90, (now % 1100L) / 1100.0 * 360.0, DARK_BASE_COLOR);

        hud.drawText(label, iconX + 24.0F, panelY + 8.0F, 11,
                (isRecentlyDismissed() || reconnecting) ? -3338 : (failed ? -754296 : (manager.isRetryNow() ? CAUTION_COLOR : -3338)), true);

        buttonsActive = showButtons && visibility > 0.9F;
        buttonY = panelY + 4.0F;
        // Buttons are right-aligned, with dismiss 4 units from the panel edge and retry 4 units to
        // its left.
        dismissX = panelX + panelWidth - 4.0F - dismissWidth;
        retryX = dismissX - 4.0F - retryWidth;

        if (showButtons) {
            float mouseX = getScaledMouse(client, true), mouseY = getScaledMouse(client, false);
            boolean hoverActive = inScreen && buttonsActive;
            // Hover eases by a fixed 0.3 per frame and is not scaled by the frame delta.
            retryHover += ((hoverActive && retryWidth > 0.0F && isInside(mouseX, mouseY, retryX, retryWidth) ? 1.0F : 0.0F) - retryHover) * 0.3F;
            dismissHover += ((hoverActive && isInside(mouseX, mouseY, dismissX, dismissWidth) ? 1.0F : 0.0F) - dismissHover) * 0.3F;

            if (retryWidth > 0.0F) drawButton(hud, retryX, retryWidth, buttonLabel, true, retryHover, inScreen);
            drawButton(hud, dismissX, dismissWidth, strings[10], false, dismissHover, inScreen);
        }

        stack.popMatrix();
    }

    private void drawButton(HudPainter hud, float x, float width, String label, boolean primary, float hover, boolean inScreen) {
        int roundedWidth = Math.round(width);
        // Buttons are dimmed when drawn on the HUD without a screen.
        float brightness = inScreen ? 1.0F : 0.55F;
        int background = primary
                ? AnimationUtils.blendColor(AnimationUtils.withAlpha(DARK_BASE_COLOR, 0.18F * brightness), AnimationUtils.withAlpha(DARK_BASE_COLOR, 0.32F), hover)
                : AnimationUtils.blendColor(16777215, 587202559, hover);
        hud.fillBox(x, buttonY, roundedWidth, 18, 9, background);
        int textColor = primary
                ? AnimationUtils.blendColor(AnimationUtils.withAlpha(DARK_BASE_COLOR, brightness), -1, hover * 0.4F)
                : AnimationUtils.blendColor(AnimationUtils.withAlpha(-4081468, brightness), -3338, hover);
        hud.drawText(label, x + 9.0F, buttonY + 4.0F, 11, textColor, primary);
    }

    private boolean isInside(float mouseX, float mouseY, float left, float width) {
        // Button height is BAR_HEIGHT - 8 = 18, which matches the 18-unit box filled in
        // drawButton.
        return mouseX >= left && mouseX < left + width && mouseY >= buttonY && mouseY < buttonY + BAR_HEIGHT - 8.0F;
    }

    private float getScaledMouse(class_310 client, boolean horizontal) {
        class_1041 window = client.method_22683();
        // Scales the cursor position by the ratio of two window dimensions, then divides by
        // uiScale to match the panel coordinates.
        return (float)((horizontal ? client.field_1729.method_1603() * window.method_4486() / window.method_4480() : client.field_1729.method_1604() * window.method_4502() / window.method_4507()) / uiScale);
    }

    private boolean canInteract(class_437 screen) {
        class_310 client = class_310.method_1551();
        // Also requires the screen to still be current, method_1569 to hold, and 200 ms since the
        // screen opened.
        return buttonsActive && client.field_1755 == screen && client.method_1569() && System.currentTimeMillis() - openedAt > 200L;
    }

    // 1 = retry button, 2 = dismiss button, 0 = none
    private int buttonAt(double x, double y) {
        // Brings the event coordinates into the same scaled space as the stored button geometry.
        float scaledX = (float)(x / uiScale), scaledY = (float)(y / uiScale);
        if (retryWidth > 0.0F && isInside(scaledX, scaledY, retryX, retryWidth)) return 1;
        return isInside(scaledX, scaledY, dismissX, dismissWidth) ? 2 : 0;
    }

    private boolean handlePress(class_437 screen, double mouseX, double mouseY) {
        pressedButton = canInteract(screen) ? buttonAt(mouseX, mouseY) : 0;
        return pressedButton != 0;
    }

    private boolean handleRelease(class_437 screen, double mouseX, double mouseY) {
        int pressed = pressedButton;
        // Cleared before any checks, so a press never carries over to a later release.
        pressedButton = 0;
        if (pressed != 0 && canInteract(screen) && buttonAt(mouseX, mouseY) == pressed) {
            class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
            if (pressed == 1) manager.retry();
            else {
                manager.dismiss();
                // Starts the 2600 ms dismissed window checked by isRecentlyDismissed.
                dismissedAt = System.currentTimeMillis();
            }
            return true;
        }
        // The release is consumed whenever the press was consumed, even if it ended off the
        // button.
        return pressed != 0;
    }
}

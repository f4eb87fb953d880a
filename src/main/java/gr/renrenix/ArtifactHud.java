/*
 * Draws a game HUD layout made of three numbered weapon slots with an animated selection marker, a
 * centred row of four artifact slots with cooldown countdowns and bursts, an optional left-hand
 * row of secondary artifacts with an ability card, a passive card, and screen-edge vignettes plus
 * a direction marker read from the shared AlertState singleton. render is the per-frame entry
 * point and calls the section painters in a fixed order, so later sections paint over earlier
 * ones. Per-instance fields carry animations between frames: the weapon swap interpolation and
 * five cooldown-flash slots. trackItem and updateItem forward item changes to a CooldownTracker,
 * whose samples drive the artifact animations, and reset clears that tracker and the swap state.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_746;

import org.joml.Matrix3x2fStack;

final class ArtifactHud {
    /**
     * Inventory indices of the secondary artifact row, drawn left to right in this order.
     */
    private static final int[] secondarySlots = new int[]{39, 38, 37, 36};
    private static final int slotWidth = 65;
    private static final int artifactSize = 34;
    private static final int smallGap = 5;
    private static final int mediumGap = 27;

    /**
     * Last selected weapon index seen. The value -1 means none yet, which makes the next selection
     * snap into place instead of animating.
     */
    private int selectedWeapon = -1;
    /**
     * Marker positions in row units that the swap eases between. swapFrom can be fractional when a
     * new swap interrupts one still running.
     */
    private float swapFrom;
    private float swapTo;
    /**
     * Start of the current swap in System.nanoTime units. A value of 0 means no animation, so
     * swapProgress reports it as finished.
     */
    private long swapStartNanos;

    private final CooldownTracker cooldowns = new CooldownTracker();
    /**
     * Used both as the inset from the screen edges and as the x coordinate of the left-hand cards.
     */
    static final int topMargin = 11;
    static final int weaponRowOffset = 45;
    /**
     * One entry per pulse slot: indices 0 to 3 are the artifact slots and 4 is the passive card.
     * flashActive remembers that a cooldown was running on the previous frame, and flashEndNanos
     * holds when it last ended, with 0 meaning never.
     */
    private final boolean[] flashActive = new boolean[5];
    private final long[] flashEndNanos = new long[5];

    private static final int abilityWidth = 160;
    private static final int abilityHeight = 50;

    static final int nextAbilityY = 139;
    private static final String[] strings = {StringDecoderSixteen.decode("", 1618446143), StringDecoderSixteen.decode("", -989432213), StringDecoderSixteen.decode("", -2007918942), StringDecoderSixteen.decode("", 307511434), StringDecoderSixteen.decode("", -122768067), StringDecoderSixteen.decode("", 721023575), StringDecoderSixteen.decode("", -1499546608), StringDecoderSixteen.decode("", 1672052702), StringDecoderSixteen.decode("", 712217062), StringDecoderSixteen.decode("", 2109888363), StringDecoderSixteen.decode("", 855850171), StringDecoderSixteen.decode("", -1819754731), StringDecoderSixteen.decode("", -699863398), StringDecoderSixteen.decode("", -1721386851), StringDecoderSixteen.decode("", -18363092), StringDecoderSixteen.decode("", 2043302351), StringDecoderSixteen.decode("", 999330143), StringDecoderSixteen.decode("", -974774144), StringDecoderSixteen.decode("", 846469269), StringDecoderSixteen.decode("", 1365660479), StringDecoderSixteen.decode("", -887077072), StringDecoderSixteen.decode("", -1068720828), StringDecoderSixteen.decode("", -1660907012), StringDecoderSixteen.decode("", 449255522), StringDecoderSixteen.decode("", -677241936)};

    void trackItem(int slot, JsonObject item, boolean available) {
        cooldowns.update(slot, item, available);
    }

    void updateItem(JsonObject item) {
        cooldowns.sync(item);
    }

    void reset() {
        cooldowns.clear();
        selectedWeapon = -1;
        swapStartNanos = 0;
    }

    /**
     * Places every section relative to the screen size. With a height of 480, the weapon column
     * starts at y 389, the secondary row at 480-11-41-4-27 = 397, and the ability card 56 px above
     * that at 341. The ambient overlay is drawn after the slots so its vignettes tint them. The
     * passive card sits right-aligned just above the weapon column.
     */
    void render(HudBarRenderer renderer, HudRenderer.HudData data, int width, int height, boolean abilityActive, int screenHeight) {
        int weaponX = width - slotWidth - topMargin;
        int weaponY = height - topMargin - 80;
        renderWeaponSlots(renderer, data, weaponX, weaponY);
        renderArtifacts(renderer, data, width, height - weaponRowOffset);
        if (abilityActive) {
            int secondaryY = height - topMargin - 41 - 4 - mediumGap;
            renderSecondaryArtifacts(renderer, data, topMargin, secondaryY);
            renderAbilityCard(renderer, data, topMargin, secondaryY - abilityHeight - 6);
        }
        renderAmbientOverlay(renderer, width, height);
        renderPassiveCard(renderer, data, width - 159, weaponY - abilityHeight - 5);
    }

    private void renderWeaponSlots(HudBarRenderer renderer, HudRenderer.HudData data, int x, int y) {
        HudPainter painter = renderer.textRenderer;
        long now = System.nanoTime();
        // The eased position has to be read before the swap fields below are overwritten, so that
        // an interrupted swap continues from where the marker currently is.
        float position = swapEase(now);
        if (selectedWeapon != data.selectedIndex) {
            // On the first selection, from equals to and the start time is 0, so the marker
            // appears at once. Later changes animate from the current eased position.
            swapFrom = selectedWeapon < 0 ? data.selectedIndex : position;
            swapTo = data.selectedIndex;
            swapStartNanos = selectedWeapon < 0 ? 0 : now;
            selectedWeapon = data.selectedIndex;
        }
        // Runs from 0 to 1 over 240 ms after a swap and drives the extra glow and the icon hop.
        float swapT = swapProgress(now);

        for (int i = 0; i < 3; i++) {
            // Rows are 28 px apart and 24 px tall, which leaves a 4 px gap.
            int dy = y + i * 28;
            boolean selected = i == data.selectedIndex;
            if (selected) {
                // At the start of a swap, swapT is 0, so the glow is 0.22 brighter. The extra
                // brightness fades to the pulsing base as the swap completes.
                float barAlpha = 0.65f + HudBarRenderer.pulseAlpha(1.8) * 0.13f + 0.22f * (1.0f - swapT);
                renderer.drawGlow(x + 12, dy + 14, 23, -1375788965, barAlpha);
                renderer.drawGlow(x + slotWidth - 12, dy + 21, 25, -1543561125, barAlpha);
            }
            renderer.drawSegmentFull(selected ? Branding.WEAPON_SELECTED : Branding.WEAPON_IDLE, x, dy, slotWidth, 24);
            painter.drawText(Integer.toString(i + 1), x + 9, dy + 6, 13, selected ? -396554 : -5004374, true);
            JsonObject weapon = data.slots[i];
            if (weapon != null) {
                Matrix3x2fStack pose = renderer.context.method_51448();
                pose.pushMatrix();
                // sin(πt) rises from 0 to 3 px at the swap midpoint and back to 0, so the selected
                // icon hops up and grows to at most 1 + 3·0.045 = 1.135 times its size.
                float shift = selected ? 3.0f * (float) Math.sin(Math.PI * swapT) : 0;
                pose.translate(x + 42, dy + 12 - shift);
                pose.scale(1.0f + shift * 0.045f);
                renderer.drawItemIcon(weapon, -11, -11, 22, selected ? -22336 : -5004374);
                pose.popMatrix();
            }
        }
        // The side marker is drawn only for a selection in the range 0 to 2.
        if (selectedWeapon >= 0 && selectedWeapon < 3) {
            // The eased row position times the 28 px pitch, plus 12 px to reach the row centre.
            // Easing from row 0 to row 2, the marker is at 1.75·28 + 12 = 61 px halfway through.
            int markY = y + Math.round(swapEase(now) * 28.0f) + 12;
            renderer.drawGlow(x - 4, markY, 11, -1358999414, 0.68f + 0.3f * (1.0f - swapT));
            painter.fillBox(x - 5, markY - 5, 2, 10, 1, -30035);
        }
    }

    // Cubic ease-out from the previous slot position to the new one.
    private float swapEase(long now) {
        float raw = swapProgress(now);
        // Worked example: from 0 to 2 at raw 0.5 gives 2 + (0 − 2)·0.125 = 1.75, so most of the
        // travel happens early.
        return swapTo + (swapFrom - swapTo) * (1.0f - raw) * (1.0f - raw) * (1.0f - raw);
    }

    private float swapProgress(long now) {
        // The 240 ms duration is 240000000 ns, and the clamp keeps the result in [0, 1]. For
        // example, 120 ms after the start the result is 0.5.
        return swapStartNanos == 0 ? 1.0f : Math.clamp((now - swapStartNanos) / 240000000.0f, 0.0f, 1.0f);
    }

    private void renderArtifacts(HudBarRenderer renderer, HudRenderer.HudData data, int width, int y) {
        HudPainter painter = renderer.textRenderer;
        // Four 34 px slots at a 39 px pitch span 3·39 + 34 = 151 px, so this offset centres the
        // row. The row reads inventory slots 9 to 12.
        int startX = (width - 151) / 2;

        for (int i = 0; i < 4; i++) {
            int x = startX + i * 39;
            JsonObject artifact = data.slots[9 + i];
            // Empty slots show only the idle frame and a placeholder texture, and skip the
            // cooldown and label drawing entirely.
            if (artifact == null) {
                renderer.drawSegmentFull(Branding.ARTIFACT_IDLE, x, y, artifactSize, artifactSize);
                painter.drawSquareTexture(strings[0], x + 12, y + 12, 10.0f, 2139120756);
                continue;
            }

            JsonObject state = JsonUtil.getObject(artifact, strings[1]);
            long remaining = data.remainingTime(artifact);
            boolean hasSkill = state.has(strings[2]);
            // Ready means the slot has a skill name, no cooldown remains, the HUD is available,
            // and the count under strings[3] is either absent or positive.
            boolean readyToUse = hasSkill && remaining == 0 && data.available && (!artifact.has(strings[3]) || JsonUtil.getLong(artifact, strings[3]) > 0);
            if (readyToUse) {
                renderer.drawGlow(x + 17, y + artifactSize - 4, 24, -2046872725, 0.65f);
            }
            renderer.drawSegmentFull(readyToUse ? Branding.ARTIFACT_READY : Branding.ARTIFACT_IDLE, x, y, artifactSize, artifactSize);

            CooldownTracker.Fade fade = cooldowns.sample(i, artifact);
            // The remaining > 0 flag feeds edge detection, and the frame where it turns false
            // starts this slot's flash and sound.
            renderCooldownPulse(renderer, i, remaining > 0, x + 17, y + 17, 17);
            // Midway through the long fade the icon lifts by up to 4 px. Midway through the short
            // fade it shrinks by up to 12%.
            float longPulse = fade.getLongFade() < 1.0f ? 4.0f * (float) Math.sin(Math.PI * fade.getLongFade()) : 0;
            float shortPulse = fade.getShortFade() < 1.0f ? 0.12f * (float) Math.sin(Math.PI * fade.getShortFade()) : 0;
            Matrix3x2fStack pose = renderer.context.method_51448();
            pose.pushMatrix();
            pose.translate(x + 17.0f, y + 17.0f - longPulse);
            pose.scale(1.0f - shortPulse + longPulse * 0.018f);
            renderer.drawItemIcon(artifact, -11, -11, 22, readyToUse || longPulse > 0 ? -22336 : -5004374);
            pose.popMatrix();
            renderArtifactBurst(renderer, fade, x, y);
            if (hasSkill) {
                renderer.drawLabel(data.labels[i], x + 1, y + 1);
            }

            if (remaining > 0) {
                GuiDrawCache.drawCutRect(renderer.context, x + 2, y + 16, 30, 16, 4, -1423962085, -333903084);
                painter.drawTextCentered(formatSecondsCeil(remaining), x + artifactSize / 2.0f, y + 18, 9, -396554, true);
                int lineWidth = 23;
                painter.fillBox(x + 5, y + 29, lineWidth, 1, 1, -10664108);
                // The orange part shrinks with remaining divided by the total, and Math.max(1, …)
                // avoids dividing by zero. For example, 3000 of 12000 ms is 0.25 of 23 px, rounded
                // up to 6 px removed, which leaves 17 px.
                painter.fillBox(x + 5, y + 29, lineWidth - (int)Math.ceil(lineWidth * Math.clamp((double)remaining / Math.max(1L, JsonUtil.getLong(state, strings[4])), 0, 1)), 1, 1, -22336);
                // While counting down, the unavailable icon and the count are not drawn.
                continue;
            }

            if (hasSkill && !data.available) {
                painter.drawSquareTexture(strings[5], x + 25, y + 25, 8.0f, -5004374);
            } else if (artifact.has(strings[3])) {
                painter.drawTextRight(JsonUtil.getLong(artifact, strings[3]) + "", x + 33, y + 26, 8, -396554, true);
            }
        }
    }

    /**
     * While the long fade runs, an arc expands with ease-out as its alpha falls quadratically, and
     * two sparks drift outward and upward. At raw 0.5, eased is 0.75, the radius is 10 +
     * round(9.75) = 20, and the alpha is (int)(205·0.25) = 51.
     */
    private void renderArtifactBurst(HudBarRenderer renderer, CooldownTracker.Fade fade, int x, int y) {
        HudPainter painter = renderer.textRenderer;
        int centerX = x + 17;
        int centerY = y + 17;
        if (fade.getLongFade() < 1.0f) {
            float raw = fade.getLongFade();
            float eased = 1.0f - (1.0f - raw) * (1.0f - raw);
            int radius = 10 + Math.round(13.0f * eased);
            int alpha = (int)(205.0f * (1.0f - raw) * (1.0f - raw));
            renderer.drawGlow(centerX, centerY, 26, -1191230852, (1.0f - raw) * 0.8f);
            // Alpha goes in the top byte of the ARGB colour, and the RGB comes from the constant.
            painter.drawArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 1, 90, 360, alpha << 24 | 0x00FF9EBC);
            for (int i : new int[]{-1, 1}) {
                int sparkX = centerX + i * Math.round(8.0f + 12.0f * raw);
                int sparkY = centerY - Math.round(9.0f + 15.0f * raw) + (i == 1 ? 4 : 0);
                painter.fillBox(sparkX, sparkY, 2, 2, 1, alpha << 24 | 0x00FFD4E2);
            }
        }
        // Takes the stronger of the cooldown-fade flash and the short-fade flash. The short-fade
        // flash is weighted 0.4 when the tracker reports active and 0.7 otherwise.
        float flash = Math.max(1.0f - fade.getCooldownFade(), (1.0f - fade.getShortFade()) * (fade.isActive() ? 0.4f : 0.7f));
        if (flash > 0.0f) {
            int color = (int)(255.0f * flash) << 24 | (fade.isActive() ? 13146024 : 16748721);
            painter.fillBox(x + 7, y + 1, 20, 1, 1, color);
            painter.fillBox(x + 7, y + artifactSize - 2, 20, 1, 1, color);
        }
    }

    private void renderSecondaryArtifacts(HudBarRenderer renderer, HudRenderer.HudData data, int x, int y) {
        // The row is skipped entirely when all four secondary slots are empty. Otherwise 27 px
        // slots are laid out at a 31 px pitch.
        boolean hasAny = false;
        for (int index : secondarySlots) {
            hasAny |= data.slots[index] != null;
        }
        if (!hasAny) {
            return;
        }
        HudPainter painter = renderer.textRenderer;
        for (int i = 0; i < secondarySlots.length; i++) {
            int artifactX = x + i * 31;
            JsonObject artifact = data.slots[secondarySlots[i]];
            if (artifact != null) {
                renderer.drawGlow(artifactX + 13, y + 27 - 3, 19, 1979663227, 0.66f);
            }
            renderer.drawSegmentFull(artifact == null ? Branding.ARTIFACT_IDLE : Branding.ARTIFACT_READY, artifactX, y, 27, 27);
            if (artifact != null) {
                renderer.drawItemIcon(artifact, artifactX + 4, y + 4, 19, -22336);
            } else {
                painter.drawSquareTexture(strings[6], artifactX + 7, y + 7, 13.0f, -1971297422);
            }
        }
    }

    private void renderAbilityCard(HudBarRenderer renderer, HudRenderer.HudData data, int x, int y) {
        JsonObject ability = data.ability;
        // The card is hidden when the ability has no strings[7] entry. That value also serves as
        // the alert id compared with AlertState.
        if (!ability.has(strings[7])) {
            return;
        }
        HudPainter painter = renderer.textRenderer;
        AlertState alert = AlertState.INSTANCE;
        long now = System.currentTimeMillis();
        String alertId = JsonUtil.getString(ability, strings[7]);
        boolean alerted = JsonUtil.getBoolean(ability, strings[8]);
        JsonObject skill = JsonUtil.getObject(ability, strings[9]);
        boolean hasSkill = skill.has(strings[2]);
        // Only the low 24 bits are kept. A colour of 0 falls back to a default cyan, and the alpha
        // is then forced opaque.
        int rawColor = (int) JsonUtil.getLong(ability, strings[10]) & 0xFFFFFF;
        if (rawColor == 0) {
            rawColor = 0x9FE8FF;
        }
        int color = 0xFF000000 | rawColor;
        long remaining = hasSkill ? data.remainingTime(skill) : 0;
        float alertAlpha = alert.getPulseAlpha(now);

        if (alerted) {
            renderer.drawGlow(x + 18, y + 29, 36, 0x80000000 | rawColor, 0.28f + (alert.isActiveFor(now, alertId) ? 0.12f * HudBarRenderer.pulseAlpha(2.4) : 0) + 0.35f * alertAlpha);
        }

        renderer.drawSegmentFull(Branding.ABILITY, x, y, abilityWidth, abilityHeight);
        JsonArray images = JsonUtil.getArray(ability, strings[11]);
        // Only the second entry of the image list is drawn, so at least two entries are needed.
        if (images.size() > 1) {
            JsonObject imageData = new JsonObject();
            imageData.addProperty(strings[12], JsonUtil.getString(images.get(1).getAsJsonObject(), strings[12]));
            imageData.addProperty(strings[13], strings[14]);
            renderer.drawItemIcon(imageData, x + 7, y + 17, 23, alerted ? -22336 : -5004374);
        }

        painter.drawText(painter.trimText(alerted ? (hasSkill ? JsonUtil.getString(skill, strings[2]) : JsonUtil.getString(ability, strings[16])) : strings[15], 11, true, 104), x + 34, y + 6, 11, alerted ? -396554 : -5004374, true);
        painter.fillRect(x + 34, y + 20, 116, 1, -1654503853);
        if (alerted) {
            painter.fillRect(x + 34, y + 20, 22, 1, color);
        }

        String line;
        int textColor;
        int barColor = color;
        float fill;

        // Chooses the status line and bar in priority order. When not alerted, the value under
        // strings[17] is shown with the bar at value/4. An active alert for this id, unless it is
        // pulsing while a skill exists, shows alert text and level. A cooldown shows seconds. An
        // unavailable skill shows strings[18] with an empty bar. Otherwise the bar is full.
        if (!alerted) {
            line = (Math.round(JsonUtil.getLong(ability, strings[17]))) + "";
            textColor = -5004374;
            barColor = -6649963;
            fill = JsonUtil.getLong(ability, strings[17]) / 4.0f;
        } else if (alert.isActiveFor(now, alertId) && (!alert.isPulsing() || !hasSkill)) {
            line = alert.isPulsing() ? alert.getText() : alert.getLabel(now);
            textColor = color;
            fill = alert.getLevel(now);
        } else if (remaining > 0) {
            line = formatSecondsCeil(remaining) + "";
            textColor = -22336;
            barColor = -22336;
            // The bar fills as the cooldown ends. For example, 3000 of 12000 ms remaining gives a
            // fill of 0.75.
            fill = 1.0f - remaining / (float)Math.max(1L, JsonUtil.getLong(skill, strings[4]));
        } else if (hasSkill && !data.available) {
            line = strings[18];
            textColor = -5004374;
            fill = 0;
        } else {
            line = hasSkill ? strings[19] : strings[20];
            textColor = color;
            fill = 1;
        }

        painter.drawText(painter.trimText(line, 8, true, 116), x + 34, y + 23, 8, textColor, true);
        String secondary = alerted ? JsonUtil.getString(ability, strings[21]) : strings[22];
        // While a pulsing alert is active for a skill, a coloured dot and the alert text replace
        // the secondary line.
        if (alerted && hasSkill && alert.isActiveFor(now, alertId) && alert.isPulsing()) {
            painter.fillBox(x + 34, y + 34, 4, 4, 2, color);
            painter.drawText(painter.trimText(alert.getText(), 8, true, 110), x + 41, y + 32, 8, color, true);
        } else {
            painter.drawText(painter.trimText(secondary, 8, false, 116), x + 34, y + 32, 8, -2636080, false);
        }

        int barWidth = 116;
        painter.fillBox(x + 34, y + abilityHeight - 6, barWidth, 3, 1, 0x40FFFFFF);
        // Math.max keeps at least 1 px of the bar visible even when the fill is 0.
        painter.fillBox(x + 34, y + abilityHeight - 6, Math.max(1, Math.round(barWidth * Math.clamp(fill, 0, 1))), 3, 1, barColor);
        // The label is drawn only when the skill is fully ready.
        if (alerted && hasSkill && remaining == 0 && data.available) {
            renderer.drawLabel(data.label, x + 136, y + 3);
        }
    }

    /**
     * Up to two vignettes stack, a warning tint and then the alert colour, before the direction
     * icon is drawn.
     */
    private void renderAmbientOverlay(HudBarRenderer renderer, int width, int height) {
        AlertState alert = AlertState.INSTANCE;
        long now = System.currentTimeMillis();
        if (alert.isWarning(now)) {
            drawVignette(renderer.context, width, height, 5823696, 0.55f + 0.1f * HudBarRenderer.pulseAlpha(3.0));
        }
        float dangerAlpha = alert.getPulseAlpha(now);
        if (dangerAlpha > 0.0f) {
            drawVignette(renderer.context, width, height, alert.getColor() & 0xFFFFFF, dangerAlpha * 0.55f);
        }
        float targetAlpha = alert.getFlashAlpha(now);
        class_746 player = class_310.method_1551().field_1724;
        if (targetAlpha > 0.0f && player != null) {
            // Direction marker placed on a ring around the screen centre, relative to the player's yaw.
            double angle = Math.toRadians(alert.getRotation() - player.method_36454());
            // The ring radius is 27% of the shorter screen side, which is 194.4 px on a 1280×720
            // screen. An angle of 0 puts the icon straight above the centre, and 90° puts it to
            // the right.
            double radius = Math.min(width, height) * 0.27;
            int iconX = (int)Math.round(width / 2.0 + Math.sin(angle) * radius);
            int iconY = (int)Math.round(height / 2.0 - Math.cos(angle) * radius);
            renderer.drawGlow(iconX, iconY, 20, -1600132865, targetAlpha * (0.6f + 0.4f * HudBarRenderer.pulseAlpha(9.0)));
            renderer.textRenderer.drawSquareTexture(strings[23], iconX - 8, iconY - 8, 16.0f, (int)(255.0f * targetAlpha) << 24 | 0x9FE8FF);
        }
    }

    private static void drawVignette(class_332 context, int width, int height, int color, float alpha) {
        // The edge alpha is the clamped alpha scaled to at most 150. For example, 0.55 becomes 82.
        // Both callers pass plain RGB, so the centre colour has alpha 0 and each band fades to
        // transparent.
        int edge = (int)(Math.clamp(alpha, 0.0f, 1.0f) * 150.0f) << 24 | color;
        int center = color;
        // The band is a fifth of the height, but never less than 40 px. The top band fades
        // downward and the bottom band is its mirror.
        int thickness = Math.max(40, height / 5);
        context.method_25296(0, 0, width, thickness, edge, center);
        context.method_25296(0, height - thickness, width, height, center, edge);
    }

    private void renderPassiveCard(HudBarRenderer renderer, HudRenderer.HudData data, int x, int y) {
        // Shown only for a selected item whose state object carries a name under strings[2].
        JsonObject passive = data.getSelected();
        if (passive == null) {
            return;
        }
        JsonObject state = JsonUtil.getObject(passive, strings[1]);
        if (!state.has(strings[2])) {
            return;
        }
        HudPainter painter = renderer.textRenderer;
        int width = 148;
        int height = 50;
        long remaining = data.remainingTime(passive);
        renderer.drawSegmentFull(Branding.ABILITY, x, y, width, height);
        renderer.drawItemIcon(passive, x + 7, y + 12, 23, -22336);
        painter.drawText(painter.trimText(JsonUtil.getString(state, strings[2]), 11, true, 104), x + 34, y + 6, 11, -396554, true);
        painter.fillRect(x + 34, y + 20, 104, 1, -1654503853);
        String text = JsonUtil.getString(state, strings[24]);
        // A running cooldown or unavailability replaces the description with the countdown or with
        // strings[18].
        if (remaining > 0) {
            text = formatSecondsCeil(remaining) + "";
        } else if (!data.available) {
            text = strings[18];
        }
        int textColor = remaining > 0 ? -22336 : -2636080;
        int lineWidth = 104;
        // Word-wrap into at most three lines; the last line takes the rest and is trimmed.
        for (int line = 0; line < 3 && !text.isEmpty(); line++) {
            int breakAt = text.length();
            if (line < 2) {
                // The first two lines back off to the last space at which the text fits in 104 px.
                // When no space fits, lastIndexOf gives -1, and the whole remainder is used and
                // cut by trimText.
                while (breakAt > 0 && painter.textWidth(text.substring(0, breakAt), 8, false) > lineWidth) {
                    breakAt = text.lastIndexOf(' ', breakAt - 1);
                }
            }
            if (breakAt <= 0) {
                breakAt = text.length();
            }
            painter.drawText(painter.trimText(text.substring(0, breakAt), 8, false, 104), x + 34, y + 23 + line * 9, 8, textColor, false);
            // stripLeading drops the space at which the text was broken, so the next line does not
            // start indented.
            text = text.substring(breakAt).stripLeading();
        }
        if (remaining == 0) {
            renderer.drawLabel(data.passiveLabel, x + 126, y + 3);
        }
        if (remaining > 0) {
            // Unlike the ability card, this bar draws the elapsed part 1 − fill, so it grows as
            // the cooldown runs out.
            float fill = Math.clamp(remaining / (float)Math.max(1L, JsonUtil.getLong(state, strings[4])), 0.0f, 1.0f);
            painter.fillBox(x + 34, y + height - 5, 104, 2, 1, 0x40FFFFFF);
            painter.fillBox(x + 34, y + height - 5, Math.max(1, Math.round(104.0f * (1.0f - fill))), 2, 1, -22336);
        }
        // Pulse slot 4 is reserved for the passive card.
        renderCooldownPulse(renderer, 4, remaining > 0, x + 18, y + 24, 22);
    }

    /**
     * Detects the frame on which a cooldown ends. The caller has to pass the current state every
     * frame for the same index, or the transition and its single sound play are missed.
     */
    private void renderCooldownPulse(HudBarRenderer renderer, int index, boolean active, int x, int y, int radius) {
        long now = System.nanoTime();
        if (active) {
            flashActive[index] = true;
        } else if (flashActive[index]) {
            // Cooldown just finished: start the flash and play a sound.
            flashActive[index] = false;
            flashEndNanos[index] = now;
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(class_3417.field_26980, 1.7f, 0.32f));
        }
        // The flash lasts 650 ms. At 325 ms, raw is 0.5, fade is 0.25 and the ring scale is 1 +
        // 0.9·0.75 = 1.675.
        float raw = flashEndNanos[index] == 0 ? 1.0f : Math.clamp((now - flashEndNanos[index]) / 650000000.0f, 0.0f, 1.0f);
        if (raw >= 1.0f) {
            return;
        }
        float fade = (1.0f - raw) * (1.0f - raw);
        renderer.drawGlow(x, y, radius + 18, -32597, fade * 0.9f);
        Matrix3x2fStack pose = renderer.context.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        float scale = 1.0f + 0.9f * (1.0f - (1.0f - raw) * (1.0f - raw));
        pose.scale(scale, scale);
        renderer.textRenderer.drawArc(-radius, -radius, radius * 2, radius * 2, 1, 0, 360, AnimationUtils.withAlpha(-15658, fade));
        pose.popMatrix();
        // Four sparks sit on the diagonals at 45°, 135°, 225° and 315°, moving from 0.6 to 1.5
        // times the radius as they fade.
        for (int k = 0; k < 4; k++) {
            double angle = k * Math.PI / 2.0 + Math.PI / 4.0;
            float distance = radius * (0.6f + 0.9f * raw);
            AnimationUtils.drawSpark(renderer.textRenderer, x + (float)Math.cos(angle) * distance, y + (float)Math.sin(angle) * distance, 3.0f, -24897, fade);
        }
    }

    private String formatSecondsCeil(long ms) {
        // Rounds up to whole seconds: 1 and 1000 ms give 1, 1001 ms gives 2, and 0 gives 0.
        return (ms + 999) / 1000 + "";
    }
}

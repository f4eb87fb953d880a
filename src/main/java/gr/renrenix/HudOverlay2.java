/*
 * Draws a heads-up overlay each frame from a HudRenderer.HudData snapshot: a branding strip, a
 * card built from a JSON object, a countdown banner with a fade-out, directional damage markers
 * with a screen vignette, and a segmented health bar. render is the entry point. It first calls
 * trackHit, which compares the snapshot with the previous frame's health, absorption and maximum,
 * sets the hit and heal timestamps, and queues HitEntry records for the later draw steps. All
 * timing uses System.nanoTime differences, and a zero hit or heal timestamp means that animation
 * is idle. reset clears this state so the next frame is treated as a first sample.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_746;

import org.joml.Matrix3x2fStack;

/**
 * Animation state lives in instance fields, so each instance tracks its own frame history; render
 * must run once per frame for the edge and delta detection to work.
 */
final class HudOverlay2 {
    private static final int margin = 12;
    /**
     * A non-positive value means no previous sample, so trackHit reports neither a hit nor a heal
     * on the first frame after construction or reset.
     */
    private float lastHealth = -1.0F;
    private float lastAbsorb;
    private float lastMax;
    /**
     * Health level before the current run of hits; drawStatusBars shrinks a ghost segment from
     * this level toward the live health.
     */
    private float trailHealth;
    /**
     * The hit and heal stamps hold nanoTime values, with 0 meaning no animation; the flash stamps
     * mark when the countdown appeared and disappeared.
     */
    private long hitStart;
    private long healStart;
    private long flashStart;
    private long flashEnd;
    /**
     * Bottom edge of the player card from the last frame; 43 matches what drawPlayerCard returns
     * when there is no card.
     */
    private int height = 43;
    /**
     * Whether the previous frame had a countdown, used by render to detect the start and end of a
     * timer.
     */
    private boolean wasActive;
    /**
     * Recent hits, capped at six by trackHit and dropped after 1.4 s by drawHits.
     */
    private final ArrayDeque<HitEntry> hits = new ArrayDeque<>();
    static final int panelHeight = 41;
    /**
     * Every label, JSON key and format pattern is read from this table by index, so reordering
     * entries changes which key or text each read uses.
     */
    private static final String[] strings = new String[]{
            StringDecoderEleven.decode("", -816617615),
            StringDecoderEleven.decode("", 1164288858),
            StringDecoderEleven.decode("", -880735535),
            StringDecoderEleven.decode("", 1071291462),
            StringDecoderEleven.decode("", 590374293),
            StringDecoderEleven.decode("", 1084724449),
            StringDecoderEleven.decode("", -1901040967),
            StringDecoderEleven.decode("", -1807435647),
            StringDecoderEleven.decode("", -111488876),
            StringDecoderEleven.decode("", -1969824532),
            StringDecoderEleven.decode("", -2067098085),
            StringDecoderEleven.decode("", 481302739),
            StringDecoderEleven.decode("", -1745572439),
            StringDecoderEleven.decode("", 311807922),
            StringDecoderEleven.decode("", -1986695299),
            StringDecoderEleven.decode("", -282410704),
            StringDecoderEleven.decode("", 1700621425),
            StringDecoderEleven.decode("", 175847234),
            StringDecoderEleven.decode("", -867784509),
            StringDecoderEleven.decode("", 1331718040),
            StringDecoderEleven.decode("", 491880835),
            StringDecoderEleven.decode("", 979834198),
            StringDecoderEleven.decode("", -1764091857),
            StringDecoderEleven.decode("", -1600834916),
            StringDecoderEleven.decode("", -1156135235),
            StringDecoderEleven.decode("", -1271012599),
            StringDecoderEleven.decode("", -2023822523),
            StringDecoderEleven.decode("", 206795668),
            StringDecoderEleven.decode("", -2117511866),
            StringDecoderEleven.decode("", -1063741944),
            StringDecoderEleven.decode("", -955248130),
            StringDecoderEleven.decode("", -951488372),
            StringDecoderEleven.decode("", 796171278),
            StringDecoderEleven.decode("", -1360554553),
            StringDecoderEleven.decode("", 240882342),
            StringDecoderEleven.decode("", -1879369359),
            StringDecoderEleven.decode("", -554052898),
            StringDecoderEleven.decode("", 125256214),
            StringDecoderEleven.decode("", -1356082753),
            StringDecoderEleven.decode("", 1744114265),
            StringDecoderEleven.decode("", -1407516634),
            StringDecoderEleven.decode("", 789419702),
            StringDecoderEleven.decode("", 1044744153),
            StringDecoderEleven.decode("", -1048752181),
            StringDecoderEleven.decode("", 216414698),
            StringDecoderEleven.decode("", -2192102),
            StringDecoderEleven.decode("", -1600833380),
            StringDecoderEleven.decode("", 103524081),
            StringDecoderEleven.decode("", 1245771086),
            StringDecoderEleven.decode("", 1635485870),
            StringDecoderEleven.decode("", 768085938),
            StringDecoderEleven.decode("", 2087018067),
            StringDecoderEleven.decode("", -1895091682),
            StringDecoderEleven.decode("", 824977789),
            StringDecoderEleven.decode("", 230937504)
    };

    /**
     * Returns the card bottom computed during the last render, which is top plus card height plus
     * 6, or 43 with no card.
     */
    int getHeight() {
        return this.height;
    }

    /**
     * Only lastHealth needs the -1 sentinel: the next trackHit then takes its third branch and
     * ignores the stale lastAbsorb, lastMax and trailHealth values.
     */
    void reset() {
        this.lastHealth = -1.0F;
        this.flashEnd = 0L;
        this.flashStart = 0L;
        this.healStart = 0L;
        this.hitStart = 0L;
        this.wasActive = false;
        this.hits.clear();
    }

    /**
     * A hit needs a previous sample, a live player, an unchanged maximum, and a drop of more than
     * 0.01 in health plus absorption. Example: last 20 + 4 = 24, now 18 + 0 = 18, so damage is 6.
     * A heal compares health alone. Death, a first sample or a maximum change clears hitStart,
     * which ends the shake and ghost effects.
     */
    private void trackHit(HudRenderer.HudData data, long now) {
        // a drop in health plus absorption counts as a hit
        if (this.lastHealth > 0.0F && data.health > 0.0F && data.maxHealth == this.lastMax && data.health + data.absorb < this.lastHealth + this.lastAbsorb - 0.01F) {
            // While the previous hit is still animating, the trail keeps the higher of the old
            // trail and lastHealth. Example: 20 to 16 sets trail 20; 0.3 s later 16 to 12 gives
            // hitFade ≈ 0.48, so the trail stays at max(16, 20) = 20.
            this.trailHealth = Math.max(this.lastHealth, this.hitFade(now) < 1.0F ? this.trailHealth : 0.0F);
            this.hitStart = now;
            float damage = this.lastHealth + this.lastAbsorb - data.health - data.absorb;
            // The angle is yaw minus 90 degrees; drawHits turns it into a screen direction with
            // sin and cos.
            this.hits.addLast(new HitEntry(damage, data.yaw - 90.0F, now));

            // Drops the oldest entries, so at most the six newest hits are drawn.
            while (this.hits.size() > 6) {
                this.hits.removeFirst();
            }
        } else if (this.lastHealth > 0.0F && data.maxHealth == this.lastMax && data.health > this.lastHealth + 0.01F) {
            this.healStart = now;
        } else if (this.lastHealth <= 0.0F || data.health <= 0.0F || data.maxHealth != this.lastMax) {
            this.hitStart = 0L;
        }

        // Saved on every call, including deaths and maximum changes, so each comparison is against
        // the frame just before it.
        this.lastHealth = data.health;
        this.lastAbsorb = data.absorb;
        this.lastMax = data.maxHealth;
    }

    /**
     * Ramps from 0 to 1 over 0.62 s after a hit, and stays at 1 when no hit is active. Example:
     * 310 ms after a hit gives 0.5.
     */
    private float hitFade(long now) {
        return this.hitStart == 0L ? 1.0F : Math.clamp((float) (now - this.hitStart) / 6.2E8F, 0.0F, 1.0F);
    }

    /**
     * trackHit runs before drawHits and before the fades are read, so a hit shows on the frame it
     * happens. A details value of 0 shifts the branding and card 36 px left, and a transition of 0
     * drops the status bars 64 px.
     */
    void render(HudBarRenderer bar, HudRenderer.HudData data, int width, int screenHeight, boolean showDetails, float details, float transition) {

        long now = System.nanoTime();
        this.trackHit(data, now);
        Matrix3x2fStack pose = bar.context.method_51448();
        this.drawHits(bar, data, width, screenHeight, now);
        pose.pushMatrix();
        pose.translate(-36.0F * (1.0F - details), 0.0F);
        this.drawBranding(bar);
        // The height is measured in card coordinates, so the temporary translation does not change
        // the stored value.
        this.height = this.drawPlayerCard(bar, data.tailData, data.startedAt, width);
        pose.popMatrix();
        // drawTimer treats expiresAt as remaining milliseconds, and any positive value counts as
        // an active countdown.
        boolean hasTimer = data.expiresAt > 0L;
        // The rising edge stamps flashStart for the drop-in animation. The falling edge below
        // stamps flashEnd for the fade banner.
        if (hasTimer && !this.wasActive) {
            this.flashStart = now;
        }

        if (!hasTimer && this.wasActive) {
            this.flashEnd = now;
        }

        this.wasActive = hasTimer;
        if (hasTimer) {
            // The timer card's entrance progresses from 0 to 1 over 0.46 s.
            float showTimer = Math.clamp((float) (now - this.flashStart) / 4.6E8F, 0.0F, 1.0F);
            this.drawTimer(bar, width, data.expiresAt, showTimer);
        } else if (this.flashEnd != 0L && now - this.flashEnd < 1100000000L) {
            this.drawFadeBanner(bar, width, (float) (now - this.flashEnd) / 1.1E9F);
        }

        if (data.finished) {
            // With a timer the banner sits under the 33 px timer card at y 8, plus a 5 px gap,
            // giving y 46.
            this.drawBanner(bar, width, hasTimer ? 8 + 33 + 5 : 8);
        }

        // Leaving early skips only the status bars; hit markers, card and timers are already
        // drawn.
        if (!showDetails) {
            return;
        }

        float hitFade = this.hitFade(now);
        float healFade = this.healFade(now);
        pose.pushMatrix();
        pose.translate(0.0F, 64.0F * (1.0F - transition));
        this.drawStatusBars(bar, data, screenHeight, hitFade, healFade);
        pose.popMatrix();
    }

    /**
     * Ramps from 0 to 1 over 0.76 s after a heal, and stays at 1 when idle.
     */
    private float healFade(long now) {
        return this.healStart == 0L ? 1.0F : Math.clamp((float) (now - this.healStart) / 7.6E8F, 0.0F, 1.0F);
    }

    /**
     * The strip width follows the text widths: the title starts at x 39, a separator sits 9 px
     * after it, the second label starts 9 px later, and 11 px of padding closes the strip.
     * Example: a 60 px title and a 40 px label give right = 168 and width 156.
     */
    private void drawBranding(HudBarRenderer bar) {
        HudPainter renderer = bar.textRenderer;
        int left = 12;
        int top = 12;
        int labelX = left + 27;
        int titleRight = labelX + Math.round(renderer.textWidth(strings[0], 12, true));
        int secondX = titleRight + 9;
        int secondRight = secondX + 9 + (int) Math.ceil(renderer.textWidth(strings[1], 9, true));
        int right = secondRight + 11;
        bar.drawSegmentFull(Branding.BRAND, left, top, right - left, 25);
        bar.drawGlow(left + 15, top + 12, 13, 1240934752, 0.7F);
        renderer.drawNamedTexture(strings[2], left + 7, top + 5, 15.0F, 15.0F, -1);
        renderer.drawText(strings[3], labelX, top + 6, 12, -396554, true);
        // The second title part starts where the first part's measured width ends, in a different
        // colour.
        renderer.drawText(strings[4], labelX + renderer.textWidth(strings[3], 12, true), top + 6, 12, -36199, true);
        renderer.fillRect(secondX, top + 7, 1, 11, -2039523739);
        renderer.drawText(strings[1], secondX + 9, top + 8, 9, -3492415, true);
    }

    /**
     * Returns the y just below the card so other elements can stack under it. The remaining time
     * is measured against the startedAt value that render passes as now, not against the clock.
     */
    private int drawPlayerCard(HudBarRenderer bar, JsonObject data, long now, int width) {
        String kind = JsonUtil.getString(data, strings[5]);
        // An empty kind field means no card; the returned 43 matches the initial height.
        if (kind.isEmpty()) {
            return 43;
        }

        String status = JsonUtil.getString(data, strings[6]);
        String stateKey = JsonUtil.getString(data, strings[7]);
        // The rich layout, with party rows and a footer, applies only for the state value in entry
        // 8 and when status is not entry 9.
        boolean rich = stateKey.equals(strings[8]) && !status.equals(strings[9]);
        String player = JsonUtil.getString(data, strings[10]);
        class_746 local = class_310.method_1551().field_1724;
        // mine compares the card's player field with the string that local.method_5820 returns,
        // and is false with no local player.
        boolean mine = local != null && player.equals(local.method_5820());
        String message;
        // Fixed messages for six status values take priority. After them come a two-number text
        // when key 22 exists, then the zone values, then the rich or plain fallbacks.
        if (status.equals(strings[9])) {
            message = strings[16];
        } else if (status.equals(strings[11])) {
            message = strings[17];
        } else if (status.equals(strings[12])) {
            message = strings[18];
        } else if (status.equals(strings[13])) {
            message = strings[19];
        } else if (status.equals(strings[14])) {
            message = strings[20];
        } else if (status.equals(strings[15])) {
            message = strings[21];
        } else if (data.has(strings[22])) {
            message = JsonUtil.getLong(data, strings[23]) + "" + JsonUtil.getLong(data, strings[22]);
        } else if (stateKey.equals(strings[24])) {
            // DamageEffects.inZone chooses between one formatted value and two joined values.
            message = DamageEffects.inZone ? "" + formatValue(data, strings[25]) : "" + formatValue(data, strings[26]) + "" + formatValue(data, strings[25]);
        } else {
            message = rich ? (JsonUtil.getBoolean(data, strings[27]) ? strings[28] : (mine ? strings[29] : (!player.isEmpty() ? "" + player : strings[30]))) : strings[31];
        }

        // The zone state overrides the status for colour and icon choice, except that status entry
        // 9 keeps priority.
        if (stateKey.equals(strings[24]) && !status.equals(strings[9])) {
            status = strings[24];
        }

        // The seconds are rounded up and the result is floored at zero. Example: 61001 ms gives
        // (61001 + 999) / 1000 = 62, passed as minutes 1 and seconds 2.
        long remaining = Math.max(0L, JsonUtil.getLong(data, strings[32]) - now);
        long seconds = (remaining + 999L) / 1000L;
        String timer = String.format(Locale.ROOT, strings[33], seconds / 60L, seconds % 60L);
        int left = 12;
        int top = 43;
        // The plain card width is a quarter of the screen, clamped to 132..180. Example: width 640
        // gives 160, and width 1000 gives 250, capped to 180.
        int cardWidth = rich ? 214 : Math.min(180, Math.max(132, width / 4));
        int color;
        if (status.equals(strings[9])) {
            color = -5004374;
        } else if (status.equals(strings[13])) {
            color = -13425;
        } else if (status.equals(strings[24])) {
            color = -14006;
        } else if (rich) {
            // OR-ing 0xFF000000 forces full alpha onto the picked colour.
            color = 0xFF000000 | WaypointRenderer.pickColor(data);
        } else {
            color = -22336;
        }

        JsonArray party = JsonUtil.getArray(data, strings[34]);
        double shared = JsonUtil.getLong(data, strings[23]);
        boolean leader = false;

        // leader becomes true if any party member has the flag in key 35.
        for (Iterator iterator = party.iterator(); iterator.hasNext();) {
            JsonElement row = (JsonElement) iterator.next();
            leader |= JsonUtil.getBoolean(row.getAsJsonObject(), strings[35]);
        }

        // The row count is party size, at least 1 for the empty placeholder, plus a row when no
        // one leads and shared > 0. Example: 3 members, no leader and shared 5 give 4 rows and
        // height 36 + 8 + 60 + 14 = 118.
        int rows = rich ? Math.max(1, party.size()) + (!leader && shared > 0.0 ? 1 : 0) : 0;
        int height = 36 + (rich ? 8 + rows * 15 + 14 : 0);
        HudPainter renderer = bar.textRenderer;
        bar.drawSegmentFull(Branding.BRAND, left, top, cardWidth, height);
        if (!status.equals(strings[9])) {
            // The glow pulses at rate 9 when rich and the key-27 flag is set, otherwise at 3.
            float alpha = 0.24F + 0.17F * HudBarRenderer.pulseAlpha(rich && JsonUtil.getBoolean(data, strings[27]) ? 9.0 : 3.0);
            bar.drawGlow(left + 13, top + 16, 16, color, alpha);
        }

        String icon = rich ? strings[36] : (stateKey.equals(strings[24]) ? strings[37] : strings[38]);
        renderer.drawSquareTexture(icon, left + 7, top + 7, 16.0F, color);
        renderer.drawText(renderer.trimText(kind, 11, true, cardWidth - 76), left + 29, top + 6, 11, -396554, true);
        renderer.drawTextRight(timer, left + cardWidth - 9, top + 7, 11, color, true);
        renderer.drawText(renderer.trimText(message, 9, rich, cardWidth - 38), left + 29, top + 21, 9, color, rich);
        long total = JsonUtil.getLong(data, strings[39]);
        // The line width is the share of time left. Example: width 214 with half the total
        // remaining gives ceil(196 × 0.5) = 98 px.
        if (total > 0L && remaining > 0L) {
            double progress = Math.clamp((double) remaining / (double) total, 0.0, 1.0);
            int barWidth = (int) Math.ceil((double) (cardWidth - 18) * progress);
            renderer.fillRect(left + 9, top + 34, barWidth, 1, color);
        }

        if (!rich) {
            // The plain card returns 43 + 36 + 6 = 85.
            return top + height + 6;
        } else {
            int rowY = top + 44;
            // Row badges cycle through three colours by index, so the fourth member reuses the
            // first colour.
            int[] teams = new int[]{-14006, -2300946, -2057621};
            // The placeholder row matches the Math.max(1, …) used in the row count.
            if (party.isEmpty()) {
                renderer.drawText(strings[40], left + 12, rowY, 9, -5004374, false);
                rowY += 15;
            }

            for (int i = 0; i < party.size(); ++i) {
                JsonObject member = party.get(i).getAsJsonObject();
                boolean carrying = JsonUtil.getBoolean(member, strings[35]);
                boolean self = JsonUtil.getString(member, strings[41]).equals(player);
                if (carrying) {
                    // Highlights the row of a member with the key-35 flag.
                    renderer.fillBox(left + 6, rowY - 3, cardWidth - 12, 15, 5, 822046620);
                }

                renderer.fillBox(left + 10, rowY, 9, 9, 5, teams[i % teams.length]);
                renderer.drawTextCentered(Integer.toString(i + 1), left + 14.5F, rowY + 1, 7, -14411230, true);
                String name = renderer.trimText(JsonUtil.getString(member, strings[41]), 10, true, 90);
                renderer.drawText(name, left + 25, rowY - 1, 10, carrying ? -12064 : -396554, true);
                if (self) {
                    // The name width is capped at 90 to match the trim width, so the pip sits 4 px
                    // after the visible name.
                    int tagX = left + 25 + Math.round(Math.min(90.0F, renderer.textWidth(JsonUtil.getString(member, strings[41]), 10, true))) + 4;
                    int pip = AnimationUtils.withAlpha(color, 0.6F + 0.4F * AnimationUtils.pulse(2.0, 0.0));
                    renderer.fillBox(tagX, rowY + 2, 5, 5, 3, pip);
                }

                // Unlike the JsonUtil reads, this read needs key 43 present in every member
                // object.
                double carry = member.get(strings[43]).getAsDouble();
                String holding = String.format(Locale.ROOT, strings[42], carry);
                renderer.drawTextRight(holding, left + cardWidth - 60, rowY, 9, -5004374, false);
                long vanquished = JsonUtil.getLong(member, strings[44]);
                renderer.drawTextRight("" + JsonUtil.formatNumber(vanquished), left + cardWidth - 10, rowY, 9, -14006, true);
                rowY += 15;
            }

            // The extra shared-value row appears only when no member has the flag, matching the
            // row count above; it needs key 23 present on the card object.
            if (!leader && shared > 0.0) {
                renderer.drawText(strings[45], left + 25, rowY - 1, 10, -12064, true);
                double hero = data.get(strings[23]).getAsDouble();
                String heroText = String.format(Locale.ROOT, strings[42], hero);
                renderer.drawTextRight(heroText, left + cardWidth - 60, rowY, 9, -5004374, false);
                rowY += 15;
            }

            long knockouts = JsonUtil.getLong(data, strings[46]);
            renderer.drawText("" + JsonUtil.formatNumber(knockouts) + "", left + 12, rowY + 1, 8, -1496728380, false);
            return top + height + 6;
        }
    }

    /**
     * Expired hits are removed first. Each arrow fades over 0.95 s while its radius grows from 58
     * to 68 px. Intensity is 0.45 + damage / 8, capped at 1, so damage 2 gives 0.7. peak keeps the
     * strongest fade² × intensity for the vignette.
     */
    private void drawHits(HudBarRenderer bar, HudRenderer.HudData data, int width, int screenHeight, long now) {
        this.hits.removeIf(hit -> isExpired(now, hit));

        float peak = 0.0F;
        int centerX = width / 2;
        int centerY = screenHeight / 2;
        Matrix3x2fStack pose = bar.context.method_51448();

        float life;
        float tint;

        for (HitEntry hit : this.hits) {

            // Age of the hit in seconds.
            life = (float) (now - hit.timestamp()) / 1.0E9F;
            float fade = Math.clamp(1.0F - life / 0.95F, 0.0F, 1.0F);
            float intensity = Math.min(1.0F, 0.45F + hit.damage() / 8.0F);
            peak = Math.max(peak, fade * fade * intensity);
            if (fade > 0.0F) {
                double angleRadians = Math.toRadians(hit.angle());
                float arrowRadius = 58.0F + 10.0F * (1.0F - fade);
                // Angle 0 points straight up, and positive angles turn clockwise, because x uses
                // sin and y subtracts cos.
                float arrowX = (float) centerX + (float) Math.sin(angleRadians) * arrowRadius;
                float arrowY = (float) centerY - (float) Math.cos(angleRadians) * arrowRadius;
                bar.drawGlow(Math.round(arrowX), Math.round(arrowY), 30, -56233, fade * 0.85F);
                pose.pushMatrix();
                pose.translate(arrowX, arrowY);
                pose.rotate((float) angleRadians);

                // Two bars rotated by ±0.62 rad around the arrow point form a chevron.
                for (int sign : new int[]{-1, 1}) {
                    pose.pushMatrix();
                    pose.rotate((float) sign * 0.62F);
                    bar.textRenderer.fillBox(-1.0F, -1.0F, 3, 12, 1, AnimationUtils.withAlpha(-33640, fade));
                    pose.popMatrix();
                }

                pose.popMatrix();
                // The large glow sits at 55 % of the screen size along the hit direction, near the
                // screen edge.
                float ringX = (float) centerX + (float) Math.sin(angleRadians) * (float) width * 0.55F;
                float ringY = (float) centerY - (float) Math.cos(angleRadians) * (float) screenHeight * 0.55F;
                bar.drawGlow(Math.round(ringX), Math.round(ringY), 150, -2090945, fade * fade * 0.55F * intensity);
            }

            float rise = life / 1.4F;
            if (rise < 1.0F) {
                // The number starts at scale 1 + 2.5 × 0.12 = 1.3 and settles to 1 once rise
                // reaches 0.12, about 0.17 s.
                tint = rise < 0.12F ? 1.0F + 2.5F * (0.12F - rise) : 1.0F;
                pose.pushMatrix();
                // The number rises 30 px with an ease-out from screenHeight − 40 at a fixed x of
                // 275 and fades over 1.4 s.
                pose.translate(275.0F, (float) (screenHeight - 40) - 30.0F * (1.0F - (1.0F - rise) * (1.0F - rise)));
                pose.scale(tint, tint);
                bar.textRenderer.drawText("" + formatFloat(hit.damage()), 0.0F, -7.0F, 15, AnimationUtils.withAlpha(-36977, 1.0F - rise * rise), true);
                pose.popMatrix();
            }
        }

        // life is reused here as the heartbeat strength.
        life = 0.0F;
        // heartbeat pulse while health is low
        if (data.maxHealth > 0.0F && data.health > 0.0F && data.health / data.maxHealth < 0.3F) {
            // One beat cycle lasts 0.8 s (1.25 per second). A strong beat decays from phase 0, and
            // a second beat at 0.6 weight starts at phase 0.18. At phase 0 the value is 1, scaled
            // to 0.55.
            double heartbeat = now / 1.0E9 * 1.25 % 1.0;
            double pulse = Math.exp(-heartbeat * 9.0) + 0.6 * Math.exp(-Math.max(0.0, heartbeat - 0.18) * 11.0) * (heartbeat > 0.18 ? 1 : 0);
            life = (float) pulse * 0.55F;
        }

        // The vignette takes the stronger of hit and heartbeat. Example: 0.5 gives alpha
        // round(127.5) = 128.
        tint = Math.max(peak, life);
        if (tint > 0.01F) {
            GuiDrawCache.drawBackground(bar.context, Branding.VIGNETTE, 0, 0, width, screenHeight, Math.round(255.0F * Math.min(1.0F, tint)));
        }
    }

    /**
     * A missing field defaults to 1.0. Whole values print without decimals, so 3.0 gives "3";
     * others use pattern 47.
     */
    private static String formatValue(JsonObject entry, String field) {
        double value = entry.has(field) ? entry.get(field).getAsDouble() : 1.0;
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : String.format(Locale.ROOT, strings[47], value);
    }

    /**
     * Over progress 0..1 the banner slides up 26 px with a cubic ease and fades out. Example: 0.5
     * gives 1 − 0.125 = 0.875, round(22.75) = 23, y = −15.
     */
    private void drawFadeBanner(HudBarRenderer bar, int width, float progress) {
        int cardWidth = 215;
        int cardHeight = 33;
        int startX = (width - cardWidth) / 2;
        int endY = 8;
        int y = endY - Math.round((float) (endY + 18) * (1.0F - (1.0F - progress) * (1.0F - progress) * (1.0F - progress)));
        float alpha = 1.0F - progress;
        bar.drawGlow(width / 2, y + 16, 60, -6496879, 0.6F * alpha);
        bar.drawSegmentAlpha(Branding.COMBAT, startX, y, cardWidth, cardHeight, alpha);
        bar.textRenderer.drawTextCentered(strings[48], width / 2.0F, y + 9, 14, AnimationUtils.withAlpha(-3607872, alpha), true);
    }

    /**
     * Centred horizontally; the width is the label width plus 26 px for the dot and padding.
     */
    private void drawBanner(HudBarRenderer bar, int width, int y) {
        String label = strings[49];
        int w = (int) Math.ceil(bar.textRenderer.textWidth(label, 11, true)) + 26;
        int left = (width - w) / 2;
        bar.drawSegmentFull(Branding.COMBAT, left, y, w, 20);
        bar.textRenderer.fillRect(left + 9, y + 8, 4, 4, -18325);
        bar.textRenderer.drawText(label, left + 18, y + 4, 11, -10072, true);
    }

    /**
     * expiresAt is remaining milliseconds. At 5000 or less the pulse speeds up and the digits
     * blend toward a second colour. The card drops in from 34 px above via easeOutBack as appear
     * rises.
     */
    private void drawTimer(HudBarRenderer bar, int width, long expiresAt, float appear) {
        int cardWidth = 215;
        int cardHeight = 33;
        int startX = (width - cardWidth) / 2;
        int top = 8;
        boolean ending = expiresAt <= 5000L;
        float pulse = HudBarRenderer.pulseAlpha(ending ? 5.0 : 1.4);
        Matrix3x2fStack pose = bar.context.method_51448();
        pose.pushMatrix();
        pose.translate(0.0F, -34.0F * (1.0F - AnimationUtils.easeOutBack(appear)));
        if (appear < 1.0F) {
            bar.drawGlow(width / 2, top + cardHeight / 2, 120, -54682, 0.9F * (1.0F - appear));
        }

        bar.drawGlow(width / 2, top + cardHeight - 1, 48, -1644224420, 0.58F + pulse * 0.26F);
        bar.drawSegmentFull(Branding.COMBAT, startX, top, cardWidth, cardHeight);
        HudPainter renderer = bar.textRenderer;
        bar.drawGlow(startX + 26 + 25, top + 16, 14, -1627445141, 0.8F);
        renderer.drawNamedTexture(strings[50], startX + 39, top + 4, 24.0F, 24.0F, -1);
        renderer.drawText(strings[51], startX + 69, top + 8, 16, -396554, true);
        renderer.fillRect(startX + 116, top + 7, 1, 15, -1344419116);
        // Rounds up to whole seconds, so 4001 ms shows as 5 s.
        long totalSeconds = (expiresAt + 999L) / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        // Minutes and seconds each get entry 52 as a prefix below 10, and entry 53 otherwise.
        String display = (minutes < 10L ? strings[52] : strings[53]) + minutes + "" + (seconds < 10L ? strings[52] : strings[53]) + seconds;
        int color = -51086;
        if (ending) {
            color = AnimationUtils.blendColor(-51086, -7958, pulse * 0.6F);
        }

        renderer.drawText(display, startX + 130, top + 8, 16, color, true);
        bar.drawGlow(width / 2, top + cardHeight - 2, 17, -1593871459, 0.53F + pulse * 0.26F);
        pose.popMatrix();
    }

    /**
     * ratio is 0 when the maximum is not positive. The ghost eases from the trail back to ratio
     * with 1 − hitFade², and never drops below ratio. Example: max 20, trail 20, health 12,
     * hitFade 0.5 gives 0.6 + 0.4 × 0.75 = 0.9.
     */
    private void drawStatusBars(HudBarRenderer bar, HudRenderer.HudData data, int screenHeight, float hitFade, float healFade) {
        int left = 11;
        int baseY = screenHeight - 11;
        int top = baseY - panelHeight;
        double ratio = data.maxHealth > 0.0F ? data.health / data.maxHealth : 0.0;
        double ghostRatio = ratio;
        // Below 32 % health the glow pulses; above it the glow holds steady at 0.62.
        float pulse = ratio < 0.32 ? 0.64F + 0.32F * HudBarRenderer.pulseAlpha(4.0) : 0.62F;
        bar.drawGlow(left + 21, top + 22, 30, -1208146593, pulse);
        if (hitFade < 1.0F) {
            float shock = (1.0F - hitFade) * (1.0F - hitFade);
            bar.drawGlow(left + 21, top + 21, 43, -822136726, shock);
            bar.drawGlow(left + 112 + Math.round(90.0F * hitFade), top + 30, 27, -1493210475, 0.85F * shock);
        }

        if (data.maxHealth > 0.0F && hitFade < 1.0F) {
            double trailRatio = this.trailHealth / data.maxHealth;
            ghostRatio = Math.max(ratio, ratio + (trailRatio - ratio) * (1.0F - hitFade * hitFade));
        }

        Matrix3x2fStack pose = bar.context.method_51448();
        pose.pushMatrix();
        if (hitFade < 1.0F) {
            // The shake oscillates via sin(46 × hitFade) with an amplitude of 3.2 × (1 −
            // hitFade)², so it settles to zero when the hit fade ends.
            pose.translate((float) Math.sin((double) (hitFade * 46.0F)) * 3.2F * (1.0F - hitFade) * (1.0F - hitFade), 0.0F);
        }

        // The limit text gets an absorption suffix only when absorb > 0; otherwise it gets entry
        // 53.
        this.drawBar(bar, left, top, 254, panelHeight, true, strings[54], formatFloat(data.health), formatFloat(data.maxHealth) + (data.absorb > 0.0F ? "" + formatFloat(data.absorb) : strings[53]), ratio, ghostRatio, hitFade);
        pose.popMatrix();
        // The heal glow waits until any hit animation finishes, so hit effects win when both are
        // active.
        if (healFade < 1.0F && hitFade >= 1.0F) {
            this.drawHealBar(bar, left, top, ratio, healFade);
        }
    }

    /**
     * barLeft and barRight equal drawBar's segment span for a 254 px health panel, left + 45 to
     * left + 233. The flash eases from the left end to the health edge, and its sine envelope
     * reaches zero once fade passes 1 / 1.15 ≈ 0.87.
     */
    private void drawHealBar(HudBarRenderer bar, int left, int top, double ratio, float fade) {
        int label = 11;
        int end = 3;
        int barLeft = left + label + 34;
        int barRight = left + 254 - 18 - end;
        float ease = 1.0F - (1.0F - fade) * (1.0F - fade) * (1.0F - fade);
        int edge = barLeft + (int) Math.round(ratio * (double) (barRight - barLeft));
        int flash = barLeft + Math.round((float) (edge - barLeft) * ease);
        bar.drawGlow(flash, top + 29, 15, -13861, 0.55F * (float) Math.sin(Math.PI * Math.min(1.0, (double) fade * 1.15)));
        bar.drawGlow(edge, top + 29, 11, -28749, 0.5F * (1.0F - fade));
        bar.drawGlow(left + label + 10, top + 21, 26, -1929405248, 0.4F * (1.0F - fade));
    }

    /**
     * Twelve segments share the span by integer division. Each fill is clamp(ratio × 12 − i).
     * Example: ratio 0.6 gives 7.2, so segments 0–6 are full, segment 7 is at 0.2 and the rest are
     * empty. Each segment is drawn 3 px wider, overlapping the next.
     */
    private void drawBar(HudBarRenderer bar, int left, int top, int width, int height, boolean health, String name, String value, String limit, double ratio, double trailRatio, float ghostFade) {
        bar.drawSegmentFull(health ? Branding.HEALTH : Branding.FOOD, left, top, width, height);
        HudPainter renderer = bar.textRenderer;
        int textY = top + (health ? 9 : 8);
        int barY = top + (health ? 24 : 21);
        int end = 3;
        int labelX = left + (health ? 52 : 46);
        int valueRight = left + width - 16;
        int textSize = health ? 12 : 11;
        renderer.drawText(name, labelX, textY, textSize, -396554, true);
        String maxValue = "" + limit;
        renderer.drawTextRight(maxValue, valueRight, textY, textSize, -4412491, true);
        // The value uses a different colour during the first 0.24 of a hit's fade.
        int damagedHealth = health && ghostFade < 0.24F ? -13605 : -51086;
        int foodMeter = -36721;
        // The current value is right-aligned just left of the limit text.
        renderer.drawTextRight(value, valueRight - renderer.textWidth(maxValue, textSize, true), textY, textSize, health ? damagedHealth : foodMeter, true);
        int segments = 12;
        int segmentHeight = health ? 11 : 8;
        int startX = labelX - 7;
        int endX = valueRight - 2 - end;

        for (int segment = 0; segment < segments; ++segment) {
            int segmentLeft = startX + (endX - startX) * segment / segments;
            int segmentRight = startX + (endX - startX) * (segment + 1) / segments;
            double current = Math.clamp(ratio * (double) segments - (double) segment, 0.0, 1.0);
            double shadow = Math.clamp(trailRatio * (double) segments - (double) segment, 0.0, 1.0);
            bar.drawStatusBar(segmentLeft, barY, segmentRight - segmentLeft + end, segmentHeight, current, shadow, health, ghostFade);
        }
    }

    /**
     * Whole floats print as integers, so 20.0 gives "20"; others use pattern 47.
     */
    private String formatFloat(float value) {
        return value == (float) ((int) value) ? Integer.toString((int) value) : String.format(Locale.ROOT, strings[47], value);
    }

    /**
     * The 1.4 s lifetime matches the duration of the rising damage number in drawHits.
     */
    private static boolean isExpired(long now, HitEntry h) {
        return now - h.timestamp() > 1400000000L;
    }

    /**
     * damage is the combined health and absorption lost, angle is in degrees, and timestamp is a
     * System.nanoTime value.
     */
    private record HitEntry(float damage, float angle, long timestamp) {
        public float damage() {
            return this.damage;
        }

        public float angle() {
            return this.angle;
        }

        public long timestamp() {
            return this.timestamp;
        }
    }
}

/*
 * Draws the full in-game HUD each frame from a snapshot of the tracked player and the mod's JSON
 * state. `renderHud` packs that state into a `HudData` and hands it to `renderFrame`.
 * `renderFrame` scales everything to a 1280×720 reference canvas and draws the sub-renderers in a
 * fixed order, so later ones paint over earlier ones. A shared start time, set on the first frame
 * after `reset`, drives a staggered reveal animation. The counter and banner are drawn here
 * directly, and `reset` clears every sub-renderer plus the animation clocks.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_332;

final class HudRenderer {
    // ── UI Sub-renderers ────────────────────────────────────
    private final HudOverlay2 bars = new HudOverlay2();
    private final ArtifactHud artifacts = new ArtifactHud();
    private final AlertHud alerts = new AlertHud();
    private final HudOverlay overlay = new HudOverlay();
    private final BackgroundBlur blur = new BackgroundBlur();
    private long pulseStart;
    /**
     * `nanoTime` of the first frame since `reset`, used as the reveal origin in `getProgress`;
     * zero means the next frame sets it.
     */
    private long startTime;
    private final ComboOverlay combo = new ComboOverlay();
    private final StatusRow status = new StatusRow();
    /**
     * `statusHeight` keeps 48 until the first frame stores the real panel height. `lastCount` is
     * the counter value from the previous frame, used to detect changes.
     */
    private int statusHeight = 48, lastCount;
    private static final String[] STRINGS = {StringDecoder.decode("", -1709714129),
            StringDecoder.decode("", 913672693),
            StringDecoder.decode("", 217780371),
            StringDecoder.decode("", 968305796),
            StringDecoder.decode("", 121291870),
            StringDecoder.decode("", -406788231),
            StringDecoder.decode("", 2094130279),
            StringDecoder.decode("", -1415302465)};

    /**
     * Takes the smaller of the two context dimensions measured against 1280 and 720, capped at
     * 1.16. For example, 1920×1080 gives 1.5 for both, so the result is capped to 1.16, while
     * 1280×600 gives 0.833.
     */
    static float getScale(class_332 ctx) {
        return Math.min(1.16f, Math.min(
                ctx.method_51421() / 1280f,
                ctx.method_51443() / 720f));
    }

    /**
     * Keeps a 17-pixel screen-space gap constant in scaled units, minus 11, never negative. For
     * example, scale 1 gives 6, scale 1.16 gives ceil(14.66) − 11 = 4, and scale 0.5 gives 23.
     */
    static int getBottomPadding(float scale) {
        return Math.max(0, (int) Math.ceil(17f / scale) - 11);
    }

    /**
     * Builds a fresh snapshot every frame from the tracked player, the client options (the last
     * value is unboxed as an Integer and stored as `fov`) and the mod state.
     */
    void renderHud(class_332 ctx, ModClient modClient, class_310 client, boolean hasTarget) {
        class_1657 entity = TrackedPlayerState.getTrackedPlayer();
        HudData data = new HudData(modClient.getState(), TrackedPlayerState.getSelectedSlot(),
                entity.method_6032(), entity.method_6063(), TrackedPlayerState.getAbsorption(),
                TrackedPlayerState.getFoodLevel(), entity.method_48157(),
                modClient.remainingTime(modClient.getState(), STRINGS[0]),
                modClient.elapsedSinceJoin(), modClient.slotLabels(),
                modClient.getSecondKeyLabel(), (Integer)client.field_1690.method_41808().method_41753());
        // These fields are not constructor parameters, so they are filled after construction.
        data.label = modClient.getThirdKeyLabel();
        data.finished = modClient.isAutoFlag();
        data.anchorX = entity.method_23317();
        data.anchorY = entity.method_23321();
        renderFrame(ctx, data, hasTarget);
    }

    void renderFrame(class_332 ctx, HudData data, boolean hasTarget) {
        float s = getScale(ctx);
        // `w` and `h` are the canvas size in scaled units, so children lay out against roughly
        // 1280×720 whatever the window size.
        int w = (int)(ctx.method_51421() / s), h = (int)(ctx.method_51443() / s);
        ctx.method_51448().pushMatrix(); ctx.method_51448().scale(s);
        if (AnimationUtils.disabled) blur.invalidate(); else blur.update();
        HudBarRenderer ui = new HudBarRenderer(ctx, blur);
        long now = System.nanoTime();
        // Anchors the reveal animation on the first frame after construction or `reset`.
        if (startTime == 0) startTime = now;
        overlay.renderOverlay(ui, data, w, h);
        CombatOverlay.renderHud(ui, w, h); PlayerMarkers.renderHud(ui, s);
        if (hasTarget) EntityHighlighter.renderHud(ui, 272, h - 11 - 41 + 6);
        // The two progress values are the same reveal curve delayed by 0 and 70 ms, giving a
        // staggered entrance.
        bars.render(ui, data, w, h, hasTarget, getProgress(now, 0), getProgress(now, 70));
        // The combo panels are positioned from the bar height, and the returned height is kept for
        // `getStatusHeight`.
        statusHeight = combo.renderPanels(ui, data, bars.getHeight());
        combo.renderCombo(ui, w, h); status.renderStatus(ui, data.mainData, data.startedAt, w);
        ctx.method_51448().pushMatrix();
        // Artifacts start 78 units lower and slide up as their 140 ms-delayed progress goes from 0
        // to 1. The inner push/pop limits this shift to the artifacts alone.
        ctx.method_51448().translate(0, 78 * (1 - getProgress(now, 140)));
        // Without a target, the artifacts' usable height shrinks by the bottom padding.
        artifacts.render(ui, data, w, h - (hasTarget ? 0 : getBottomPadding(s)), hasTarget, h);
        ctx.method_51448().popMatrix();
        alerts.updateAndRender(ui, data.headData, data.startedAt, w, h);
        renderCounter(ui, data, w, h);
        if (TrackedPlayerState.isTrackingActive()) renderBanner(ui, data, w);
        ctx.method_51448().popMatrix();
    }

    // ── Counter ─────────────────────────────────────────────

    private void renderCounter(HudBarRenderer u, HudData d, int w, int h) {
        // Counts the occupied slots whose entry reports active for the `STRINGS[1]` key.
        int count = 0;
        for (JsonObject entry : d.slots)
            if (entry != null && JsonUtil.isActive(entry, STRINGS[1])) count++;
        // Clearing both fields at zero makes the next non-zero count start a new pulse.
        if (count == 0) { pulseStart = 0; lastCount = 0; return; }
        long now = System.nanoTime();
        // restart the slide-in pulse whenever the count changes
        if (lastCount != count || pulseStart == 0) pulseStart = now;
        lastCount = count;
        // `age` runs from 0 to 1 over 0.66 s. The sine makes the glow peak at 0.33 s and fade back
        // by the end.
        float age = Math.clamp((now - pulseStart) / 6.6E08F, 0f, 1f);
        float pulse = (float)Math.sin(age * Math.PI);
        // Slides in from 16 units right with a quadratic ease, so `age` 0.5 leaves a 4-unit
        // offset.
        int x = w - 185 - 11
                + Math.round(16 * (1 - age) * (1 - age));
        // A quarter of the way down but never above 37, so `h` 720 gives 141.
        int y = Math.max(37, h / 4 - 39);
        int accent = -13425;
        u.drawGlow(x + 15, y + 16, 19, accent, 0.2f + 0.5f * pulse);
        u.drawSegmentFull(Branding.WEAPON_IDLE, x, y, 185, 32);
        u.textRenderer.drawSquareTexture(STRINGS[2], x + 7, y + 6, 17, accent);
        u.textRenderer.drawText(String.valueOf(count), x + 29, y + 3, 11, -396554, true);
        // The caption depends only on whether the snapshot has a positive `expiresAt`.
        u.textRenderer.drawText(d.expiresAt > 0 ? STRINGS[3] : STRINGS[4],
                x + 29, y + 17, 10, accent, false);
    }

    // ── Banner ────────────────────────────────────────────────

    private void renderBanner(HudBarRenderer u, HudData d, int w) {
        HudPainter r = u.textRenderer;
        String bossName = TrackedPlayerState.getSource(); float nameWidth = r.textWidth(bossName, 14, true);
        // The banner width is 44 for the icon, plus the label width, 21 for the divider gap, the
        // name width and 18 of right padding.
        int bw = Math.round(44f + r.textWidth(STRINGS[5], 13, true) + 21f + nameWidth + 18f);
        int bh = 33, bx = (w - bw) / 2,
                by = d.expiresAt > 0 ? 47 : 8;
        float glow = HudBarRenderer.pulseAlpha(1.1);
        u.drawGlow(w / 2, by + bh - 1, 46, -1644209510, 0.45f + glow * 0.2f);
        u.drawSegmentFull(Branding.WEAPON_IDLE, bx, by, bw, bh);
        u.drawGlow(bx + 22, by + 16, 13, -1627432294, 0.75f);
        r.drawSquareTexture(STRINGS[6], bx + 13, by + 8, 18,
                -51086);
        r.drawText(STRINGS[5], bx + 38, by + 10, 13,
                -396554, true);
        // The divider sits 10 units after the label, and the name starts 11 units after the
        // divider.
        float sx = bx + 38 + r.textWidth(STRINGS[5], 13, true) + 10;
        r.fillRect(Math.round(sx), by + 8, 1, 17, -1344419116);
        r.drawText(bossName, sx + 11, by + 9, 14, -51086, true);
        // A small centered caption is drawn 4 units below the banner.
        r.drawTextCentered(STRINGS[7], w / 2f, by + bh + 4, 10,
                -1327641900, false);
    }

    int getStatusHeight() { return statusHeight; }
    void showCombo(int count) { combo.startCombo(count); }

    // ── Animation ─────────────────────────────────────────────

    // ease-out cubic progress of the reveal animation, delayed by msDelay milliseconds
    private float getProgress(long now, int msDelay) {
        // `t` goes from 0 to 1 over 0.46 s once `msDelay` has passed, then the ease-out cubic is
        // applied. For example, `t` 0.5 gives 1 − 0.125 = 0.875.
        float t = Math.clamp((now - startTime - msDelay * 1_000_000L) / 4.6E08F, 0f, 1f);
        return 1f - (1 - t) * (1 - t) * (1 - t);
    }

    // ── Public API ────────────────────────────────────────────

    void trackArtifact(int slot, JsonObject data, boolean available) { artifacts.trackItem(slot, data, available); }
    void syncArtifacts(JsonObject data) { artifacts.updateItem(data); }
    /**
     * Zeroing `startTime` replays the reveal on the next frame, and the blur is closed rather than
     * merely invalidated.
     */
    void reset() {
        artifacts.reset(); alerts.reset(); pulseStart = 0; startTime = 0; lastCount = 0;
        bars.reset(); combo.resetCombo(); status.reset(); blur.close();
    }

    /**
     * Draws the vignette straight onto the context, outside the scaled frame.
     */
    void renderCooldown(class_332 ctx, long remainingMillis) {
        overlay.renderVignette(ctx, remainingMillis);
    }

    /**
     * An immutable-for-the-frame view of the JSON state and player values that every sub-renderer
     * reads.
     */
    static final class HudData {
        final JsonObject headData, tailData, leftData, rightData, mainData, ability;
        final JsonArray entries;
        final int selectedIndex, level, fov;
        final float health, maxHealth, absorb, yaw;
        final long expiresAt, startedAt;
        final boolean available;
        final String passiveLabel;
        /**
         * The default label, replaced by `renderHud` on every frame.
         */
        String label = HudData.strings[0];
        boolean finished;
        double anchorX, anchorY;
        final String[] labels;
        final JsonObject[] slots = new JsonObject[40];  // entries indexed by their slot number
        private static final String[] strings = {TextDecoder.decode("", -1684451177),
                TextDecoder.decode("", 571236896),
                TextDecoder.decode("", 2118051324),
                TextDecoder.decode("", -729990143),
                TextDecoder.decode("", -657192218),
                TextDecoder.decode("", 331942894),
                TextDecoder.decode("", -1519996329),
                TextDecoder.decode("", -913956349),
                TextDecoder.decode("", -1339477001),
                TextDecoder.decode("", -2090194842),
                TextDecoder.decode("", 238888218),
                TextDecoder.decode("", -893012411),
                TextDecoder.decode("", 1889175633)};
        // Convenience getter
        JsonObject getSelected() { return selectedIndex >= 0 && selectedIndex < 3 ? slots[selectedIndex] : null; }

        HudData(JsonObject data, int selectedIndex, float health, float maxHealth, float absorb, int level,
                float yaw, long expiresAt, long startedAt, String[] labels, String passiveLabel, int fov) {
            // The JSON sections below are looked up by key through `JsonUtil`, and `data` itself
            // is used directly for the `available` flag.
            this.selectedIndex = selectedIndex; this.health = health; this.maxHealth = maxHealth; this.absorb = absorb;
            this.level = level; this.yaw = yaw; this.expiresAt = expiresAt;
            this.startedAt = startedAt;
            this.headData = JsonUtil.getObject(data, strings[1]); this.leftData = JsonUtil.getObject(data, strings[2]);
            this.rightData = JsonUtil.getObject(data, strings[3]); this.mainData = JsonUtil.getObject(data, strings[4]);
            this.entries = JsonUtil.getArray(data, strings[5]); this.tailData = JsonUtil.getObject(data, strings[6]);
            this.labels = labels; this.passiveLabel = passiveLabel; this.ability = JsonUtil.getObject(data, strings[7]);
            this.fov = fov;
            // `available` is true only when the key exists and holds true.
            this.available = data.has(strings[8]) && data.get(strings[8]).getAsBoolean();
            // Places each entry at the slot number read from its index key, and silently drops
            // out-of-range indices.
            for (JsonElement el : JsonUtil.getArray(data, strings[9])) {
                JsonObject c = el.getAsJsonObject(); int idx = (int)JsonUtil.getNumber(c, strings[10]);
                if (idx >= 0 && idx < slots.length) slots[idx] = c;
            }
            // This array is read second, so its entries replace earlier ones at the same index,
            // but only those that actually contain the index key.
            for (JsonElement el : JsonUtil.getArray(data, strings[11])) {
                JsonObject c = el.getAsJsonObject(); int idx = (int)JsonUtil.getNumber(c, strings[10]);
                if (c.has(strings[10]) && idx >= 0 && idx < slots.length) slots[idx] = c;
            }
        }
        long remainingTime(JsonObject effect) {
            // Returns 0 once `finished` is set. Otherwise it returns the effect's stored time
            // minus `startedAt`, clamped at 0, so 5000 against 3000 gives 2000.
            return finished ? 0L : Math.max(0L, JsonUtil.getNumber(effect, strings[12]) - startedAt);
        }
    }
}

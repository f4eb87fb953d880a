/*
 * Gathers JSON readers that turn a missing, null or mistyped value into a default, static card and
 * grid drawing helpers that take a HudPainter, and a two-tab screen. The screen fits a fixed 460
 * by 310 design to the window, maps every cursor position into that space and routes clicks by
 * tab. Sending a request stores its id, and onResult and onError act only on a matching id.
 * Closing while a request is outstanding parks the screen in modClient so the reply can still
 * arrive.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

// The JSON and drawing helpers the mod shares, and the screen the main key opens (queue and settings).
final class JsonUtil extends class_437 {
    /**
     * Read by index: 0 is the entry id key, 1 the name, 2 the sorted value, 3 the colour, 4 and 5
     * the line and action arrays, 6 a line's text and 7 its dim flag. The rest are labels and
     * notices.
     */
    private static final String[] STRINGS = {StringDecoder.decode("", -1133664809), StringDecoder.decode("", -446426455),
            StringDecoder.decode("", -1481882790), StringDecoder.decode("", -1861803471), StringDecoder.decode("", 1795103241),
            StringDecoder.decode("", 1138864728), StringDecoder.decode("", 157539438), StringDecoder.decode("", -1691429874),
            StringDecoder.decode("", 1835993865), StringDecoder.decode("", 1317061808), StringDecoder.decode("", 1290413637),
            StringDecoder.decode("", -1316683993), StringDecoder.decode("", -816688224), StringDecoder.decode("", 1632305552),
            StringDecoder.decode("", 454630388), StringDecoder.decode("", 737452156), StringDecoder.decode("", 25571273),
            StringDecoder.decode("", -1383880669), StringDecoder.decode("", -113439163), StringDecoder.decode("", -857938010),
            StringDecoder.decode("", 1756084543), StringDecoder.decode("", 1642040057), StringDecoder.decode("", 35959074),
            StringDecoder.decode("", -369598927), StringDecoder.decode("", 1071582470), StringDecoder.decode("", -1986235314),
            StringDecoder.decode("", 612009837)};
    /**
     * This is the design size before scaling; method_25426 fits it into 92% of the window.
     */
    private static final int WIDTH = 460;
    private static final int HEIGHT = 310;
    /**
     * Twelve 16 px rows starting at y 86 end at 278, leaving room for the footer at 286.
     */
    private static final int ROWS = 12;
    private static final int ROW_HEIGHT = 16;
    private static final int LIST_Y = 86;
    private static final int FOOTER_Y = 286;
    /**
     * The flag is static, so every instance and drawOverlay see the last value written by
     * setOverlayEnabled.
     */
    private static boolean overlayEnabled;

    private final ModClient modClient;
    private final AnimationUtils.ValueTracker ticker = new AnimationUtils.ValueTracker();
    private float scale = 1.0F;
    private float offsetX;
    private float offsetY;
    private double mouseX;
    private double mouseY;
    private long openedAt;
    private int tab;
    private int page;
    /**
     * Holds the index of the key button waiting for a key press, or -1 when none is.
     */
    private int binding = -1;
    /**
     * Stays empty while no request is outstanding; canSend and method_25419 both rely on that.
     */
    private String requestId = "";
    private String requestFocus = "";
    private long requestTime;

    record Bounds(int x, int y, int width, int height) {
    }

    JsonUtil(ModClient modClient) {
        super(class_2561.method_43470(STRINGS[11]));
        this.modClient = modClient;
    }

    // ── JSON getters: a missing key, JSON null or a value of another kind gives the default ──

    private static JsonElement get(JsonObject object, String key) {
        return object == null ? null : object.get(key);
    }

    static String getString(JsonObject object, String key) {
        JsonElement value = get(object, key);
        // Any primitive is returned as text, so a number gives its digits. JSON null is not a
        // primitive and gives the empty default.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    static long getLong(JsonObject object, String key) {
        JsonElement value = get(object, key);
        // Only JSON numbers count: the string "5" gives 0, and 3.9 becomes 3 through longValue.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsNumber().longValue() : 0L;
    }

    static long getNumber(JsonObject object, String key) {
        return getLong(object, key);
    }

    static boolean getBoolean(JsonObject object, String key) {
        JsonElement value = get(object, key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && value.getAsBoolean();
    }

    static boolean isActive(JsonObject object, String key) {
        return getBoolean(object, key);
    }

    static JsonArray getArray(JsonObject object, String key) {
        JsonElement value = get(object, key);
        // A missing array yields a new empty one on each call, so adding to it never changes the
        // object.
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static JsonObject getObject(JsonObject object, String key) {
        JsonElement value = get(object, key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    // Opaque RGB colour of an item; items without one take the accent colour
    static int getColor(JsonObject item) {
        // Keeps only the low 24 bits and forces the alpha byte to opaque, so 0x12345678 gives
        // 0xFF345678. A stored 0, or no value, uses COLOR_ALERT, so pure black cannot be chosen.
        long rgb = getLong(item, STRINGS[3]) & 0xFFFFFFL;
        return rgb == 0L ? HudPainter.COLOR_ALERT : (int) (0xFF000000L | rgb);
    }

    static String formatCount(long value) {
        return Long.toString(value);
    }

    static String formatValue(long value) {
        return Long.toString(value);
    }

    static String formatNumber(long value) {
        return Long.toString(value);
    }

    static String formatLong(long value) {
        return Long.toString(value);
    }

    static void setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
    }

    static List<JsonObject> toMutableList(List<JsonObject> items) {
        // The copy lets sortItems, which sorts in place, leave the caller's list alone.
        return new ArrayList<>(items);
    }

    // Stable sort by value, highest first when descending
    static List<JsonObject> sortItems(List<JsonObject> items, boolean descending) {
        Comparator<JsonObject> byValue = Comparator.comparingLong(item -> getLong(item, STRINGS[2]));
        // List.sort is stable, so equal values keep their input order in either direction, and the
        // same list is returned.
        items.sort(descending ? byValue.reversed() : byValue);
        return items;
    }

    // ── Drawing helpers ──

    // Placeholder cells laid out like the item grid while its pages are still loading
    static void drawLockedPanel(HudPainter render, Bounds bounds, int cellWidth, int columns, int rowPitch, int cellHeight, long startMillis) {
        long now = AnimationUtils.now();
        // Counts the rows that fit the height: height 300, cell height 80 and pitch 90 give 220 /
        // 90 = 2, plus 1, for 3 rows.
        int rows = (bounds.height() - cellHeight) / rowPitch + 1;
        float shimmer = 0.45F + 0.35F * AnimationUtils.pulse(0.8, 0.0);
        for (int i = 0; i < rows * columns; i++) {
            float x = bounds.x() + i % columns * (bounds.width() / columns);
            float y = bounds.y() + i / columns * rowPitch;
            // Each cell gets a delay of i times 28 ms and a length of 430 ms, so the cells appear
            // one after another.
            float reveal = AnimationUtils.easeOutQuint(AnimationUtils.progress(startMillis, now, i * 28, 430));
            float alpha = render.getAlpha() * reveal;
            GuiDrawCache.drawCutRect(render.graphics, x, y, cellWidth, cellHeight, 8,
                    AnimationUtils.withAlpha(1483628916, alpha), AnimationUtils.withAlpha(HudPainter.COLOR_BG, alpha));
            int bar = AnimationUtils.withAlpha(HudPainter.COLOR_PANEL, 0.3F * shimmer * reveal);
            render.drawGlowAlpha(x + cellWidth / 2.0F, y + 26.0F, 18, AnimationUtils.withAlpha(HudPainter.COLOR_PANEL, 0.4F), shimmer * reveal);
            render.fillBox(x + 7.0F, y + 46.0F, cellWidth - 30, 8, 3, bar);
            render.fillBox(x + 7.0F, y + 61.0F, 36, 8, 3, bar);
        }
    }

    // The decorative overlay over the whole design area, switched by the overlay setting
    static void drawOverlay(HudPainter render, int width, int height) {
        if (overlayEnabled) {
            // runSafely wraps the backdrop call, and the painter's alpha becomes the white tint's
            // alpha.
            GuiDrawCache.runSafely(() -> BackdropPainter.renderDripBackground(render.graphics, width, height, AnimationUtils.withAlpha(-1, render.getAlpha())));
        }
    }

    // A hovered item previews its own card: items carry the card's name, colour and lines
    static void drawHoverPreview(HudPainter render, JsonObject item, double mouseX, double mouseY, int width, int height) {
        // The card must stay within the whole screen, from 0, 0 to width, height.
        drawTooltipCard(render, item, mouseX, mouseY, 0, 0, width, height);
    }

    // Card beside the mouse: icon, name, its two text fields (and the third when present), lines and actions, kept inside the given area
    static void drawTooltipCard(HudPainter render, JsonObject card, double mouseX, double mouseY, int minX, int minY, int maxX, int maxY) {
        String title = getString(card, STRINGS[1]);
        JsonArray lines = new JsonArray();
        // STRINGS[24] and [25] always make a line, and [26] only when the card has it. Each is
        // wrapped as an object under the text key, so drawCardLine treats it like the card's own
        // lines.
        for (int i = 24; i <= 26; i++) {
            if (i < 26 || card.has(STRINGS[26])) {
                JsonObject field = new JsonObject();
                field.addProperty(STRINGS[6], getString(card, STRINGS[i]));
                lines.add(field);
            }
        }
        lines.addAll(getArray(card, STRINGS[4]));
        JsonArray actions = getArray(card, STRINGS[5]);
        // The 22 px added to the title's width leaves room for the item icon before it.
        float textWidth = render.textWidth(title, 13, true) + 22.0F;
        for (JsonElement line : lines) {
            // Every line and action must be a JSON object, since getAsJsonObject throws on
            // anything else.
            textWidth = Math.max(textWidth, render.textWidth(getString(line.getAsJsonObject(), STRINGS[6]), 11, false));
        }
        for (JsonElement line : actions) {
            textWidth = Math.max(textWidth, render.textWidth(getString(line.getAsJsonObject(), STRINGS[6]), 10, false));
        }
        // The width is capped at the area's width, which keeps the clamp below valid because maxX
        // - width is never below minX.
        int width = Math.min(maxX - minX, (int) Math.ceil(textWidth) + 16);
        // For example, 3 lines and 2 actions give 32 + 39 + 6 + 24 = 101 px.
        int height = 32 + lines.size() * 13 + (actions.isEmpty() ? 0 : 6 + actions.size() * 12);
        // The card goes 14 px right of the cursor, or flips to the left when it would pass maxX.
        int x = mouseX + 14 + width > maxX ? (int) mouseX - 14 - width : (int) mouseX + 14;
        x = Math.clamp(x, minX, maxX - width);
        // The max keeps the upper bound at least minY, so a card taller than the area is pinned to
        // the top instead of making clamp throw.
        int y = Math.clamp((int) mouseY + 14, minY, Math.max(minY, maxY - height));
        int color = getColor(card);
        render.drawTiled(x, y, width, height, 7, HudPainter.COLOR_BG, AnimationUtils.withAlpha(color, 0.7F));
        render.fillBox(x + 10, y, width - 20, 2, 1, color);
        render.drawItemFromJson(card, x + 8, y + 7, 18.0F, -1);
        // The title starts at x + 30, past the 18 px icon, and is trimmed to width - 38 to keep 8
        // px clear on the right.
        render.drawText(render.trimText(title, 13, true, width - 38), x + 30, y + 9, 13, color, true);
        int lineY = y + 30;
        for (JsonElement line : lines) {
            drawCardLine(render, line.getAsJsonObject(), x + 8, lineY, 11, width - 16);
            lineY += 13;
        }
        if (!actions.isEmpty()) {
            render.fillBox(x + 8, lineY + 2, width - 16, 1, 0, AnimationUtils.withAlpha(color, 0.4F));
            lineY += 6;
        }
        for (JsonElement line : actions) {
            drawCardLine(render, line.getAsJsonObject(), x + 8, lineY, 10, width - 16);
            lineY += 12;
        }
    }

    private static void drawCardLine(HudPainter render, JsonObject line, int x, int y, int size, int maxWidth) {
        long stored = getLong(line, STRINGS[3]);
        // The stored value is used as a full ARGB colour, so one stored without its top byte has
        // alpha 0. A stored 0 means COLOR_WARN.
        int color = stored == 0L ? HudPainter.COLOR_WARN : (int) stored;
        render.drawText(render.trimText(getString(line, STRINGS[6]), size, false, maxWidth), x, y, size,
                getBoolean(line, STRINGS[7]) ? AnimationUtils.withAlpha(color, 0.6F) : color, false);
    }

    // Small item badge in a cell's top-right corner
    static void drawItemIcon(HudPainter render, JsonObject item, int rightX, int topY) {
        String icon = getString(item, STRINGS[8]);
        if (!icon.isEmpty()) {
            // The 14 px icon ends at rightX, and an empty icon id draws nothing.
            render.drawItem(icon, rightX - 14, topY, 14.0F, -1);
        }
    }

    static void drawItemTier(HudPainter render, JsonObject item, int rightX, int y, int size) {
        render.drawTextRight(getString(item, STRINGS[9]), rightX, y, size, getColor(item), true);
    }

    // ── Screen: the queue (tab 0) and the settings (tab 1) ──

    void prepare() {
        // Restarts the 180 ms fade-in and drops any half-finished key binding.
        openedAt = AnimationUtils.now();
        binding = -1;
        // A parked screen is the one being reopened now
        if (modClient.hasQueuedScreen()) {
            modClient.setQueuedScreen(null);
        }
    }

    // The view reported to the server: the queue page and the tab
    int getPage() {
        return page;
    }

    int getTab() {
        return tab;
    }

    void onResult(String requestId, JsonObject data) {
        // A reply for another or an older request is ignored; clearing requestId lets the send
        // button work again.
        if (requestId.equals(this.requestId)) {
            this.requestId = "";
            // The focus is updated for the id that was sent, not for whatever is focused now.
            modClient.updateFocusAlt(requestFocus, getString(data, STRINGS[0]));
            modClient.notifyWithLevel(STRINGS[23], Notifier.NoticeLevel.SUCCESS);
        }
    }

    void onError(String requestId, String error) {
        if (requestId.equals(this.requestId)) {
            this.requestId = "";
            modClient.notifyWithLevel(Notifier.formatError(error), Notifier.NoticeLevel.WARNING);
        }
    }

    // A parked screen lives as long as its request can still be answered
    boolean isExpired(long now) {
        return now - requestTime > 7000L;
    }

    @Override
    protected void method_25426() {
        // The scale never goes past 1. A 400 by 300 window gives min(368/460, 276/310) = 0.8, and
        // offsets of 16 and 26 centre the 368 by 248 result.
        scale = Math.min(1.0F, Math.min(field_22789 * 0.92F / WIDTH, field_22790 * 0.92F / HEIGHT));
        offsetX = (field_22789 - WIDTH * scale) / 2.0F;
        offsetY = (field_22790 - HEIGHT * scale) / 2.0F;
    }

    @Override
    public void method_25419() {
        // With a request outstanding, the screen is parked in modClient so its reply can still
        // reach onResult after it closes.
        if (!requestId.isEmpty()) {
            modClient.setQueuedScreen(this);
        }
        super.method_25419();
    }

    @Override
    public void method_25394(class_332 context, int cursorX, int cursorY, float tickDelta) {
        // Undoes the translate and scale below, so hit tests compare against design coordinates.
        mouseX = (cursorX - offsetX) / scale;
        mouseY = (cursorY - offsetY) / scale;
        float fade = AnimationUtils.easeOutQuint(AnimationUtils.progress(openedAt, AnimationUtils.now(), 0, 180));
        Matrix3x2fStack pose = context.method_51448();
        // The pose is popped before the notices, which are drawn in window coordinates near the
        // bottom edge.
        pose.pushMatrix();
        pose.translate(offsetX, offsetY);
        pose.scale(scale);
        // A new painter each frame carries the fade-in as its alpha for every draw below.
        HudPainter render = new HudPainter(context);
        render.setAlpha(fade);
        render.drawShinyPanel(0, 0, WIDTH, HEIGHT, 18, 0);
        GuiDrawCache.runSafely(() -> BackdropPainter.renderHeaderBanner(context, WIDTH, 300, AnimationUtils.withAlpha(-1, fade)));
        render.drawText(STRINGS[11], 96.0F, 18.0F, 19, HudPainter.COLOR_WARN, true);
        drawButton(render, 96, 52, 96, STRINGS[12], tab == 0);
        drawButton(render, 198, 52, 96, STRINGS[13], tab == 1);
        if (tab == 0) {
            drawQueue(render);
        } else {
            drawSettings(render);
        }
        pose.popMatrix();
        modClient.renderNotices(context, field_22790 - 8);
    }

    private void drawQueue(HudPainter render) {
        List<JsonObject> queue = modClient.getQueue();
        // The queue can shrink between frames, so the page is pulled back into range before rows
        // are drawn.
        page = Math.min(page, lastPage());
        if (queue.isEmpty()) {
            render.drawTextCentered(STRINGS[14], WIDTH / 2.0F, LIST_Y + 80.0F, 13, HudPainter.COLOR_PANEL, false);
        }
        // Draws at most 12 rows: page 1 of 30 entries shows indices 12 to 23.
        for (int i = page * ROWS; i < Math.min(queue.size(), (page + 1) * ROWS); i++) {
            JsonObject entry = queue.get(i);
            String id = getString(entry, STRINGS[0]);
            int y = LIST_Y + (i - page * ROWS) * ROW_HEIGHT;
            boolean focused = !modClient.isNotFocused(id);
            // Focused rows use their item colour at 45%; other rows show the hover colour while
            // under the cursor.
            render.fillBox(20.0F, y, WIDTH - 40, ROW_HEIGHT - 2, 4, focused ? AnimationUtils.withAlpha(getColor(entry), 0.45F)
                    : inside(20, y, WIDTH - 40, ROW_HEIGHT - 2) ? HudPainter.COLOR_HOVER : HudPainter.COLOR_TEXT);
            render.drawItemFromJson(entry, 24.0F, y + 1.0F, 12.0F, -1);
            render.drawText(render.trimText(getString(entry, STRINGS[1]), 11, true, 300), 42.0F, y + 2.0F, 11, HudPainter.COLOR_WARN, true);
            render.drawTextRight(formatCount(getLong(entry, STRINGS[2])), WIDTH - 26.0F, y + 2.0F, 11, HudPainter.COLOR_SELECT, true);
            if (modClient.hasTimer(id)) {
                // Makes one full turn every 1885 ms: the remainder over 1885, times 2 pi, gives
                // the angle.
                BackdropPainter.drawSpinner(render.graphics, WIDTH - 96.0F, y + 7.0F, 10, (AnimationUtils.now() % 1885L) / 1885.0F * 6.2831855F,
                        AnimationUtils.withAlpha(HudPainter.COLOR_WARN, render.getAlpha()));
            }
        }
        long timers = ticker.animateLong(STRINGS[16], modClient.sumTimerValues());
        render.drawText(STRINGS[16] + formatCount(timers), 20.0F, FOOTER_Y + 4.0F, 12, HudPainter.COLOR_SELECT, true);
        // Pages are shown counting from 1, as the current page over the total.
        render.drawTextCentered((page + 1) + "/" + (lastPage() + 1), WIDTH / 2.0F, FOOTER_Y + 4.0F, 11, HudPainter.COLOR_PANEL, false);
        float alpha = render.getAlpha();
        // The send button is drawn at half alpha while canSend is false. The saved alpha is then
        // restored so later draws are unaffected.
        render.setAlpha(canSend() ? alpha : alpha * 0.5F);
        drawButton(render, WIDTH - 130, FOOTER_Y, 110, STRINGS[15], false);
        render.setAlpha(alpha);
    }

    private void drawSettings(HudPainter render) {
        drawButton(render, 20, LIST_Y, 200, STRINGS[17], modClient.isOverlayEnabled());
        drawButton(render, 240, LIST_Y, 200, STRINGS[18], modClient.areAnimationsDisabled());
        drawButton(render, 20, LIST_Y + 24, 200, STRINGS[19], false);
        drawButton(render, 240, LIST_Y + 24, 200, STRINGS[20], false);
        List<ModClient.ButtonEntry> buttons = modClient.getButtons();
        // While a key is awaited, the footer shows the waiting text; otherwise it shows the
        // tooltip of the hovered row, if any.
        String hint = binding >= 0 ? STRINGS[21] : "";
        for (int i = 0; i < buttons.size(); i++) {
            ModClient.ButtonEntry entry = buttons.get(i);
            int x = bindX(i, buttons.size());
            int y = bindY(i, buttons.size());
            String title = render.trimText(entry.subtitle(), 11, true, 100);
            render.drawText(title, x, y + 4.0F, 11, HudPainter.COLOR_WARN, true);
            render.drawText(entry.hint(), x + render.textWidth(title, 11, true) + 4.0F, y + 4.0F, 11, HudPainter.COLOR_PANEL, false);
            // The awaited button shows the waiting label; button 0 shows the main key's label, and
            // the rest use buttonLabel.
            drawButton(render, x + 130, y, 70, binding == i ? STRINGS[21] : i == 0 ? modClient.getMainKeyLabel().getString() : modClient.buttonLabel(entry), binding == i);
            if (binding < 0 && inside(x, y, 200, 20)) {
                hint = entry.tooltip();
            }
        }
        render.drawText(render.trimText(hint, 11, false, WIDTH - 40), 20.0F, FOOTER_Y + 4.0F, 11, HudPainter.COLOR_PANEL, false);
    }

    private void drawButton(HudPainter render, int x, int y, int width, String label, boolean selected) {
        // Buttons are always 20 px high, matching every hit test in the click handlers.
        render.drawSlot(x, y, width, 20, selected, inside(x, y, width, 20));
        render.drawTextCentered(render.trimText(label, 11, true, width - 8), x + width / 2.0F, y + 5.0F, 11,
                selected ? -14738396 : HudPainter.COLOR_WARN, true);
    }

    private static int bindX(int index, int count) {
        // The first half, rounded up, goes in the left column: with 5 buttons, indices 0 to 2 sit
        // at x 20 and indices 3 and 4 at x 240.
        return index < (count + 1) / 2 ? 20 : 240;
    }

    private static int bindY(int index, int count) {
        // Rows restart for the right column, so with 5 buttons index 3 lands at 86 + 56 + 0 = 142.
        // Callers only pass a count of at least 1, so the divisor is never 0.
        return LIST_Y + 56 + index % ((count + 1) / 2) * 24;
    }

    private int lastPage() {
        // 0 or 12 entries give page 0, and 13 entries give page 1.
        return Math.max(0, modClient.getQueue().size() - 1) / ROWS;
    }

    private boolean inside(int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    private JsonObject focusedEntry() {
        for (JsonObject entry : modClient.getQueue()) {
            if (!modClient.isNotFocused(getString(entry, STRINGS[0]))) {
                return entry;
            }
        }
        return null;
    }

    private boolean canSend() {
        // A send needs no request of its own outstanding, nothing pending in modClient and a
        // focused entry.
        return requestId.isEmpty() && !modClient.hasPending() && focusedEntry() != null;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean repeated) {
        mouseX = (click.comp_4798() - offsetX) / scale;
        mouseY = (click.comp_4799() - offsetY) / scale;
        // A click while waiting for a key only cancels the wait. Every click is consumed.
        if (binding >= 0) {
            binding = -1;
        } else if (inside(96, 52, 96, 20) || inside(198, 52, 96, 20)) {
            tab = inside(96, 52, 96, 20) ? 0 : 1;
        } else if (tab == 0) {
            clickQueue(click.method_74245());
        } else {
            clickSettings();
        }
        return true;
    }

    // Left click focuses a row, or drops the focus when it is already focused; right click starts its timer
    private void clickQueue(int button) {
        long now = System.currentTimeMillis();
        List<JsonObject> queue = modClient.getQueue();
        // On page 0, mouseY 120 gives floor(34 / 16) = 2, the third row; the inside test below
        // keeps the row within 0 to 11.
        int index = page * ROWS + (int) Math.floor((mouseY - LIST_Y) / ROW_HEIGHT);
        // Row clicks are dropped while modClient.isIgnored(now) is true.
        if (inside(20, LIST_Y, WIDTH - 40, ROWS * ROW_HEIGHT) && index < queue.size() && !modClient.isIgnored(now)) {
            JsonObject entry = queue.get(index);
            String id = getString(entry, STRINGS[0]);
            // Button 1 adds a timer once; a second right click on the same row does nothing.
            if (button == 1) {
                if (!modClient.hasTimer(id)) {
                    modClient.addTimer(id, getString(entry, STRINGS[1]), getLong(entry, STRINGS[2]));
                }
            } else if (modClient.isNotFocused(id)) {
                modClient.setFocus(id, entry);
            } else {
                modClient.ignoreFor(id, now);
            }
        } else if (inside(WIDTH - 130, FOOTER_Y, 110, 20) && canSend()) {
            // canSend has already shown that a focused entry exists, so focusedEntry is not null
            // here.
            String id = getString(focusedEntry(), STRINGS[0]);
            String sent = modClient.sendRequest(STRINGS[10], Map.of(STRINGS[0], id));
            // An empty id from sendRequest means nothing was sent, so no state changes. Otherwise
            // the id, the entry and the time are kept for onResult and isExpired.
            if (!sent.isEmpty()) {
                requestId = sent;
                requestFocus = id;
                requestTime = now;
                modClient.setScreen(sent, this);
            }
        }
    }

    // A click on a key button waits for the next key
    private void clickSettings() {
        class_315 options = field_22787.field_1690;
        if (inside(20, LIST_Y, 200, 20)) {
            modClient.toggleOverlay();
            // Copies the toggled state into the static flag that drawOverlay reads.
            setOverlayEnabled(modClient.isOverlayEnabled());
        } else if (inside(240, LIST_Y, 200, 20)) {
            modClient.toggleAnimations();
        } else if (inside(20, LIST_Y + 24, 200, 20)) {
            modClient.resetPlayerSet();
        } else if (inside(240, LIST_Y + 24, 200, 20)) {
            modClient.resetBinds(options);
        }
        List<ModClient.ButtonEntry> buttons = modClient.getButtons();
        // Key buttons start 56 px below the list, so they never overlap the four buttons above.
        for (int i = 0; i < buttons.size(); i++) {
            if (inside(bindX(i, buttons.size()) + 130, bindY(i, buttons.size()), 70, 20)) {
                binding = i;
            }
        }
    }

    // The first button is the main key and the last ones are the slot keys; a conflict is shown, not applied
    private void bind(int index, class_3675.class_306 key) {
        class_315 options = field_22787.field_1690;
        List<ModClient.ButtonEntry> buttons = modClient.getButtons();
        // The last slotLabels().length buttons are slot keys: with 10 buttons and 3 labels, index
        // 7 is slot 0, and index 6 gives -1, a plain bind.
        int slot = index - (buttons.size() - modClient.slotLabels().length);
        // Index 0 is tested first, so the main key is never handled as a slot.
        class_2561 conflict = index == 0 ? modClient.checkMainConflict(options, key)
                : slot >= 0 ? modClient.checkSlotConflict(slot, options, key)
                : modClient.checkBindConflict(buttons.get(index), options, key);
        // A conflict only warns, naming the clashing binding, and the key stays as it was.
        if (conflict != null) {
            modClient.notifyWithLevel(STRINGS[22] + conflict.getString(), Notifier.NoticeLevel.WARNING);
        } else if (index == 0) {
            modClient.applyMainBind(options, key);
        } else if (slot >= 0) {
            modClient.applySlotBind(slot, options, key);
        } else {
            modClient.applyBind(buttons.get(index), options, key);
        }
    }

    @Override
    public boolean method_25401(double x, double y, double horizontalAmount, double verticalAmount) {
        if (tab == 0) {
            // signum turns any scroll amount into one page per step; scrolling down raises the
            // page, clamped between 0 and lastPage.
            page = Math.clamp(page - (int) Math.signum(verticalAmount), 0, lastPage());
        }
        return true;
    }

    // Escape while waiting unbinds the key
    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        if (binding >= 0) {
            // Key 256 maps to class_3675.field_16237, and any other code goes through method_1447.
            // The wait ends whether or not bind applied the key.
            bind(binding, key == 256 ? class_3675.field_16237 : class_3675.class_307.field_1668.method_1447(key));
            binding = -1;
            return true;
        }
        if (key == 256) {
            // Closing through method_25419 lets it park the screen when a request is outstanding.
            this.method_25419();
            return true;
        }
        return super.method_25404(input);
    }
}

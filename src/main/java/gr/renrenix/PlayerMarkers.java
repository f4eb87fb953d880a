/*
 * Holds marker data received as JSON and draws it in two ways: a timed set of players becomes
 * floating HUD panels, and a set of world pings becomes beams and rings. loadPlayers replaces the
 * whole player set and sets an expiry time, while applyPing adds, replaces or removes one ping by
 * id. renderHud finds each listed player in the client world by entity id, projects a point above
 * its head onto the screen and draws panels farthest first. renderWorld drops expired pings and
 * queues their geometry. All state is static and shared across these calls, and reset clears it.
 */
package gr.renrenix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gr.m.FovAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_9334;

public final class PlayerMarkers {
    /**
     * Strings are decoded once when the class loads. Indices 0 to 14 are read as JSON member names
     * by the loaders, and 15 to 18 build the identifiers below; index 0 is shared by both loaders.
     */
    private static final String[] STRINGS = {StringDecoderEleven.decode("", 1059975626),
            StringDecoderEleven.decode("", -971945806),
            StringDecoderEleven.decode("", 1129501083),
            StringDecoderEleven.decode("", -1935360738), StringDecoderEleven.decode("", 778612765),
            StringDecoderEleven.decode("", -709720084), StringDecoderEleven.decode("", 866897289),
            StringDecoderEleven.decode("", 837589283),
            StringDecoderEleven.decode("", 597393266), StringDecoderEleven.decode("", -1929468887),
            StringDecoderEleven.decode("", 1722353746), StringDecoderEleven.decode("", 79279310), StringDecoderEleven.decode("", 1549426652),
            StringDecoderEleven.decode("", 1708807520), StringDecoderEleven.decode("", -194895703),
            StringDecoderEleven.decode("", 1022126288),
            StringDecoderEleven.decode("", 643144994),
            StringDecoderEleven.decode("", -1975456247),
            StringDecoderEleven.decode("",
            -1332637008)};
    /**
     * ACTIVE_TEXTURE and RENDER_LAYER share the namespace STRINGS[15], while INACTIVE_TEXTURE is
     * built from a single string.
     */
    private static final class_2960 ACTIVE_TEXTURE = class_2960.method_60655(STRINGS[15], STRINGS[16]);
    private static final class_2960 INACTIVE_TEXTURE = class_2960.method_60656(STRINGS[17]);
    private static final class_2960 RENDER_LAYER = class_2960.method_60655(STRINGS[15], STRINGS[18]);
    /**
     * Plain RGB with no alpha byte; drawPing uses the same value as its pink tint, and drawEntry
     * uses it with a full alpha byte.
     */
    public static final int HIGHLIGHT_COLOR = 0xFF4D7E;
    /**
     * Keyed by entity id and replaced wholesale by loadPlayers. pings is keyed by the ping id from
     * applyPing. stackCache survives reset, since a stack depends only on its id string.
     */
    private static final Map<Integer, PlayerEntry> players = new HashMap<>();
    private static final Map<Integer, Ping> pings = new HashMap<>();
    private static final Map<String, class_1799> stackCache = new HashMap<>();
    /**
     * Epoch milliseconds; 0 means inactive, because the current time is always greater.
     */
    private static long expiresAt;

    private PlayerMarkers() {
    }

    static void reset() {
        players.clear();
        pings.clear();
        expiresAt = 0L;
    }

    static void loadPlayers(JsonObject data) {
        players.clear();
        long duration = data.get(STRINGS[0]).getAsLong();
        // The duration is added to currentTimeMillis, so it is in milliseconds and capped at 600:
        // a value of 5000 gives now + 600, and a value of 0 or less gives 0, which leaves isActive
        // false.
        expiresAt = duration > 0L ? System.currentTimeMillis() + Math.min(duration, 600L) : 0L;
        // players was cleared first, so a missing member that throws midway leaves only the
        // entries read so far.
        for (JsonElement element : data.getAsJsonArray(STRINGS[1])) {
            JsonObject player = element.getAsJsonObject();
            List<String> effects = new ArrayList<>();
            for (JsonElement effect : player.getAsJsonArray(STRINGS[2])) {
                effects.add(effect.getAsString());
            }
            // A repeated entity id overwrites the earlier entry.
            players.put(player.get(STRINGS[3]).getAsInt(), new PlayerEntry(
                    player.get(STRINGS[4]).getAsString(),
                    player.get(STRINGS[5]).getAsFloat(),
                    player.get(STRINGS[6]).getAsFloat(),
                    player.get(STRINGS[7]).getAsString(),
                    effects));
        }
    }

    static void applyPing(JsonObject data) {
        int id = data.get(STRINGS[8]).getAsInt();
        // Only an action value equal to STRINGS[10] stores a ping; any other value removes the id,
        // whether or not it exists.
        if (!data.get(STRINGS[9]).getAsString().equals(STRINGS[10])) {
            pings.remove(id);
            return;
        }
        // startTime is the local receive time, so the fade and ring animation restart when an id
        // is sent again. duration shares key STRINGS[0] with loadPlayers but is not capped here.
        pings.put(id, new Ping(
                new class_243(
                        data.get(STRINGS[11]).getAsDouble(),
                        data.get(STRINGS[12]).getAsDouble(),
                        data.get(STRINGS[13]).getAsDouble()),
                System.currentTimeMillis(),
                data.get(STRINGS[0]).getAsInt(),
                data.get(STRINGS[14]).getAsDouble()));
    }

    private static boolean isActive() {
        // Both conditions are needed: an expired set that was never cleared still counts as
        // inactive.
        return !players.isEmpty() && System.currentTimeMillis() < expiresAt;
    }

    private static boolean isExpired(long now, Ping ping) {
        // Strictly greater, so a ping lives for its full duration, including the final
        // millisecond.
        return now - ping.startTime > ping.duration;
    }

    public static boolean shouldMark(class_1297 entity) {
        // Marks only player entities that are listed while the set is active, and skips any entity
        // TrackedPlayerState reports as tracked.
        return entity instanceof class_1657 && isActive() && players.containsKey(entity.method_5628()) && !TrackedPlayerState.isTrackedEntity(entity);
    }

    public static class_2960 getIndicatorTexture() {
        return isActive() ? ACTIVE_TEXTURE : INACTIVE_TEXTURE;
    }

    static void renderWorld(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || pings.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Pruning happens only here, so pings expire only while a world is loaded and this method
        // runs.
        pings.values().removeIf(ping -> isExpired(now, ping));
        class_243 cameraPosition = context.worldState().field_63082.field_63078;
        if (cameraPosition == null) {
            return;
        }
        class_4587 matrices = context.matrices();
        matrices.method_22903();
        // Shifting by the negative camera position makes the world-space ping coordinates
        // camera-relative for the queued geometry.
        matrices.method_22904(-cameraPosition.field_1352, -cameraPosition.field_1351, -cameraPosition.field_1350);
        class_1921 renderLayer = class_12249.method_75974(RENDER_LAYER, 0.0f, 0.0f);
        // Iterates over a copy of the values, and each queued callback captures its own ping, fade
        // and time.
        for (Ping ping : List.copyOf(pings.values())) {
            // Fade in over 300 ms and out over the last 400 ms
            float fade = Math.min(1.0f, Math.min((now - ping.startTime) / 300.0f, ((ping.startTime + ping.duration) - now) / 400.0f));
            // Worked fade for a 2000 ms ping: at 150 ms it is min(1, 0.5, 4.625) = 0.5, and at
            // 1800 ms it is min(1, 6, 0.5) = 0.5.
            context.commandQueue().method_73483(matrices, renderLayer, (entry, consumer) -> drawPing(ping, fade, cameraPosition, now, entry, consumer));
        }
        // Pops the push at the start of the method, so the camera translation does not leak to
        // later rendering.
        matrices.method_22909();
    }

    static void renderHud(HudBarRenderer hud, float guiScale) {
        class_310 client = class_310.method_1551();
        // Skips drawing when the set is inactive, when there is no world, or when the client
        // option field_1842 is set.
        if (!isActive() || client.field_1687 == null || client.field_1690.field_1842) {
            return;
        }
        class_4184 camera = client.field_1773.method_19418();
        float tickDelta = client.method_61966().method_60637(false);
        float fovDegrees = ((FovAccessor) client.field_1773).upgrader$fov(camera, tickDelta, true);
        class_243 cameraPosition = camera.method_71156();
        double yaw = Math.toRadians(camera.method_19330());
        double pitch = Math.toRadians(camera.method_19329());
        // Yaw 0 and pitch 0 give (0, 0, 1); a positive pitch makes the y component negative, so
        // the forward vector points downward.
        class_243 forward = new class_243(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0)).method_1029();
        // right is forward crossed with world up, and up is right crossed with forward, which
        // gives an orthonormal camera basis.
        class_243 up = right.method_1036(forward).method_1029();
        int screenWidth = hud.context.method_51421();
        int screenHeight = hud.context.method_51443();
        double tanHalf = Math.tan(Math.toRadians(fovDegrees) / 2.0);
        double aspect = (double) screenWidth / screenHeight;
        List<Object[]> hits = new ArrayList<>();
        for (Map.Entry<Integer, PlayerEntry> e : players.entrySet()) {
            class_1297 resolved = client.field_1687.method_8469(e.getKey());
            if (!(resolved instanceof class_1657 target) || TrackedPlayerState.isTrackedEntity(target)) {
                continue;
            }
            // The anchor sits 0.62 above the entity's height at the interpolated position,
            // expressed relative to the camera.
            class_243 anchor = target.method_30950(tickDelta).method_1031(0.0, target.method_17682() + 0.62, 0.0).method_1020(cameraPosition);
            double depth = anchor.method_1026(forward);
            // Points behind the camera or closer than 0.3 along forward are skipped, which keeps
            // the division below away from zero.
            if (depth < 0.3) {
                continue;
            }
            // Perspective projection of the anchor point onto the screen
            float screenX = (float) (screenWidth / 2.0 + anchor.method_1026(right) / (depth * tanHalf * aspect) * screenWidth / 2.0);
            // Example at 1920x1080 with a 70 degree FOV (tanHalf about 0.700, aspect 1.778): an
            // anchor 2 to the right at depth 10 gives x = 960 + 2 / 12.446 * 960, about 1114.
            float screenY = (float) (screenHeight / 2.0 - anchor.method_1026(up) / (depth * tanHalf) * screenHeight / 2.0);
            // The 80 px and 60 px margins keep panels whose anchor is just off screen, since the
            // panel extends past the anchor.
            if (screenX < -80.0f || screenX > screenWidth + 80 || screenY < -60.0f || screenY > screenHeight + 60) {
                continue;
            }
            // Dividing by guiScale turns framebuffer pixels into GUI coordinates. The array holds
            // the entry, x, y and depth in that order, matching compareDistance.
            hits.add(new Object[]{e.getValue(), screenX / guiScale, screenY / guiScale, depth});
        }
        // Sorts by depth in descending order, so nearer panels are drawn last and overlap farther
        // ones.
        hits.sort(PlayerMarkers::compareDistance);
        for (Object[] hit : hits) {
            drawEntry(hud, (PlayerEntry) hit[0], (Float) hit[1], (Float) hit[2], (Double) hit[3]);
        }
    }

    private static void drawEntry(HudBarRenderer hud, PlayerEntry entry, float x, float y, double depth) {
        HudPainter textRenderer = hud.textRenderer;
        class_332 context = hud.context;
        // Shrinks with distance: depth 12 gives 1.35 - 0.2 = 1.15, and any depth of 24 or more
        // clamps to 0.95.
        float scale = (float) Math.clamp(1.35 - (depth / 60.0), 0.95, 1.35);
        int iconCount = (entry.item.isEmpty() ? 0 : 1) + entry.effects.size();
        // The panel takes the wider of the name plus padding and the icon row; an item plus two
        // effects is 3 icons, giving 3 * 21 + 18 = 81.
        int panelWidth = (int) Math.max(textRenderer.textWidth(entry.name, 11, true) + 46.0f, iconCount * 21 + 18);
        int panelHeight = 52;
        // A maxHealth of zero or less yields ratio 0 instead of dividing.
        float healthRatio = entry.maxHealth > 0.0f ? Math.clamp(entry.health / entry.maxHealth, 0.0f, 1.0f) : 0.0f;
        // Below 0.35 the color is a fixed red; from there it blends toward green, so a ratio of
        // 0.675 is halfway between the two blend colors.
        int healthColor = healthRatio < 0.35f ? 0xFFFF4D5E : AnimationUtils.blendColor(0xFFFFB347, 0xFF7CF0A8, (healthRatio - 0.35f) / 0.65f);
        var matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.translate(x, y);
        matrices.scale(scale);
        // The panel is centred on the anchor and its bottom edge ends 6 units above it, leaving
        // room for the small pointer square drawn at the end.
        int left = -panelWidth / 2;
        int top = -panelHeight - 6;
        hud.drawGlow(0, top + panelHeight / 2, panelWidth / 2 + 14, 0xFFFF4D7E, 0.22f);
        hud.drawSegmentFull(Branding.WEAPON_IDLE, left, top, panelWidth, panelHeight);
        hud.drawGlow(left + 10, top + 10, 6, 0xFFFF4D7E, 0.90f);
        textRenderer.fillBox(left + 8, top + 8, 4, 4, 2, 0xFFFF6B95);
        textRenderer.drawText(entry.name, left + 17, top + 4, 11, 0xFFF9F2F6, true);
        String healthText = String.valueOf(Math.round(entry.health));
        textRenderer.drawText(healthText, left + panelWidth - 8 - textRenderer.textWidth(healthText, 10, true), top + 5, 10, healthColor, true);
        int barWidth = panelWidth - 16;
        textRenderer.fillBox(left + 8, top + 19, barWidth, 3, 1, 0x40FFFFFF);
        // The bar keeps at least 2 units of fill even at zero health.
        textRenderer.fillBox(left + 8, top + 19, Math.max(2, Math.round(barWidth * healthRatio)), 3, 1, healthColor);
        // Icons are 20 wide on a 21 pitch, so the row is iconCount * 21 - 3 wide; 3 icons give 60
        // and start at -30.
        float startX = -(float) (iconCount * 21 - 3) / 2;
        int index = 0;
        if (!entry.item.isEmpty()) {
            textRenderer.drawTiled(startX - 1.0f, top + 26, 20, 20, 5, 0xB0FF4D7E, 0x40FF4D7E);
            context.method_51427(getCachedStack(entry.item), Math.round(startX + 1.0f), top + 28);
            index++;
        }
        // Effect ids are shown as item stacks through the same cache as the held item.
        for (String effectId : entry.effects) {
            textRenderer.fillBox(startX + index * 21 - 1.0f, top + 26, 20, 20, 5, 0x26FFFFFF);
            context.method_51427(getCachedStack(effectId), Math.round(startX + index * 21 + 1.0f), top + 28);
            index++;
        }
        textRenderer.fillBox(-2.0f, -5.0f, 4, 4, 2, 0xC0FF4D7E);
        matrices.popMatrix();
    }

    private static class_1799 getCachedStack(String id) {
        // Creates each stack once per id string and reuses it on every later frame.
        return stackCache.computeIfAbsent(id, PlayerMarkers::createStack);
    }

    private static void drawBeam(class_4587.class_4665 entry, class_4588 consumer, class_243 from, class_243 to, double thickness, float alpha, int color, class_243 cameraPosition) {
        // The width vector is perpendicular to both the beam axis and the view ray, so the flat
        // quad turns toward the camera.
        class_243 axis = to.method_1020(from);
        class_243 viewDirection = from.method_1020(cameraPosition);
        class_243 right = axis.method_1036(viewDirection);
        // When the view is almost parallel to the axis the cross product vanishes, so a fixed x
        // offset is used instead of normalising a near-zero vector.
        if (right.method_1027() < 1.0E-9) {
            right = new class_243(thickness, 0.0, 0.0);
        } else {
            right = right.method_1029().method_1021(thickness);
        }
        drawQuad(entry, consumer, from.method_1020(right), to.method_1020(right), to.method_1019(right), from.method_1019(right), color, alpha);
    }

    private static void drawRing(class_4587.class_4665 entry, class_4588 consumer, class_243 center, double radius, double halfWidth, float alpha, int color) {
        // Uses 32 segments when AnimationUtils.disabled is set and 64 otherwise.
        int segments = AnimationUtils.disabled ? 32 : 64;
        for (int i = 0; i < segments; i++) {
            double angle0 = 6.283185307179586 * i / segments;
            double angle1 = 6.283185307179586 * (i + 1) / segments;
            class_243 ring0 = center.method_1031(Math.cos(angle0) * radius, 0.0, Math.sin(angle0) * radius);
            class_243 ring1 = center.method_1031(Math.cos(angle1) * radius, 0.0, Math.sin(angle1) * radius);
            // Radial offsets turn each segment into a horizontal band running from radius -
            // halfWidth to radius + halfWidth.
            class_243 offset0 = new class_243(Math.cos(angle0) * halfWidth, 0.0, Math.sin(angle0) * halfWidth);
            class_243 offset1 = new class_243(Math.cos(angle1) * halfWidth, 0.0, Math.sin(angle1) * halfWidth);
            drawQuad(entry, consumer, ring0.method_1020(offset0), ring1.method_1020(offset1), ring1.method_1019(offset1), ring0.method_1019(offset0), color, alpha);
        }
    }

    // Emits the quad in both windings so it is visible from either side
    private static void drawQuad(class_4587.class_4665 entry, class_4588 consumer, class_243 v1, class_243 v2, class_243 v3, class_243 v4, int color, float alpha) {
        // color must carry no alpha byte, because the computed alpha is ORed into the top byte; an
        // alpha of 0.5 becomes 128 shifted left by 24.
        int argb = Math.round(AnimationUtils.clamp01(alpha) * 255.0f) << 24 | color;
        addVertex(entry, consumer, v1, 0.0f, 0.0f, argb);
        addVertex(entry, consumer, v2, 1.0f, 0.0f, argb);
        addVertex(entry, consumer, v3, 1.0f, 1.0f, argb);
        addVertex(entry, consumer, v4, 0.0f, 1.0f, argb);
        addVertex(entry, consumer, v4, 0.0f, 1.0f, argb);
        addVertex(entry, consumer, v3, 1.0f, 1.0f, argb);
        addVertex(entry, consumer, v2, 1.0f, 0.0f, argb);
        addVertex(entry, consumer, v1, 0.0f, 0.0f, argb);
    }

    private static void addVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 pos, float u, float v, int argb) {
        // Every vertex gets the same overlay, a fixed light value and an upward normal, so ring
        // and beam shading do not depend on orientation.
        consumer.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_39415(argb)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(entry, 0.0f, 1.0f, 0.0f);
    }

    private static class_1799 createStack(String id) {
        // If the id does not parse, the base stack is returned without the component.
        class_1799 stack = new class_1799(class_1802.field_8407);
        class_2960 itemId = class_2960.method_12829(id);
        if (itemId != null) {
            stack.method_57379(class_9334.field_54199, itemId);
        }
        return stack;
    }

    private static int compareDistance(Object[] a, Object[] b) {
        // b is compared before a, so larger depths sort first.
        return Double.compare((Double) b[3], (Double) a[3]);
    }

    private static void drawPing(Ping ping, float fade, class_243 cameraPosition, long now, class_4587.class_4665 entry, class_4588 consumer) {
        // Two vertical beams start 1.1 above the ping: a thin bright one 3.5 tall and a wider,
        // fainter one 2.2 tall.
        class_243 center = ping.position.method_1031(0.0, 1.1, 0.0);
        drawBeam(entry, consumer, center, center.method_1031(0.0, 3.5, 0.0), 0.05, 0.55f * fade, 0xFF8FB6, cameraPosition);
        drawBeam(entry, consumer, center, center.method_1031(0.0, 2.2, 0.0), 0.14, 0.18f * fade, 0xFF4D7E, cameraPosition);
        for (int ring = 0; ring < 2; ring++) {
            // Each ring expands over a 2000 ms cycle, and the two rings are half a cycle apart; at
            // 500 ms the progress values are 0.25 and 0.75, and alpha falls as a ring grows.
            float progress = (((now - ping.startTime) / 2000.0f) + ring * 0.5f) % 1.0f;
            drawRing(entry, consumer, ping.position.method_1031(0.0, 0.06, 0.0), ping.radius * progress, 0.06 + (0.10 * (1.0f - progress)), (1.0f - progress) * 0.55f * fade, 0xFF4D7E);
        }
        // A fixed outer ring at the full radius sits 0.01 lower than the expanding rings.
        drawRing(entry, consumer, ping.position.method_1031(0.0, 0.05, 0.0), ping.radius, 0.04, 0.25f * fade, 0xFF8FB6);
    }

    /**
     * Holds one player's panel data as read from JSON; item and each effect string are resolved to
     * stacks by id.
     */
    private record PlayerEntry(String name, float health, float maxHealth, String item, List<String> effects) {
    }

    /**
     * startTime is in local epoch milliseconds, duration is the lifetime in milliseconds, and
     * radius is the size the rings expand to.
     */
    private record Ping(class_243 position, long startTime, int duration, double radius) {
    }
}

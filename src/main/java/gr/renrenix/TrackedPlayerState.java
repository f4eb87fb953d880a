/*
 * Holds one tracked player's values read from JSON and answers HUD and rendering queries. When
 * tracking is not active, the getters fall back to the local client player. Tracking counts as
 * active only when trackedId is set, the local player passes method_7325, the camera entity is a
 * player with that id, and the last update is under 5 s old. Each read stamps updatedMillis, so
 * stale data makes the getters switch to local values without clearing any fields.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

final class TrackedPlayerState {
    /**
     * -1 means no player is tracked, and isTrackingActive then returns false.
     */
    private static int trackedId = -1;
    private static int selectedSlot;
    private static int foodLevel = 20;
    private static float absorption;
    private static String source;
    private static long updatedMillis;
    private static final String[] strings = {
        StringDecoderThirteen.decode("", 1861512514),
        StringDecoderThirteen.decode("", 2093964075),
        StringDecoderThirteen.decode("", 277736892),
        StringDecoderThirteen.decode("", 996593355),
        StringDecoderThirteen.decode("", -39205611),
        StringDecoderThirteen.decode("", -482820954),
        StringDecoderThirteen.decode("", 1323735304)
    };

    static {
        source = strings[0];
    }

    private TrackedPlayerState() {
    }

    static void reset() {
        trackedId = -1;
        source = strings[0];
    }

    /**
     * A root without the nested object under strings[1] clears tracking. load, by contrast, reads
     * fields from the object it is given directly.
     */
    static void applyState(JsonObject root) {
        if (!root.has(strings[1])) {
            reset();
            return;
        }
        readFields(root.getAsJsonObject(strings[1]));
    }

    static void load(JsonObject data) {
        readFields(data);
    }

    private static void readFields(JsonObject data) {
        // The id and source return to their defaults when absent. Slot, food and absorption keep
        // their previous values when absent.
        trackedId = data.has(strings[2]) ? data.get(strings[2]).getAsInt() : -1;
        source = data.has(strings[3]) ? data.get(strings[3]).getAsString() : strings[0];
        if (data.has(strings[4])) selectedSlot = data.get(strings[4]).getAsInt();
        if (data.has(strings[5])) foodLevel = data.get(strings[5]).getAsInt();
        if (data.has(strings[6])) absorption = data.get(strings[6]).getAsFloat();
        updatedMillis = System.currentTimeMillis();
    }

    static boolean isTrackingActive() {
        class_310 client = class_310.method_1551();
        if (trackedId < 0 || client.field_1724 == null || !client.field_1724.method_7325()) return false;
        class_1297 camera = client.method_1560();
        return camera instanceof class_1657 && camera.method_5628() == trackedId && System.currentTimeMillis() - updatedMillis < 5000L;
    }

    static class_1657 getTrackedPlayer() {
        class_310 client = class_310.method_1551();
        return isTrackingActive() && client.method_1560() instanceof class_1657 player ? player : client.field_1724;
    }

    /**
     * Integer.MIN_VALUE is the sentinel used when there is no player at all.
     */
    static int getTrackedPlayerId() {
        class_1657 player = getTrackedPlayer();
        return player == null ? Integer.MIN_VALUE : player.method_5628();
    }

    static boolean isTrackedEntity(class_1297 entity) {
        return entity != null && entity.method_5628() == getTrackedPlayerId();
    }

    static int getSelectedSlot() {
        class_310 client = class_310.method_1551();
        // Without tracking or a local player, the slot is 0 and food is 20.
        return isTrackingActive() ? selectedSlot : client.field_1724 == null ? 0 : client.field_1724.method_31548().method_67532();
    }

    static int getFoodLevel() {
        class_310 client = class_310.method_1551();
        return isTrackingActive() ? foodLevel : client.field_1724 == null ? 20 : client.field_1724.method_7344().method_7586();
    }

    static float getAbsorption() {
        class_1657 player = getTrackedPlayer();
        // When tracking is inactive, player is the local player, so its own method_6067 value is
        // used.
        return isTrackingActive() ? absorption : player == null ? 0.0f : player.method_6067();
    }

    static String getSource() {
        return source;
    }
}

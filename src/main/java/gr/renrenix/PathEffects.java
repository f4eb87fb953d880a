/*
 * Computes a timed path from a JSON record and plays a looping-style sound that follows it.
 * isActive checks the record's fields, getProgress turns the remaining time into a 0–1 fraction,
 * and getOffset turns that fraction into a spiral offset. On each update, PathSound reads fresh
 * data and the current time from its suppliers, moves to the start position plus the offset, and
 * scales its volume. It stops itself once the record no longer matches its id or is no longer
 * active.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

final class PathEffects {
    /**
     * At this distance or farther from the camera, the sound's volume fades to zero.
     */
    private static final double MAX_RANGE = 32d;

    /**
     * Entries are looked up by index: 0–5 in isActive, 4 and 6 in getProgress, 7 in getOffset.
     * Reordering them breaks those lookups.
     */
    private static final String[] KEYS = {
        StringDecoderFour.decode("", -245452510), StringDecoderFour.decode("", -1101877940), StringDecoderFour.decode("", -199773486), StringDecoderFour.decode("", -1328152774), StringDecoderFour.decode("", -828945507), StringDecoderFour.decode("", -2140168633), StringDecoderFour.decode("", -659865659), StringDecoderFour.decode("", -1283604899)
    };

    static boolean isActive(JsonObject data, long now) {
        // The three-entry array check protects PathSound, which reads indices 0–2 without bounds
        // checks.
        return JsonUtil.getString(data, KEYS[0]).equals(KEYS[1]) && JsonUtil.getString(data, KEYS[2]).equals(KEYS[3]) && JsonUtil.getLong(data, KEYS[4]) > now && JsonUtil.getArray(data, KEYS[5]).size() == 3;
    }

    static float getProgress(JsonObject data, long now) {
        // Example: end 1000, duration 400, now 800 gives 1 − 200/400 = 0.5. max(1, …) avoids
        // dividing by zero, and the clamp pins times before the start to 0.
        return Math.clamp(1f - (float) (JsonUtil.getLong(data, KEYS[4]) - now) / Math.max(1L, JsonUtil.getLong(data, KEYS[6])), 0f, 1f);
    }

    // Spiral around the path that widens mid-way and sinks from the start height as progress grows.
    static class_243 getOffset(JsonObject data, float progress) {
        // Zero at both ends and 1 at progress 0.5, so the spiral's radius widens and then narrows.
        double wave = Math.sin(progress * Math.PI);
        // Gives 2.25 full turns over the whole path.
        double swirl = progress * Math.PI * 2d * 2.25d;
        // Height 10 at progress 0.5 gives 10 × 0.5 × 0.91 = 4.55. The unequal radii make the
        // spiral elliptical.
        return new class_243(wave * Math.sin(swirl) * 0.55d, JsonUtil.getLong(data, KEYS[7]) * (1f - progress) * (1d - 0.18d * progress), wave * Math.cos(swirl) * 0.42d);
    }

    static final class PathSound extends class_1101 {
        private static final String[] KEYS = {StringDecoderFourteen.decode("", -2134106967), StringDecoderFourteen.decode("", 675393073)};
        private final class_310 client;
        private final String entityId;
        private final Supplier<JsonObject> dataSource;
        private final LongSupplier clock;

        PathSound(class_310 client, String entityId, Supplier<JsonObject> dataSource, LongSupplier clock) {
            super(class_3417.field_14572, class_3419.field_15245, class_5819.method_43047());
            this.client = client;
            this.entityId = entityId;
            this.dataSource = dataSource;
            this.clock = clock;
            field_5440 = class_1113.class_1114.field_5478;
            field_5446 = true;
            field_5441 = 0.9f;
            // Runs one update immediately, so position and volume are set from the start, and the
            // sound stops at once if the data is already inactive.
            method_16896();
        }

        boolean matchesId(JsonObject data) {
            return entityId.equals(JsonUtil.getString(data, KEYS[0]));
        }

        @Override
        public boolean method_4785() {
            return true;
        }

        @Override
        public void method_16896() {
            JsonObject data = dataSource.get();
            long now = clock.getAsLong();
            // Returns before reading the position array, which is only guaranteed valid when
            // active.
            if (client.field_1724 == null || !matchesId(data) || !PathEffects.isActive(data, now)) {
                method_24876();
                return;
            }

            JsonArray position = JsonUtil.getArray(data, KEYS[1]);
            float progress = PathEffects.getProgress(data, now);
            class_243 pos = PathEffects.getOffset(data, progress).method_1031(position.get(0).getAsDouble(), position.get(1).getAsDouble() + 0.4d, position.get(2).getAsDouble());
            field_5439 = pos.field_1352;
            field_5450 = pos.field_1351;
            field_5449 = pos.field_1350;
            // Fades out with camera distance and at both ends of the path.
            float distanceFade = (float) Math.clamp(1d - client.field_1773.method_19418().method_71156().method_1022(pos) / MAX_RANGE, 0d, 1d);
            // Volume ramps up over the first eighth of progress and down over the last twelfth.
            // Example: distance 16 and progress 0.5 give 0.72 × 0.25 = 0.18.
            field_5442 = 0.72f * distanceFade * distanceFade * Math.min(1f, Math.min(progress * 8f, (1f - progress) * 12f));
        }
    }
}

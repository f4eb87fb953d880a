/*
 * Keeps animation timing for four slots, each tied to the string under keys[0] of its JSON object,
 * so a slot restarts when that string changes. sync rebuilds every slot from an incoming array,
 * update stamps a flash on one slot, and sample turns the stored stamps into three 0-to-1 progress
 * values for drawing. All stamps come from System.nanoTime, and 0 means not started, which
 * progress reports as finished.
 */
package gr.renrenix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Iterator;

final class CooldownTracker {
    /**
     * Indexed 0 to 3; a null entry means nothing is tracked at that index.
     */
    private final Slot[] slots = new Slot[4];
    private static final String[] keys = {
        StringDecoderEleven.decode("", 1978461422), StringDecoderEleven.decode("", -275846086), StringDecoderEleven.decode("", 1044931474), StringDecoderEleven.decode("", -485195492), StringDecoderEleven.decode("", 1029357774)
    };

    void clear() {
        Arrays.fill(slots, null);
    }

    void update(int index, JsonObject object, boolean forced) {
        long nanoTime = System.nanoTime();
        Slot previous = findSlot(index, object);
        // A non-forced update within 170 ms of the last flash is dropped so the flash is not
        // restarted; otherwise the flash restarts now, readyAt and pulseStart carry over, and the
        // slot is fresh only when not forced.
        if (previous != null && progress(nanoTime, previous.getFlashStart(), 170) < 1.0F && !forced) {
            return;
        }

        // A forced update keeps the flash alive for 1.8 seconds.
        slots[index] = new Slot(
            JsonUtil.getString(object, keys[0]),
            previous == null ? 0L : previous.getReadyAt(),
            nanoTime,
            forced ? nanoTime + 1_800_000_000L : previous == null ? 0L : previous.getFlashEnd(),
            previous == null ? 0L : previous.getPulseStart(),
            !forced
        );
    }

    void sync(JsonObject object) {
        JsonObject[] objects = new JsonObject[slots.length];
        // Later entries with the same slot number replace earlier ones, and numbers outside 9 to
        // 12 are ignored.
        for (Iterator<JsonElement> iterator = JsonUtil.getArray(object, keys[1]).iterator(); iterator.hasNext();) {
            JsonElement element = iterator.next();
            JsonObject entry = element.getAsJsonObject();
            // Incoming slot numbers start at 9.
            int index = (int) JsonUtil.getLong(entry, keys[2]) - 9;
            if (index >= 0 && index < slots.length) {
                objects[index] = entry;
            }
        }

        long nanoTime = System.nanoTime();
        for (int index = 0; index < slots.length; index++) {
            JsonObject current = objects[index];
            // Slots missing from the incoming list are cleared.
            if (current == null) {
                slots[index] = null;
                continue;
            }

            Slot previous = findSlot(index, current);
            long durationMs = JsonUtil.getLong(current, keys[3]);
            // For example, 1500 ms gives now + 1.5e9 ns; zero or negative means no cooldown.
            long readyAt = durationMs > 0L ? nanoTime + durationMs * 1_000_000L : 0L;

            if (previous == null) {
                slots[index] = new Slot(JsonUtil.getString(current, keys[0]), readyAt, 0L, 0L, 0L, false);
                continue;
            }

            // A new cooldown that arrives while an earlier flash still runs, after the previous
            // cooldown has ended, cancels the flash and starts the 570 ms pulse now.
            boolean flashing = nanoTime < previous.getFlashEnd() && durationMs > 0L && previous.getReadyAt() <= nanoTime;
            // With no cooldown, the earlier of now and the previous readyAt is kept so the 380 ms
            // fade is not restarted on each sync; a previous 0 stays 0.
            if (readyAt == 0L) {
                readyAt = Math.min(nanoTime, previous.getReadyAt());
            }

            slots[index] = new Slot(
                previous.getKey(),
                readyAt,
                previous.getFlashStart(),
                flashing ? 0L : previous.getFlashEnd(),
                flashing ? nanoTime : previous.getPulseStart(),
                previous.isFresh()
            );
        }
    }

    Fade sample(int index, JsonObject object) {
        Slot slot = findSlot(index, object);
        if (slot == null) {
            // With no matching slot, every fade reads as finished and the result is inactive.
            return new Fade(1.0F, 1.0F, 1.0F, false);
        }

        long nanoTime = System.nanoTime();
        // This stays at 1 during a cooldown or when keys[4] is present and zero, and otherwise
        // ramps over 380 ms after readyAt.
        float cooldownAlpha = object.has(keys[4]) && JsonUtil.getLong(object, keys[4]) == 0L || nanoTime < slot.getReadyAt()
            ? 1.0F
            : progress(nanoTime, slot.getReadyAt(), 380);
        return new Fade(
            progress(nanoTime, slot.getFlashStart(), 170),
            progress(nanoTime, slot.getPulseStart(), 570),
            cooldownAlpha,
            slot.isFresh()
        );
    }

    private Slot findSlot(int index, JsonObject object) {
        Slot slot = slots[index];
        return slot != null && slot.getKey().equals(JsonUtil.getString(object, keys[0])) ? slot : null;
    }

    private static float progress(long now, long start, int durationMs) {
        // For example, 85 ms after start with a 170 ms duration gives 0.5, and times before start
        // clamp to 0.
        return start == 0L ? 1.0F : Math.clamp((now - start) / (durationMs * 1_000_000.0F), 0.0F, 1.0F);
    }

    /**
     * Holds flash, pulse and cooldown progress, plus whether the slot came from a non-forced
     * update.
     */
    record Fade(float shortFade, float longFade, float cooldownFade, boolean active) {
        public float getShortFade() {
            return this.shortFade;
        }

        public float getLongFade() {
            return this.longFade;
        }

        public float getCooldownFade() {
            return this.cooldownFade;
        }

        public boolean isActive() {
            return this.active;
        }
    }

    private record Slot(String key, long readyAt, long flashStart, long flashEnd, long pulseStart, boolean fresh) {
        public String getKey() {
            return this.key;
        }

        public long getReadyAt() {
            return this.readyAt;
        }

        public long getFlashStart() {
            return this.flashStart;
        }

        public long getFlashEnd() {
            return this.flashEnd;
        }

        public long getPulseStart() {
            return this.pulseStart;
        }

        public boolean isFresh() {
            return this.fresh;
        }
    }
}

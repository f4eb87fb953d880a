/*
 * Exercises CooldownTracker's two inputs through sample, which returns a slot's Fade. sync takes a
 * whole cooldown list, and update takes a single slot. An entry lands in the slot given by its
 * number minus 9, and a sample matches only when the item passed in has that slot's number.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

// With every key "", an entry's one value is its slot number (from 9), its key and its cooldown in ms.
class CooldownTrackerTest {
    private final CooldownTracker tracker = new CooldownTracker();
    /**
     * All three fades at 1 and not active: what sample returns for a slot with no entry matching
     * the item.
     */
    private static final CooldownTracker.Fade IDLE = new CooldownTracker.Fade(1.0F, 1.0F, 1.0F, false);

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void syncPlacesEntriesBySlotAndFadesInAfterTheCooldown() throws InterruptedException {
        // Entries 9 and 12 land in slots 0 and 3, which are the only slots checked for a cooldown
        // fade.
        tracker.sync(json("{\"\": [{\"\": 9}, {\"\": 12}, {\"\": 13}, {\"\": 8}]}"));
        Thread.sleep(60);
        for (int slot : new int[]{0, 3}) {
            CooldownTracker.Fade fade = tracker.sample(slot, json("{\"\": " + (slot + 9) + "}"));
            assertTrue(fade.getCooldownFade() > 0.0F && fade.getCooldownFade() < 0.9F, "slot " + slot);
            assertEquals(1.0F, fade.getShortFade());
            assertFalse(fade.isActive());
        }
        // Slot 1 has no entry, and slot 0 asked about item 10 does not match its entry 9, so both
        // report IDLE.
        assertEquals(IDLE, tracker.sample(1, json("{\"\": 10}")));
        assertEquals(IDLE, tracker.sample(0, json("{\"\": 10}")));
        // An empty list drops every earlier entry.
        tracker.sync(json("{\"\": []}"));
        assertEquals(IDLE, tracker.sample(0, json("{\"\": 9}")));
    }

    @Test
    void updateFlashesAndIgnoresRepeatsDuringTheFlashUnlessForced() throws InterruptedException {
        JsonObject item = json("{\"\": 9}");
        // A fresh unforced update starts a short flash and marks the slot active.
        tracker.update(0, item, false);
        CooldownTracker.Fade fresh = tracker.sample(0, item);
        assertTrue(fresh.getShortFade() < 0.3F);
        assertTrue(fresh.isActive());
        Thread.sleep(100);
        // A repeat 100 ms later, unforced, does not restart the flash, so the short fade keeps
        // rising past 0.4.
        tracker.update(0, item, false);
        assertTrue(tracker.sample(0, item).getShortFade() > 0.4F);
        // A forced update restarts the flash even though one is running, and leaves the slot
        // inactive.
        tracker.update(0, item, true);
        CooldownTracker.Fade forced = tracker.sample(0, item);
        assertTrue(forced.getShortFade() < 0.3F);
        assertFalse(forced.isActive());
    }

    @Test
    void aForcedFlashTurnsIntoAPulseOnTheNextCooldown() {
        // Slot 0 was forced, so the next sync starts a pulse on it with a long fade below 0.5.
        // Slot 1, updated normally, keeps a long fade of 1 and stays active.
        tracker.update(0, json("{\"\": 9}"), true);
        tracker.update(1, json("{\"\": 10}"), false);
        tracker.sync(json("{\"\": [{\"\": 9}, {\"\": 10}]}"));
        assertTrue(tracker.sample(0, json("{\"\": 9}")).getLongFade() < 0.5F);
        assertEquals(1.0F, tracker.sample(1, json("{\"\": 10}")).getLongFade());
        assertTrue(tracker.sample(1, json("{\"\": 10}")).isActive());
    }
}

/*
 * Checks that the shared AlertState singleton allows exactly the UUIDs from the last JSON list it
 * loaded. Entries that do not parse as UUIDs are skipped, and a reload or reset replaces the whole
 * set. Every test works on the same INSTANCE, so tearDown resets it after each one.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AlertStateTest {
    private static final UUID A = UUID.fromString("0b5c6f4e-1d2a-4c3b-9e8f-7a6b5c4d3e2f");
    private static final UUID B = UUID.fromString("11111111-2222-3333-4444-555555555555");
    private final AlertState state = AlertState.INSTANCE;

    @AfterEach
    void tearDown() {
        // Without this reset, a UUID loaded in one test would still be allowed in the next,
        // because the state lives in one JVM-wide instance.
        state.reset();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void loadedUuidsAreAllowed() {
        state.loadUuids(json("{\"\": [\"" + A + "\"]}"));
        assertTrue(state.isAllowed(A));
        assertFalse(state.isAllowed(B));
    }

    @Test
    void badEntriesAreSkipped() {
        // The text that is not a UUID and the number 42 are dropped without ending the load, and
        // B, which comes after them, is still added.
        state.loadUuids(json("{\"\": [\"not-a-uuid\", 42, \"" + B + "\"]}"));
        assertTrue(state.isAllowed(B));
    }

    @Test
    void reloadAndResetReplaceTheWholeSet() {
        state.loadUuids(json("{\"\": [\"" + A + "\"]}"));
        // The second load replaces A with B rather than adding B to the set.
        state.loadUuids(json("{\"\": [\"" + B + "\"]}"));
        assertFalse(state.isAllowed(A));
        assertTrue(state.isAllowed(B));
        // An object with no list empties the set rather than keeping the previous one.
        state.loadUuids(new JsonObject());
        assertFalse(state.isAllowed(B));
        state.loadUuids(json("{\"\": [\"" + A + "\"]}"));
        state.reset();
        assertFalse(state.isAllowed(A));
    }
}

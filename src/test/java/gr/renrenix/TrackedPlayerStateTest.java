/*
 * Tests TrackedPlayerState, which reports id, hotbar slot, food and absorption either from the
 * state the server sends about a watched player or from the local player. setUp builds a world
 * where the local player is a spectator whose camera entity is a second player. It gives the local
 * player slot 2, food 17 and absorption 4, so fallback values can be told apart from tracked
 * values and from defaults. Tracking is active only while all three hold: the player is a
 * spectator, the camera is on the tracked player and a state is loaded. The static state is
 * cleared after every test.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import net.minecraft.class_1041;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrackedPlayerStateTest {
    private class_310 client;
    private class_746 local;
    private class_746 watched;

    @BeforeEach
    void setUp() {
        client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));
        class_638 world = new class_638(class_1937.field_25179);
        client.field_1687 = world;
        local = new class_746(world, "local");
        watched = new class_746(world, "watched");
        world.addEntity(local);
        world.addEntity(watched);
        client.field_1724 = local;
        local.spectator = true;
        client.cameraEntity = watched;
        // Slot 2, food 17 and absorption 4 differ from the defaults 0, 20 and 0 seen when no
        // player exists.
        local.method_31548().method_61496(2);
        local.method_7344().foodLevel = 17;
        local.absorption = 4.0F;
    }

    @AfterEach
    void tearDown() {
        TrackedPlayerState.reset();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void spectatingTheTrackedPlayerShowsTheServersValues() {
        int id = watched.method_5628();
        // The applied state carries only the watched player's id, and every getter returns that
        // number. So the values come from the server's state rather than the local player, and the
        // source is the same number as text.
        TrackedPlayerState.applyState(json("{\"\": {\"\": " + id + "}}"));
        assertTrue(TrackedPlayerState.isTrackingActive());
        assertSame(watched, TrackedPlayerState.getTrackedPlayer());
        assertEquals(id, TrackedPlayerState.getTrackedPlayerId());
        assertTrue(TrackedPlayerState.isTrackedEntity(watched));
        assertFalse(TrackedPlayerState.isTrackedEntity(local));
        assertEquals(id, TrackedPlayerState.getSelectedSlot());
        assertEquals(id, TrackedPlayerState.getFoodLevel());
        assertEquals(id, TrackedPlayerState.getAbsorption());
        assertEquals(String.valueOf(id), TrackedPlayerState.getSource());
    }

    @Test
    void gettersFallBackToTheLocalPlayerWhenNotTracking() {
        // Each pass rebuilds the fixture with setUp and loads tracking for the watched player,
        // then breaks one condition: spectating off, camera back on the local player, or state
        // cleared.
        for (Runnable breakTracking : new Runnable[]{() -> local.spectator = false, () -> client.cameraEntity = local,
                TrackedPlayerState::reset}) {
            setUp();
            TrackedPlayerState.load(json("{\"\": " + watched.method_5628() + "}"));
            assertTrue(TrackedPlayerState.isTrackingActive());
            breakTracking.run();
            assertFalse(TrackedPlayerState.isTrackingActive());
            // Once tracking is inactive, every getter falls back to the local player: its id, slot
            // 2, food 17 and absorption 4.
            assertSame(local, TrackedPlayerState.getTrackedPlayer());
            assertEquals(local.method_5628(), TrackedPlayerState.getTrackedPlayerId());
            assertEquals(2, TrackedPlayerState.getSelectedSlot());
            assertEquals(17, TrackedPlayerState.getFoodLevel());
            assertEquals(4.0F, TrackedPlayerState.getAbsorption());
        }
    }

    @Test
    void withoutAPlayerTheGettersGiveDefaults() {
        // With no local player and no tracking, the getters return fixed defaults:
        // Integer.MIN_VALUE for the id, slot 0, food 20 and absorption 0. A null entity is never
        // tracked.
        client.field_1724 = null;
        assertEquals(Integer.MIN_VALUE, TrackedPlayerState.getTrackedPlayerId());
        assertFalse(TrackedPlayerState.isTrackedEntity(null));
        assertEquals(0, TrackedPlayerState.getSelectedSlot());
        assertEquals(20, TrackedPlayerState.getFoodLevel());
        assertEquals(0.0F, TrackedPlayerState.getAbsorption());
    }

    @Test
    void aStateWithoutTheTrackedEntryResets() {
        TrackedPlayerState.load(json("{\"\": " + watched.method_5628() + "}"));
        // Applying a state that lacks the tracked entry clears tracking, so the id falls back to
        // the local player's.
        TrackedPlayerState.applyState(new JsonObject());
        assertFalse(TrackedPlayerState.isTrackingActive());
        assertEquals(local.method_5628(), TrackedPlayerState.getTrackedPlayerId());
    }
}

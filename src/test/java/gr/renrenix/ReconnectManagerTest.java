/*
 * Walks ReconnectManager's state machine one tick at a time, each tick replacing the client's
 * world to tell the manager whether a world is loaded. Losing the world after connecting with a
 * server entry gives DISCONNECTED with a retry offer. Retrying opens class_412 and stays
 * RESTARTING until that screen closes without a world, which gives FAILED. Losing a world that
 * never had a server entry leaves the manager IDLE.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;

import net.minecraft.class_1041;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_638;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;

class ReconnectManagerTest {
    /**
     * Fields on this client are set by hand before each tick to stage a connection.
     */
    private final class_310 client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));

    // init() would also add StatusOverlay's HUD layer to the shared registry, so the manager is built directly.
    private static ReconnectManager newManager() throws Exception {
        Constructor<ReconnectManager> c = ReconnectManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /**
     * A new world object is made on every true tick; false leaves field_1687 null.
     */
    private void tickIn(ReconnectManager manager, boolean world) {
        client.field_1687 = world ? new class_638(class_1937.field_25179) : null;
        manager.tick(client);
    }

    @Test
    void dropFromServerOffersRetryThroughConnectScreen() throws Exception {
        ReconnectManager manager = newManager();
        // The server recorded while a world is loaded is the one later offered for retry, and its
        // name comes back as the detail.
        class_642 server = new class_642("Lobby", "play.host:25570");
        client.currentServerEntry = server;
        tickIn(manager, true);
        assertEquals(ReconnectManager.ConnectionState.CONNECTED, manager.getState());
        assertFalse(manager.isShowing());

        // The entry is cleared before the world goes, so the retry offer must come from the server
        // kept on the earlier tick.
        client.currentServerEntry = null;
        tickIn(manager, false);
        assertEquals(ReconnectManager.ConnectionState.DISCONNECTED, manager.getState());
        assertTrue(manager.isShowing() && manager.isRetryAvailable() && manager.isRetryNow());
        assertEquals("Lobby", manager.getDetail());

        // retry only schedules. The next tick consumes it, moves to RESTARTING and opens class_412
        // as field_1755, and later ticks with that screen open stay RESTARTING.
        manager.retry();
        assertTrue(manager.hasRetryScheduled());
        tickIn(manager, false);
        assertFalse(manager.hasRetryScheduled());
        assertEquals(ReconnectManager.ConnectionState.RESTARTING, manager.getState());
        assertTrue(client.field_1755 instanceof class_412);
        tickIn(manager, false);
        assertEquals(ReconnectManager.ConnectionState.RESTARTING, manager.getState());

        // Closing the screen with no world loaded counts as a failed attempt: the notice stays up
        // but no immediate retry is offered.
        client.field_1755 = null;
        tickIn(manager, false);
        assertEquals(ReconnectManager.ConnectionState.FAILED, manager.getState());
        assertTrue(manager.isShowing() && !manager.isRetryNow());

        // dismiss hides the notice, and a later tick in a world with a server entry returns to
        // CONNECTED.
        manager.dismiss();
        assertFalse(manager.isShowing());
        client.currentServerEntry = server;
        tickIn(manager, true);
        assertEquals(ReconnectManager.ConnectionState.CONNECTED, manager.getState());
    }

    @Test
    void leavingSingleplayerShowsNothing() throws Exception {
        ReconnectManager manager = newManager();
        // With no server entry, losing the world shows no notice and offers no retry.
        client.currentServerEntry = null;
        tickIn(manager, true);
        tickIn(manager, false);
        assertEquals(ReconnectManager.ConnectionState.IDLE, manager.getState());
        assertFalse(manager.isShowing() || manager.isRetryAvailable());
    }
}

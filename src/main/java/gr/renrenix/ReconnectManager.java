/*
 * Tracks whether the client is in a world and turns the end of a multiplayer session into a
 * disconnect that can be retried. tick must run every client tick. It records the current server
 * while a world exists, notices the tick the world disappears and detects a reconnect attempt that
 * closed without a world. The reconnect itself runs inside tick after retry() sets a flag, so
 * state changes happen on the client thread. StatusOverlay reads the state through the getters,
 * and one shared instance is created by init.
 */
package gr.renrenix;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;

// Follows the connection to the current server; when it drops, StatusOverlay offers to reconnect.
final class ReconnectManager {
    // For this long after the drop the banner asks for an immediate retry.
    private static final long RETRY_NOW_MS = 15000L;
    /**
     * Null until init runs, so getInstance must not be used before it.
     */
    private static ReconnectManager instance;
    private ConnectionState state = ConnectionState.IDLE;
    private class_642 server;
    private boolean inWorld;
    private boolean retryScheduled;
    private long lostAt;

    private ReconnectManager() {
    }

    static void init() {
        instance = new ReconnectManager();
        StatusOverlay.init(instance);
    }

    static ReconnectManager getInstance() {
        return instance;
    }

    void tick(class_310 client) {
        boolean world = client.field_1687 != null;
        if (world) {
            // Singleplayer worlds have no server entry, so leaving them offers nothing.
            server = client.method_1558();
            state = ConnectionState.CONNECTED;
            retryScheduled = false;
        } else if (inWorld) {
            state = server == null ? ConnectionState.IDLE : ConnectionState.DISCONNECTED;
            lostAt = System.currentTimeMillis();
        } else if (state == ConnectionState.RESTARTING && !(client.field_1755 instanceof class_412)) {
            // The connect screen closed without a world: the attempt failed or was cancelled.
            state = ConnectionState.FAILED;
        }
        inWorld = world;
        // The flag set by retry is consumed here, so at most one connect attempt starts per tick.
        if (retryScheduled) {
            // Connects from the tick rather than from inside the screen's mouse callback.
            retryScheduled = false;
            state = ConnectionState.RESTARTING;
            class_412.method_36877(client.field_1755, client, class_639.method_2950(server.field_3761), server, false, null);
        }
    }

    /**
     * IDLE and CONNECTED hide the banner, and so does dismiss.
     */
    boolean isShowing() {
        return state == ConnectionState.DISCONNECTED || state == ConnectionState.RESTARTING
                || state == ConnectionState.FAILED;
    }

    ConnectionState getState() {
        return state;
    }

    boolean hasRetryScheduled() {
        return retryScheduled;
    }

    boolean isRetryAvailable() {
        return server != null;
    }

    String getDetail() {
        return server == null ? null : server.field_3752;
    }

    boolean isRetryNow() {
        return state == ConnectionState.DISCONNECTED && System.currentTimeMillis() - lostAt < RETRY_NOW_MS;
    }

    void retry() {
        retryScheduled = true;
    }

    /**
     * Clears a pending retry as well, so a dismissed banner does not reconnect on the next tick.
     */
    void dismiss() {
        state = ConnectionState.IDLE;
        retryScheduled = false;
    }

    enum ConnectionState {
        IDLE, CONNECTED, DISCONNECTED, RESTARTING, FAILED
    }
}

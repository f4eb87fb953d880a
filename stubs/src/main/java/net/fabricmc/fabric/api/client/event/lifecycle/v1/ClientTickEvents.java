// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

/**
 * Only END_CLIENT_TICK exists here; Fabric also has START_CLIENT_TICK and world tick events.
 */
public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(callbacks -> client -> {
        for (EndTick callback : callbacks) {
            callback.onEndTick(client);
        }
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}

// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Only AFTER_INIT and afterRender exist; Fabric API also has before-init, remove, before-render
 * and tick events.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = Event.create(callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit callback : callbacks) {
            callback.afterInit(client, screen, scaledWidth, scaledHeight);
        }
    });
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    /**
     * A null or uninitialised screen gets an event here; Fabric API throws.
     */
    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> Event.create(callbacks -> (rendered, context, mouseX, mouseY, tickDelta) -> {
            for (AfterRender callback : callbacks) {
                callback.afterRender(rendered, context, mouseX, mouseY, tickDelta);
            }
        }));
    }

    // Host entry: a screen's own events start empty on every (re)init, then AFTER_INIT fires.
    public static void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        AFTER_RENDER.remove(screen);
        ScreenMouseEvents.reset(screen);
        AFTER_INIT.invoker().afterInit(client, screen, scaledWidth, scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}

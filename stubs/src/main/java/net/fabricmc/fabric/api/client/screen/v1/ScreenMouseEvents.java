// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

// Per-screen events; the click or release goes on only if every callback allows it.
public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseRelease>> ALLOW_RELEASE = new WeakHashMap<>();

    /**
     * Only allow-click and allow-release exist, with no before, after or scroll events as in
     * Fabric API, and a null or uninitialised screen gets an event here where Fabric API throws.
     */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> Event.create(callbacks -> (clicked, click) -> {
            for (AllowMouseClick callback : callbacks) {
                if (!callback.allowMouseClick(clicked, click)) {
                    return false;
                }
            }
            return true;
        }));
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return ALLOW_RELEASE.computeIfAbsent(screen, s -> Event.create(callbacks -> (released, click) -> {
            for (AllowMouseRelease callback : callbacks) {
                if (!callback.allowMouseRelease(released, click)) {
                    return false;
                }
            }
            return true;
        }));
    }

    static void reset(class_437 screen) {
        ALLOW_CLICK.remove(screen);
        ALLOW_RELEASE.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, class_11909 click);
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;
    public final File field_1697;
    public class_315 field_1690;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_239 field_1765;
    public class_329 field_1705 = new class_329();
    public class_312 field_1729 = new class_312();
    public class_761 field_1769 = new class_761();
    public class_757 field_1773;
    // Plain state the host sets.
    public class_1297 cameraEntity;
    public class_642 currentServerEntry;
    public boolean paused;
    public boolean inSingleplayer;
    public boolean windowFocused = true;
    public float tickProgress;
    // Resources come from the class path (assets/<namespace>/<path>) unless the host swaps this.
    public class_3300 resourceManager = id -> Optional.ofNullable(class_310.class.getClassLoader()
            .getResource("assets/" + id.method_12836() + "/" + id.method_12832())).map(url -> new class_3298(url::openStream));
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060(id -> resourceManager.method_14486(id));
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_9779 renderTickCounter = ignoreFreeze -> tickProgress;

    public class_310(File runDirectory, class_1041 window) {
        instance = this;
        this.field_1697 = runDirectory;
        this.window = window;
        this.framebuffer = new class_276(window.method_4480(), window.method_4507());
        this.field_1690 = new class_315(new File(runDirectory, "options.txt"));
        this.field_1773 = new class_757(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * Runs the task at once on the calling thread, where the game queues it for its own thread.
     */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * Only the old screen's removal hook runs, and null leaves no screen at all, where the game
     * opens its title screen when no world is loaded.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
        }
    }

    public class_642 method_1558() {
        return currentServerEntry;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public boolean method_1493() {
        return paused;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public boolean method_1542() {
        return inSingleplayer;
    }

    public class_1297 method_1560() {
        return cameraEntity;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public boolean method_1569() {
        return windowFocused;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }
}

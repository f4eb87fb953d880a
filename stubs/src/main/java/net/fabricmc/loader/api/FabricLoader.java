// Stand-in for the Fabric Loader type the mod calls (not Fabric Loader itself).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

// The game directory is run/ under the working directory, and its config/ folder the config directory.
public interface FabricLoader {
    static FabricLoader getInstance() {
        return Loader.INSTANCE;
    }

    // Host entry: makes a mod (id and the paths it was loaded from) known to the loader.
    static void registerMod(String id, List<Path> paths) {
        List<Path> origin = List.copyOf(paths);
        Loader.INSTANCE.mods.put(id, () -> () -> origin);
    }

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);

    final class Loader implements FabricLoader {
        private static final Loader INSTANCE = new Loader();
        private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

        private Loader() {
        }

        @Override
        public Path getConfigDir() {
            return Path.of("run", "config").toAbsolutePath();
        }

        @Override
        public Optional<ModContainer> getModContainer(String id) {
            // Only ids passed to registerMod are found, while Fabric Loader knows every loaded
            // mod.
            return Optional.ofNullable(mods.get(id));
        }
    }
}

// Stand-in for the Fabric Loader type the mod calls (not Fabric Loader itself).
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

@FunctionalInterface
public interface ModOrigin {
    List<Path> getPaths();
}

// Stand-in for the Fabric Loader type the mod calls (not Fabric Loader itself).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModOrigin;

@FunctionalInterface
public interface ModContainer {
    ModOrigin getOrigin();
}

// Stand-in for the Fabric Loader type the mod calls (not Fabric Loader itself).
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}

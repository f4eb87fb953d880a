// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

@FunctionalInterface
public interface FabricClientCommandSource {
    /**
     * Only sendFeedback exists here; Fabric's source also has sendError and getPlayer, among
     * others.
     */
    void sendFeedback(class_2561 message);
}

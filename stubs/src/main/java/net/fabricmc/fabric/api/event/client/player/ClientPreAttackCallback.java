// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_746;

@FunctionalInterface
public interface ClientPreAttackCallback {
    // true from any callback cancels the attack
    Event<ClientPreAttackCallback> EVENT = Event.create(callbacks -> (client, player, clickCount) -> {
        for (ClientPreAttackCallback callback : callbacks) {
            if (callback.onClientPlayerPreAttack(client, player, clickCount)) {
                return true;
            }
        }
        return false;
    });

    boolean onClientPlayerPreAttack(class_310 client, class_746 player, int clickCount);
}

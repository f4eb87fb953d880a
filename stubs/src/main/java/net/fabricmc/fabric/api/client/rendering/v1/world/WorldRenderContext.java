// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

public interface WorldRenderContext {
    class_11659 commandQueue();

    class_4587 matrices();

    class_11658 worldState();
}

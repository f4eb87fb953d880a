// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.List;

import net.fabricmc.fabric.api.renderer.v1.model.FabricBlockStateModel;

public interface class_1087 extends FabricBlockStateModel {
    void method_68513(class_5819 random, List<class_10889> parts);

    class_1058 method_68511();
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import net.fabricmc.fabric.api.renderer.v1.sprite.FabricErrorCollectingSpriteGetter;

public interface class_9826 extends FabricErrorCollectingSpriteGetter {
    class_1058 method_65739(class_4730 spriteId, class_10813 model);
}

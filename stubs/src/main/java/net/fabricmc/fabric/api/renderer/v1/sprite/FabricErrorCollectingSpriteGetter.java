// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.renderer.v1.sprite;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadAtlas;
import net.fabricmc.fabric.api.renderer.v1.model.SpriteFinder;

// Injected into class_9826; the sprite getter that implements it supplies the finder.
public interface FabricErrorCollectingSpriteGetter {
    SpriteFinder spriteFinder(QuadAtlas atlas);
}

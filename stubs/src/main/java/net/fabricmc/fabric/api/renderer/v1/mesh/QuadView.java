// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.renderer.v1.mesh;

public interface QuadView {
    QuadAtlas atlas();

    float u(int vertexIndex);

    float v(int vertexIndex);
}

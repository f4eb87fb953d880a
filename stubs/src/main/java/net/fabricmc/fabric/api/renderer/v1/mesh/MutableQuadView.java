// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.renderer.v1.mesh;

public interface MutableQuadView extends QuadView {
    MutableQuadView uv(int vertexIndex, float u, float v);
}

// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.renderer.v1.mesh;

public interface QuadEmitter extends MutableQuadView {
    void pushTransform(QuadTransform transform);

    void popTransform();
}

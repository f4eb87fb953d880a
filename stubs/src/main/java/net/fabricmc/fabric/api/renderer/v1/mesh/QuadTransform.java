// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.renderer.v1.mesh;

@FunctionalInterface
public interface QuadTransform {
    boolean transform(MutableQuadView quad);
}

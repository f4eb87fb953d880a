// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    // Plain state the host sets.
    public float fov = 70.0f;
    public float farPlaneDistance = 1024.0f;
    public boolean renderingPanorama;

    public class_757(class_310 client) {
        this.client = client;
    }

    public class_310 method_35772() {
        return client;
    }

    public class_4184 method_19418() {
        return camera;
    }

    public float method_32796() {
        return farPlaneDistance;
    }

    public boolean method_35765() {
        return renderingPanorama;
    }

    /**
     * Every argument is ignored and the plain fov field comes back, where the game works the value
     * out from the options and the camera's state.
     */
    private float method_3196(class_4184 camera, float tickProgress, boolean changingFov) {
        return fov;
    }

    // World position to normalized device coordinates of the current camera and window.
    public class_243 method_70778(class_243 pos) {
        class_243 rel = pos.method_1020(camera.method_71156());
        Vector3f view = camera.rotation().conjugate().transform(new Vector3f((float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350));
        class_1041 window = client.method_22683();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(method_3196(camera, 1.0f, true)),
                (float) window.method_4480() / window.method_4507(), 0.05f, farPlaneDistance);
        Vector3f ndc = projection.transformProject(view);
        return new class_243(ndc.x, ndc.y, ndc.z);
    }
}

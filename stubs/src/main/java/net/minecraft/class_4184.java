// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    // Plain state the host sets.
    public class_243 pos = class_243.field_1353;
    public float yaw;
    public float pitch;
    public class_5636 submersionType = class_5636.field_27888;

    // Yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down; the view looks along -Z of this rotation.
    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0.0f);
    }

    public class_243 method_71156() {
        return pos;
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }

    public class_5636 method_19334() {
        return submersionType;
    }

    public Vector3f method_19335() {
        return rotation().transform(new Vector3f(0.0f, 0.0f, -1.0f));
    }

    public Vector3f method_19336() {
        return rotation().transform(new Vector3f(0.0f, 1.0f, 0.0f));
    }

    public Vector3f method_35689() {
        return rotation().transform(new Vector3f(-1.0f, 0.0f, 0.0f));
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    public final class_1937 world;
    public int field_6012;
    // Plain state the host sets: position and rotation now and one tick ago, size and flags.
    public class_243 pos = class_243.field_1353;
    public class_243 lastPos = class_243.field_1353;
    public float yaw;
    public float pitch;
    public float lastYaw;
    public float lastPitch;
    public float width;
    public float height;
    public float eyeHeight;
    public boolean onGround;
    public boolean sneaking;
    public boolean sprinting;
    public boolean invisible;
    public boolean removed;

    protected class_1297(class_1937 world) {
        this.world = world;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public final class_243 method_73189() {
        return pos;
    }

    public final double method_23317() {
        return pos.field_1352;
    }

    public final double method_23318() {
        return pos.field_1351;
    }

    public final double method_23321() {
        return pos.field_1350;
    }

    public final double method_23320() {
        return pos.field_1351 + eyeHeight;
    }

    public final float method_17681() {
        return width;
    }

    public final float method_17682() {
        return height;
    }

    public final float method_5751() {
        return eyeHeight;
    }

    public final class_243 method_33571() {
        return new class_243(pos.field_1352, method_23320(), pos.field_1350);
    }

    public final class_243 method_30950(float delta) {
        return lastPos.method_1019(pos.method_1020(lastPos).method_1021(delta));
    }

    public final class_243 method_5836(float delta) {
        return method_30950(delta).method_1031(0.0, eyeHeight, 0.0);
    }

    public final class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(pos.field_1352 - half, pos.field_1351, pos.field_1350 - half,
                pos.field_1352 + half, pos.field_1351 + height, pos.field_1350 + half);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_60951(float delta) {
        return lastYaw + (yaw - lastYaw) * delta;
    }

    // Yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down.
    public final class_243 method_5828(float delta) {
        double p = Math.toRadians(lastPitch + (pitch - lastPitch) * delta);
        double y = Math.toRadians(method_60951(delta));
        return new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public void method_5872(double dx, double dy) {
        float oldPitch = pitch, oldYaw = yaw;
        pitch = Math.clamp(pitch + (float) dy * 0.15f, -90.0f, 90.0f);
        yaw += (float) dx * 0.15f;
        lastPitch += pitch - oldPitch;
        lastYaw += yaw - oldYaw;
    }

    public double method_5649(double x, double y, double z) {
        return pos.method_1028(x, y, z);
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_18276() {
        return sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    /**
     * This skips the game's team check, where teammates who may see friendly invisibles still see
     * the entity.
     */
    public boolean method_5756(class_1657 player) {
        return invisible && !player.method_7325();
    }

    public final boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed;
    }
}

// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_5321<class_1937> key;
    private final List<class_742> players = new ArrayList<>();

    public class_638(class_5321<class_1937> key) {
        this.key = key;
    }

    public void addEntity(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
        if (entity instanceof class_742 player) {
            players.add(player);
        }
    }

    public List<class_742> method_18456() {
        return players;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    // Particles are the renderer's, which is not rebuilt.
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
    }

    /**
     * useDistance is ignored and the sound plays at once, where the game delays distant ones.
     */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, category, volume, pitch, x, y, z));
    }
}

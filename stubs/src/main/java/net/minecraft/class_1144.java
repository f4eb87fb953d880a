// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1113> playing = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        playing.add(sound);
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    // Host side, once per tick: moving sounds update themselves and finished ones stop.
    public void tick() {
        for (class_1113 sound : List.copyOf(playing)) {
            if (sound instanceof class_1117 tickable) {
                tickable.method_16896();
            }
            if (sound instanceof class_1101 moving && moving.method_4793()) {
                playing.remove(sound);
            }
        }
    }
}

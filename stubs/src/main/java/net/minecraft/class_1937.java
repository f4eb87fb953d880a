// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60656("dimension"), class_2960.method_60656("overworld"));
    public final class_5819 field_9229 = class_5819.method_43047();
    protected final Map<Integer, class_1297> entities = new HashMap<>();
    // Plain state the host sets: game time and the lowest block height (the world holds no blocks).
    public long time;
    public int bottomY = -64;

    public class_5819 method_8409() {
        return field_9229;
    }

    public long method_75260() {
        return time;
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    // No blocks: every ray reaches its end and every column is empty down to the bottom.
    public class_3965 method_17742(class_3959 context) {
        return new class_3965(context.end, true);
    }

    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        return bottomY;
    }
}

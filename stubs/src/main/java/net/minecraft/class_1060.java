// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final class_3300 resources;

    public class_1060(class_3300 resources) {
        this.resources = resources;
    }

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    // An id not registered yet is loaded from the resources; a missing image gives an empty 1x1 one.
    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, this::load);
    }

    private class_1044 load(class_2960 id) {
        try (InputStream stream = resources.open(id)) {
            return new class_1043(id::toString, class_1011.method_4309(stream));
        } catch (IOException e) {
            return new class_1043(id::toString, new class_1011(1, 1, false));
        }
    }
}

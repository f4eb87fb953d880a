// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR);
    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    // A stack starts with its item's own model.
    public class_1799(class_1935 item) {
        this.item = item.asItem();
        if (this.item != class_1802.AIR) {
            components.put(class_9334.field_54199, this.item.id);
        }
    }

    public boolean method_7960() {
        return item == class_1802.AIR;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }
}

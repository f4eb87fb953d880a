// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    public static class_304 registerKeyBinding(class_304 binding) {
        for (class_304 registered : BINDINGS) {
            if (registered.method_1431().equals(binding.method_1431())) {
                throw new IllegalArgumentException("Key binding " + binding.method_1431() + " is already registered");
            }
        }
        BINDINGS.add(binding);
        // The running client's options list every binding, the mod's among them.
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.field_1690.field_1839 = Stream.concat(Arrays.stream(client.field_1690.field_1839), Stream.of(binding)).toArray(class_304[]::new);
        }
        return binding;
    }

    // Host entry: the bindings registered so far, in order.
    public static List<class_304> keyBindings() {
        return List.copyOf(BINDINGS);
    }
}

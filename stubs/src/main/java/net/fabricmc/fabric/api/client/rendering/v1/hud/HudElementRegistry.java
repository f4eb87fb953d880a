// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

// HUD layers in drawing order. The host (standing for Minecraft) adds the vanilla layers first, e.g.
// addLast(VanillaHudElements.HOTBAR, element), so that replaceElement/attachElementBefore find them.
public interface HudElementRegistry {
    static void addFirst(class_2960 id, HudElement element) {
        Layers.insert(0, id, element);
    }

    static void addLast(class_2960 id, HudElement element) {
        Layers.insert(Layers.LIST.size(), id, element);
    }

    static void attachElementBefore(class_2960 beforeThis, class_2960 id, HudElement element) {
        Layers.insert(Layers.indexOf(beforeThis), id, element);
    }

    static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        int index = Layers.indexOf(id);
        Layers.LIST.set(index, Map.entry(id, replacer.apply(Layers.LIST.get(index).getValue())));
    }

    // Host entry: draws every layer in order.
    static void render(class_332 context, class_9779 tickCounter) {
        for (Map.Entry<class_2960, HudElement> layer : List.copyOf(Layers.LIST)) {
            layer.getValue().render(context, tickCounter);
        }
    }

    // Host entry: the layer ids in drawing order.
    static List<class_2960> layerIds() {
        return Layers.LIST.stream().map(Map.Entry::getKey).toList();
    }

    final class Layers {
        private static final List<Map.Entry<class_2960, HudElement>> LIST = new ArrayList<>();

        private static int indexOf(class_2960 id) {
            for (int i = 0; i < LIST.size(); i++) {
                if (LIST.get(i).getKey().equals(id)) {
                    return i;
                }
            }
            throw new IllegalArgumentException("No HUD layer " + id);
        }

        private static void insert(int index, class_2960 id, HudElement element) {
            for (Map.Entry<class_2960, HudElement> layer : LIST) {
                if (layer.getKey().equals(id)) {
                    throw new IllegalArgumentException("HUD layer " + id + " already exists");
                }
            }
            LIST.add(index, Map.entry(id, element));
        }
    }
}

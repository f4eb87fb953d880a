// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, List<class_304>> BY_KEY = new HashMap<>();
    private final String id;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String id, int keyCode, class_11900 category) {
        this(id, class_3675.class_307.field_1668.method_1447(keyCode), category);
    }

    public class_304(String id, class_3675.class_306 key, class_11900 category) {
        this.id = id;
        this.defaultKey = key;
        this.boundKey = key;
        ALL.add(this);
        BY_KEY.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    // Host side: a key went down or up; the bindings bound to it (as of the last method_1426) see it.
    public static void onKeyPressed(int keyCode) {
        for (class_304 binding : BY_KEY.getOrDefault(class_3675.class_307.field_1668.method_1447(keyCode), List.of())) {
            binding.pressed = true;
            binding.timesPressed++;
        }
    }

    public static void onKeyReleased(int keyCode) {
        BY_KEY.getOrDefault(class_3675.class_307.field_1668.method_1447(keyCode), List.of()).forEach(b -> b.pressed = false);
    }

    public static void method_1426() {
        BY_KEY.clear();
        for (class_304 binding : ALL) {
            BY_KEY.computeIfAbsent(binding.boundKey, k -> new ArrayList<>()).add(binding);
        }
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1415() {
        return boundKey.equals(class_3675.field_16237);
    }

    /**
     * Compares the key code only; the game also matches an unknown key code by its scan code, a
     * case this stub cannot express.
     */
    public boolean method_1417(class_11908 input) {
        return boundKey.type() == class_3675.class_307.field_1668 && boundKey.code() == input.comp_4795();
    }

    public boolean method_1433(class_11909 click) {
        return boundKey.type() == class_3675.class_307.MOUSE && boundKey.code() == click.method_74245();
    }

    public void method_1422(class_3675.class_306 key) {
        boundKey = key;
    }

    public String method_1428() {
        return boundKey.method_1441();
    }

    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    public String method_1431() {
        return id;
    }

    /**
     * Always a text built from the translation key; the game shows a printable keyboard key by its
     * layout's own name instead.
     */
    public class_2561 method_16007() {
        return class_2561.method_43471(boundKey.method_1441());
    }

    // A key binding category; nothing reads back its id.
    public static final class class_11900 {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }
}

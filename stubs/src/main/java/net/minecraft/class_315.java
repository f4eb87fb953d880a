// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class class_315 {
    public final class_304 field_1894;
    public final class_304 field_1913;
    public final class_304 field_1881;
    public final class_304 field_1849;
    public final class_304 field_1822;
    public final class_304 field_1831;
    public final class_304 field_1869;
    public final class_304 field_1904;
    public final class_304[] field_1852 = new class_304[9];
    // Not final: key binding registration adds the mod's bindings to it, as in the game.
    public class_304[] field_1839;
    public boolean field_1842;
    public class_5498 perspective = class_5498.FIRST_PERSON;
    private final class_7172<Integer> guiScale = new class_7172<>(0);
    private final File file;

    /**
     * Nothing is read from the file here, while the game loads its options when it builds them.
     */
    public class_315(File file) {
        this.file = file;
        class_304.class_11900 movement = class_304.class_11900.method_74698(class_2960.method_60656("movement"));
        class_304.class_11900 gameplay = class_304.class_11900.method_74698(class_2960.method_60656("gameplay"));
        class_304.class_11900 inventory = class_304.class_11900.method_74698(class_2960.method_60656("inventory"));
        field_1894 = new class_304("key.forward", 87, movement);
        field_1913 = new class_304("key.left", 65, movement);
        field_1881 = new class_304("key.back", 83, movement);
        field_1849 = new class_304("key.right", 68, movement);
        field_1904 = new class_304("key.use", class_3675.class_307.MOUSE.method_1447(1), gameplay);
        field_1822 = new class_304("key.inventory", 69, inventory);
        field_1831 = new class_304("key.swapOffhand", 70, inventory);
        field_1869 = new class_304("key.drop", 81, inventory);
        List<class_304> all = new ArrayList<>(List.of(field_1894, field_1913, field_1881, field_1849, field_1904, field_1822, field_1831, field_1869));
        for (int i = 0; i < 9; i++) {
            field_1852[i] = new class_304("key.hotbar." + (i + 1), 49 + i, inventory);
            all.add(field_1852[i]);
        }
        field_1839 = all.toArray(new class_304[0]);
    }

    public void method_1640() {
        List<String> lines = new ArrayList<>();
        lines.add("guiScale:" + guiScale.method_41753());
        for (class_304 key : field_1839) {
            lines.add("key_" + key.method_1431() + ":" + key.method_1428());
        }
        // Only the gui scale and key lines are written, and a failed write throws, where the game
        // logs it.
        try {
            Files.createDirectories(file.toPath().toAbsolutePath().getParent());
            Files.write(file.toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public class_7172<Integer> method_41808() {
        return guiScale;
    }
}

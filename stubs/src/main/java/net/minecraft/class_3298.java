// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final class_7367<InputStream> supplier;

    public class_3298(class_7367<InputStream> supplier) {
        this.supplier = supplier;
    }

    public InputStream method_14482() throws IOException {
        return supplier.get();
    }
}

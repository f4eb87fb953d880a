// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public interface class_3300 {
    Optional<class_3298> method_14486(class_2960 id);

    default InputStream open(class_2960 id) throws IOException {
        return method_14486(id).orElseThrow(() -> new FileNotFoundException(id.toString())).method_14482();
    }
}

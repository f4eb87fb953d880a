/*
 * Checks that EncryptedPackProvider turns its static packCache, a map from joined
 * namespace-and-path keys to bytes, into one resource pack profile. The pack must serve and list
 * those bytes by identifier. offer puts a test map into the private field, runs method_14453 to
 * collect every profile offered, and then sets the field back to null. An empty cache offers no
 * profile.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_7367;

import org.junit.jupiter.api.Test;

class EncryptedPackProviderTest {
    private static final byte[] A = {1, 2, 3};
    private static final byte[] B = {4};

    // The pack key is namespace + path joined by the (hidden, here empty) separators.
    private static final Map<String, byte[]> ENTRIES = Map.of("mytextures/a.png", A, "mytextures/b.png", B,
            "mytextures/Bad.png", B, "myother/c.png", A);

    private static List<class_3288> offer(Map<String, byte[]> cache) throws Exception {
        Field f = EncryptedPackProvider.class.getDeclaredField("packCache");
        f.setAccessible(true);
        List<class_3288> offered = new ArrayList<>();
        try {
            // The finally block restores null even if the provider throws, so no later test sees
            // this map.
            f.set(null, cache);
            new EncryptedPackProvider().method_14453(offered::add);
        } finally {
            f.set(null, null);
        }
        return offered;
    }

    private static byte[] read(class_7367<InputStream> supplier) throws Exception {
        // The whole stream is read and then closed by try-with-resources.
        try (InputStream in = supplier.get()) {
            return in.readAllBytes();
        }
    }

    @Test
    void offersOneRequiredFixedPackOverItsEntries() throws Exception {
        List<class_3288> offered = offer(ENTRIES);
        assertEquals(1, offered.size());
        class_3288 profile = offered.getFirst();
        // The one profile must be both required and fixed in position.
        assertTrue(profile.position.required() && profile.position.fixedPosition());
        try (class_3262 pack = profile.createResourcePack()) {
            assertArrayEquals(A, read(pack.method_14405(class_3264.field_14188, class_2960.method_60655("my", "textures/a.png"))));
            // A path with no entry gives null, not an empty supplier.
            assertNull(pack.method_14405(class_3264.field_14188, class_2960.method_60655("my", "textures/x.png")));
        }
        assertTrue(offer(Map.of()).isEmpty());
    }

    @Test
    void listsValidResourcesUnderPath() throws Exception {
        // A TreeMap sorts the ids, so the assertion does not depend on the order of listing.
        Map<String, byte[]> found = new TreeMap<>();
        try (class_3262 pack = offer(ENTRIES).getFirst().createResourcePack()) {
            // Only a.png and b.png come back. Bad.png is not a valid resource path, and
            // myother/c.png is in another namespace.
            pack.method_14408(class_3264.field_14188, "my", "textures", (id, supplier) -> {
                try {
                    found.put(id.toString(), read(supplier));
                } catch (Exception e) {
                    // The callback cannot throw checked exceptions, so a read failure is wrapped.
                    throw new RuntimeException(e);
                }
            });
        }
        assertEquals(List.of("my:textures/a.png", "my:textures/b.png"), List.copyOf(found.keySet()));
        assertArrayEquals(B, found.get("my:textures/b.png"));
    }
}

/*
 * Reads an encrypted archive bundled as a class resource, decrypts it with a GCM cipher keyed by a
 * digest of fixed strings, and unpacks the zip into an in-memory map from file name to bytes.
 * method_14453 hands the consumer a class_3288 whose factory wraps that map in MapResourcePack,
 * which answers lookups, listings and namespace queries from it. getEntries loads the map once and
 * caches it, an empty one included, so every pack built later reads the same immutable map. When
 * loading fails the map is empty and method_14453 offers nothing.
 */
package gr.renrenix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3281;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_7367;
import net.minecraft.class_7677;
import net.minecraft.class_7699;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

import org.slf4j.LoggerFactory;

public final class EncryptedPackProvider implements class_3285 {
    /**
     * Entries are read by fixed index throughout the class, so their order must be kept.
     */
    private static final String[] STRINGS = {
            PackTextDecoder.decode("", 1257371389),
            PackTextDecoder.decode("", -696472967),
            PackTextDecoder.decode("", -1278292559),
            PackTextDecoder.decode("", 1910346375),
            PackTextDecoder.decode("", -417209655),
            PackTextDecoder.decode("", 2091530459),
            PackTextDecoder.decode("", 169333264),
            PackTextDecoder.decode("", -181738137),
            PackTextDecoder.decode("", -769443440),
            PackTextDecoder.decode("", -1652802889),
            PackTextDecoder.decode("", 641377909),
            PackTextDecoder.decode("", 42135105),
            PackTextDecoder.decode("", 1766499112),
            PackTextDecoder.decode("", -194419859),
            PackTextDecoder.decode("", -81538318),
    };
    public static final String PACK_ID = STRINGS[0];

    /**
     * One shared instance: MapResourcePack.method_56926 returns this same object, so the provider
     * and every pack it builds report the same source.
     */
    private static final class_9224 PACK_SOURCE = new class_9224(
        PACK_ID,
        class_2561.method_43470(STRINGS[14]),
        class_5352.field_25348,
        Optional.empty()
    );

    /**
     * volatile lets the unsynchronized read in getEntries see a fully built map published by
     * another thread.
     */
    private static volatile Map<String, byte[]> packCache;

    @Override
    public void method_14453(Consumer<class_3288> consumer) {
        Map<String, byte[]> entries = getEntries();
        // Empty means the load failed or the archive held only directories; in both cases no
        // class_3288 reaches the consumer.
        if (entries.isEmpty()) {
            return;
        }
        // Both factory methods ignore their arguments and wrap the same cached map; each call
        // creates a new record but copies no data.
        class_3288.class_7680 factory = new class_3288.class_7680() {
            @Override
            public class_3262 method_52424(class_9224 packInfo) {
                return new MapResourcePack(entries);
            }

            @Override
            public class_3262 method_52425(class_9224 packInfo, class_3288.class_7679 packMetadata) {
                return new MapResourcePack(entries);
            }
        };
        class_3288.class_7679 metadata = new class_3288.class_7679(
            class_2561.method_43470(STRINGS[1]),
            class_3281.field_14224,
            class_7699.method_45397(),
            List.of()
        );
        consumer.accept(
            new class_3288(
                PACK_SOURCE,
                factory,
                metadata,
                new class_9225(
                    true,
                    class_3288.class_3289.field_14280,
                    true
                )
            )
        );
    }

    /**
     * Double-checked locking: the fast path reads the volatile field once into a local, and the
     * slow path re-checks under the class lock so concurrent first callers run loadEntries once.
     * loadEntries never returns null, so a failed load is cached as an empty map and not retried.
     */
    private static Map<String, byte[]> getEntries() {
        Map<String, byte[]> cached = packCache;
        if (cached != null) {
            return cached;
        }
        synchronized (EncryptedPackProvider.class) {
            if (packCache == null) {
                packCache = loadEntries();
            }

            return packCache;
        }
    }

    /**
     * Joins STRINGS[3] to STRINGS[6] with STRINGS[2] as delimiter, encodes the result as UTF-8 and
     * hashes it with digest STRINGS[7]. The result is the same on every call, and its length must
     * be a key size that cipher STRINGS[10] accepts.
     */
    private static byte[] deriveKey() throws Exception {
        String seed = String.join(STRINGS[2], STRINGS[3], STRINGS[4], STRINGS[5], STRINGS[6]);
        return MessageDigest.getInstance(STRINGS[7]).digest(seed.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A missing resource throws inside the try and lands in the same handler as any decrypt or
     * unzip error: the exception is logged with message STRINGS[13] and an empty map is returned.
     */
    private static Map<String, byte[]> loadEntries() {
        try (InputStream input = EncryptedPackProvider.class.getResourceAsStream(STRINGS[8])) {
            if (input == null) {
                throw new IllegalStateException(STRINGS[9]);
            } else {
                byte[] encrypted = input.readAllBytes();
                // Mode 2 passed to init is Cipher.DECRYPT_MODE; the tag length is 128 bits.
                Cipher cipher = Cipher.getInstance(STRINGS[10]);
                // The first 12 bytes hold the GCM nonce.
                cipher.init(
                    2,
                    new SecretKeySpec(deriveKey(), STRINGS[11]),
                    new GCMParameterSpec(128, encrypted, 0, 12)
                );
                // Decrypts from byte 12 to the end, so the ciphertext carries the GCM tag after
                // the nonce. A wrong key or altered bytes fail tag verification here; a resource
                // shorter than 12 bytes already fails when GCMParameterSpec is built.
                byte[] decrypted = cipher.doFinal(encrypted, 12, encrypted.length - 12);
                Map<String, byte[]> files = new HashMap<>();
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(decrypted))) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        if (!entry.isDirectory()) {
                            // Backslashes become forward slashes so names match keys built with
                            // '/'; readAllBytes reads only the current entry, and a repeated name
                            // keeps the last entry's bytes.
                            files.put(entry.getName().replace('\\', '/'), zip.readAllBytes());
                        }
                    }
                }

                // Clears the decrypted archive buffer once every entry has been copied out into
                // its own array.
                Arrays.fill(decrypted, (byte)0);
                // Map.copyOf gives an unmodifiable map that all packs share.
                return Map.copyOf(files);
            }
        }
        catch (Exception e) {
            LoggerFactory.getLogger(STRINGS[12]).error(STRINGS[13], e);
            return Map.of();
        }
    }

    /**
     * Every lookup answers only for class_3264.field_14188; for any other type it returns null,
     * nothing or an empty set.
     */
    private record MapResourcePack(Map<String, byte[]> entries) implements class_3262 {
        /**
         * A separate table from the outer STRINGS, decoded by TextDecoder; indexes 0 to 2 are used
         * by the listing and namespace methods.
         */
        private static final String[] STRINGS = {
                TextDecoder.decode("", -44912600),
                TextDecoder.decode("", 245838809),
                TextDecoder.decode("", 1986560228),
        };

        @Override
        public class_7367<InputStream> method_14410(String... path) {
            return null;
        }

        @Override
        public class_7367<InputStream> method_14405(class_3264 type, class_2960 id) {
            if (type != class_3264.field_14188) {
                return null;
            } else {
                // The key is built from the id's method_12836 and method_12832 values; the
                // returned supplier opens a new stream on every call, all over the same shared
                // array.
                byte[] data = entries.get("" + id.method_12836() + "" + id.method_12832());
                return data == null ? null : () -> resourceStream(data);
            }
        }

        @Override
        public void method_14408(
            class_3264 type,
            String namespace,
            String path,
            class_3262.class_7664 output
        ) {
            if (type != class_3264.field_14188) {
                return;
            }
            String prefix = "" + namespace + "";
            // STRINGS[1] is appended when path already ends with STRINGS[0], otherwise STRINGS[0];
            // every entry is then scanned linearly, and keys starting with match are reported with
            // the prefix cut off.
            String match = prefix + path + (path.endsWith(STRINGS[0]) ? STRINGS[1] : STRINGS[0]);
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                if (entry.getKey().startsWith(match)) {
                    class_2960 id = class_2960.method_43902(namespace, entry.getKey().substring(prefix.length()));
                    byte[] value = entry.getValue();
                    // Entries for which method_43902 yields null are skipped.
                    if (id != null) {
                        output.accept(id, () -> bytesStream(value));
                    }
                }
            }
        }

        @Override
        public Set<String> method_14406(class_3264 type) {
            if (type != class_3264.field_14188) {
                return Set.of();
            }
            Set<String> ns = new HashSet<>();
            for (String key : entries.keySet()) {
                // With limit 3, a key of more pieces keeps the rest joined in the third piece;
                // keys with fewer than three pieces are skipped, and the first piece must equal
                // STRINGS[2].
                String[] parts = key.split(STRINGS[0], 3);
                if (parts.length == 3 && parts[0].equals(STRINGS[2])) {
                    ns.add(parts[1]);
                }
            }
            // A new mutable set on each call, empty when no key qualifies.
            return ns;
        }

        @Override
        public <T> T method_14407(class_7677<T> section) {
            return null;
        }

        @Override
        public class_9224 method_56926() {
            return EncryptedPackProvider.PACK_SOURCE;
        }

        /**
         * Nothing to release: the data lives in the shared in-memory map used by other instances.
         */
        @Override
        public void close() {
        }

        /**
         * Wraps the shared array without copying it, so each caller gets its own read position.
         */
        private static InputStream bytesStream(byte[] data) throws IOException {
            return new ByteArrayInputStream(data);
        }

        private static InputStream resourceStream(byte[] data) throws IOException {
            return new ByteArrayInputStream(data);
        }
    }
}

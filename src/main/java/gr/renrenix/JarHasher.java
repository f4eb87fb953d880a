package gr.renrenix;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

// Computes a digest of this mod's jar entries on a background thread, then mixes that digest
// into the MAC computed over message data with the built-in key.
final class JarHasher {
    // Cached digest; holds zeros if computing it failed.
    private static volatile byte[] cachedHash;
    // Encoded string constants, decoded at class load.
    private static final String[] strings = {StringDecoder.decode("", 1897503931),
            StringDecoder.decode("", -1951604521),
            StringDecoder.decode("", -90954768),
            StringDecoder.decode("", -413073880),
            StringDecoder.decode("", -49689473),
            StringDecoder.decode("", -1994444406)};

    private JarHasher() {
    }

    // Decodes the base64 key, falling back to raw UTF-8.
    private static byte[] decodeKey() {
        String b64 = strings[0];
        try {
            return Base64.getDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return b64.getBytes(StandardCharsets.UTF_8);
        }
    }

    // Kicks off the jar-hash computation on a daemon thread so the first message's MAC isn't
    // blocked on it.
    static void startHashThread() {
        Thread t = new Thread(JarHasher::getJarHash, strings[1]);
        t.setDaemon(true);
        t.start();
    }

    // The MAC over the given data followed by this jar's digest, keyed with the built-in key;
    // all zeros on failure.
    static byte[] computeHmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance(strings[2]);
            mac.init(new SecretKeySpec(decodeKey(), strings[2]));
            mac.update(data);
            mac.update(getJarHash());
            return mac.doFinal();
        } catch (Exception e) {
            return new byte[32];
        }
    }

    // The digest of this mod's jar, computed once and cached; if the mod is not a regular jar
    // file or hashing fails, zeros are cached instead.
    private static byte[] getJarHash() {
        byte[] local = cachedHash;
        if (local != null) {
            return local;
        }
        synchronized (JarHasher.class) {
            if (cachedHash != null) {
                return cachedHash;
            }
            byte[] result = new byte[32];
            try {
                ModContainer container = FabricLoader.getInstance()
                        .getModContainer(strings[3])
                        .orElseThrow();
                Path path = container.getOrigin().getPaths().getFirst();
                if (Files.isRegularFile(path)) {
                    result = hashJarFiles(path);
                }
            } catch (Exception ignored) {
            }
            cachedHash = result;
            return result;
        }
    }

    // Reads every matching file entry in the jar sorted by name, feeding name + 0 byte + 4-byte
    // length + bytes for each into a digest.
    private static byte[] hashJarFiles(Path path) throws Exception {
        try (ZipFile zipFile = new ZipFile(path.toFile())) {
            List<String> sorted = new ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && entry.getName().endsWith(strings[4])) {
                    sorted.add(entry.getName());
                }
            }
            Collections.sort(sorted);
            MessageDigest digest = MessageDigest.getInstance(strings[5]);
            for (String name : sorted) {
                byte[] fileBytes;
                try (InputStream fis = zipFile.getInputStream(zipFile.getEntry(name))) {
                    fileBytes = fis.readAllBytes();
                }
                digest.update(name.getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
                digest.update(ByteBuffer.allocate(4).putInt(fileBytes.length).array());
                digest.update(fileBytes);
            }
            return digest.digest();
        }
    }
}

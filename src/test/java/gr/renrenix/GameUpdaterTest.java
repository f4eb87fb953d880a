/*
 * Calls GameUpdater's private installWithRetry with source, backup and target paths in a temporary
 * directory, plus a log writer. The first test covers a plain swap, a target that is also the
 * backup, and a missing source. The second blocks the target with a directory that another thread
 * deletes after 200 ms, so the install must keep retrying until it can write.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameUpdaterTest {
    @TempDir
    Path dir;
    private final StringWriter log = new StringWriter();

    private boolean install(Path source, Path backup, Path target) throws Exception {
        Method m = GameUpdater.class.getDeclaredMethod("installWithRetry", Path.class, Path.class, Path.class, PrintWriter.class);
        m.setAccessible(true);
        return (boolean) m.invoke(null, source, backup, target, new PrintWriter(log, true));
    }

    @Test
    void installReplacesTargetAndRemovesSourceAndBackup() throws Exception {
        Path source = Files.writeString(dir.resolve("new.jar"), "v2");
        Path backup = Files.writeString(dir.resolve("old-1.jar"), "v0");
        Path target = Files.writeString(dir.resolve("mod.jar"), "v1");
        assertTrue(install(source, backup, target));
        assertEquals("v2", Files.readString(target));
        assertFalse(Files.exists(source));
        assertFalse(Files.exists(backup));
        // A successful install leaves no mod.jar.part file behind and writes nothing to the log.
        assertFalse(Files.exists(dir.resolve("mod.jar.part")));
        assertEquals("", log.toString());

        Path again = Files.writeString(dir.resolve("newer.jar"), "v3");
        // Passing the target as its own backup still installs the new content.
        assertTrue(install(again, target, target));
        assertEquals("v3", Files.readString(target));
        // A missing source returns false and leaves the installed v3 in place.
        assertFalse(install(dir.resolve("missing.jar"), backup, target));
        assertEquals("v3", Files.readString(target));
    }

    @Test
    void installRetriesWhileTargetIsBlocked() throws Exception {
        Path source = Files.writeString(dir.resolve("new.jar"), "v2");
        // While a directory sits at the target path the replace fails, until the thread deletes
        // it.
        Path target = Files.createDirectory(dir.resolve("mod.jar"));
        Thread unblock = new Thread(() -> {
            try {
                Thread.sleep(200L);
                Files.delete(target);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        unblock.start();
        assertTrue(install(source, target, target));
        // join waits for the deleting thread to finish before the file checks run.
        unblock.join();
        assertEquals("v2", Files.readString(target));
        assertFalse(Files.exists(source));
        // At least one failed attempt was logged with the word retrying.
        assertTrue(log.toString().contains("retrying"));
    }
}

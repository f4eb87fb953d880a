/*
 * Tests ModController's saved configuration, world activation, render pass shutdown and client
 * command tree, reaching its private fields and methods through reflection. Every field these
 * tests touch is static. So restore() puts configPath, mode, enabled, currentWorld and active back
 * to their starting values after each test, so that one test's world or failed save cannot leak
 * into the next. Config files go in a JUnit temporary directory. Save failures are forced by
 * placing the config path beneath a regular file, where no directory can be created.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1041;
import net.minecraft.class_1937;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7157;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// init() stops in RecoloredBlockModel's static init, so its private steps are reached by reflection.
class ModControllerTest {
    @TempDir
    Path dir;
    /**
     * A client per test instance; each test installs its own world on field_1687.
     */
    private final class_310 client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));

    @AfterEach
    void restore() throws Exception {
        set("configPath", null);
        set("mode", Options.Quality.LOW);
        set("enabled", true);
        set("currentWorld", null);
        set("active", false);
    }

    /**
     * Writes a private static field; null stands for the instance because the field is static.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = ModController.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Looks up a private static method by its exact parameter types, so the types must match the
     * declaration or the lookup fails.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = ModController.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /**
     * Calls the private updateWorld with the client and its boolean flag; with false the
     * controller is left inactive, as the activation test shows.
     */
    private static void updateWorld(class_310 mc, boolean ambient) throws Exception {
        call("updateWorld", new Class<?>[]{class_310.class, boolean.class}, mc, ambient);
    }

    @Test
    void loadConfigReadsModeAndKeepsItOnBadValue() throws Exception {
        Path config = dir.resolve("config.properties");
        set("configPath", config);
        // With no file yet, loadConfig keeps the starting mode LOW.
        call("loadConfig", new Class<?>[0]);
        assertEquals(Options.Quality.LOW, ModController.getMode());
        // Mode values ignore case, so High reads as HIGH and enabled stays true. An unknown value
        // such as medium keeps the previous mode instead of resetting it.
        Files.writeString(config, "=High\n");
        call("loadConfig", new Class<?>[0]);
        assertEquals(Options.Quality.HIGH, ModController.getMode());
        assertTrue(ModController.isEnabled());
        Files.writeString(config, "=medium\n");
        call("loadConfig", new Class<?>[0]);
        assertEquals(Options.Quality.HIGH, ModController.getMode());
    }

    @Test
    void settersSaveAndKeepOldValueWhenSaveFails() throws Exception {
        // The sub directory does not exist yet, so a successful save has to create it.
        Path config = dir.resolve("sub/config.properties");
        set("configPath", config);
        // Each setter returns true once the value is saved; the file then holds the lower-case
        // mode name or the enabled flag.
        assertTrue(ModController.setMode(Options.Quality.ULTRA));
        assertEquals(Options.Quality.ULTRA, ModController.getMode());
        assertTrue(Files.readString(config).contains("ultra"));
        assertTrue(ModController.setEnabled(false));
        assertFalse(ModController.isEnabled());
        assertTrue(Files.readString(config).contains("false"));

        // With the config path under a regular file, saving fails. Setting the mode already in
        // force still returns true, but a real change returns false and keeps the old ULTRA mode
        // and disabled flag.
        Path blocker = Files.writeString(dir.resolve("file"), "");
        set("configPath", blocker.resolve("config.properties"));
        assertTrue(ModController.setMode(Options.Quality.ULTRA));
        assertFalse(ModController.setMode(Options.Quality.OFF));
        assertFalse(ModController.setEnabled(true));
        assertEquals(Options.Quality.ULTRA, ModController.getMode());
        assertFalse(ModController.isEnabled());
    }

    @Test
    void activeOnlyInMultiplayerOverworldWhileEnabled() throws Exception {
        set("configPath", dir.resolve("config.properties"));
        // The first activation in this world, while enabled and not in single player, reloads
        // field_1769 once.
        class_638 overworld = new class_638(class_1937.field_25179);
        client.field_1687 = overworld;
        updateWorld(client, true);
        assertTrue(ModController.isActive() && ModController.isInCurrentWorld(client) && ModController.shouldApply(client));
        assertEquals(1, client.field_1769.reloads);

        // OFF stops shouldApply only. Over the four changes that follow, field_1769 reloads twice
        // more, for three in all.
        ModController.setMode(Options.Quality.OFF);
        assertFalse(ModController.shouldApply(client));
        ModController.setMode(Options.Quality.HIGH);
        ModController.setEnabled(false);
        assertFalse(ModController.isActive());
        ModController.setEnabled(true);
        assertTrue(ModController.isActive());
        assertEquals(3, client.field_1769.reloads);

        // A new world object is not the current world until updateWorld sees it, and updating with
        // the flag false leaves the controller inactive.
        client.field_1687 = new class_638(class_1937.field_25179);
        assertFalse(ModController.isInCurrentWorld(client) || ModController.shouldApply(client));
        updateWorld(client, false);
        assertFalse(ModController.isActive());
        // A world in another dimension, or the original world once inSingleplayer is set, does not
        // activate.
        client.field_1687 = new class_638(new class_5321<>(class_2960.method_60656("dimension"), class_2960.method_60656("the_nether")));
        updateWorld(client, true);
        assertFalse(ModController.isActive());
        client.field_1687 = overworld;
        client.inSingleplayer = true;
        updateWorld(client, true);
        assertFalse(ModController.isActive());
    }

    @Test
    void passTurnsItselfOffWhenItsPipelinesDoNotCompileUntilTheWorldChanges() throws Exception {
        set("configPath", dir.resolve("config.properties"));
        client.field_1687 = new class_638(class_1937.field_25179);
        updateWorld(client, true);
        // The main target gets a 1280x720 color attachment and a view of it for depth, so render
        // has targets to draw into.
        class_276 main = client.method_1522();
        main.colorAttachment = RenderSystem.getDevice().createTexture("", 0, TextureFormat.RGBA8, 1280, 720, 1, 1);
        main.depthAttachmentView = RenderSystem.getDevice().createTextureView(main.colorAttachment);
        assertTrue(ModController.shouldApply(client));
        // Its shaders are named by hidden strings, so no shader file is found for them.
        ModController.render(client.field_1773, 70.0F);
        assertFalse(ModController.shouldApply(client));
        client.field_1687 = new class_638(class_1937.field_25179);
        updateWorld(client, true);
        assertTrue(ModController.shouldApply(client));
    }

    @Test
    void commandTreeShowsStatusAndSetsModeAndEnabled() throws Exception {
        set("configPath", dir.resolve("config.properties"));
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // registerCommands takes the dispatcher and a class_7157, passed here as null.
        call("registerCommands", new Class<?>[]{CommandDispatcher.class, class_7157.class}, dispatcher, null);
        List<String> feedback = new ArrayList<>();
        // The source records the text of each feedback message, so replies can be checked in
        // order.
        FabricClientCommandSource source = text -> feedback.add(text.getString());
        // Every literal is the hidden "", so the words are reached through empty words.
        assertEquals(1, dispatcher.execute("", source));
        // Each command returns 1: the status reply reports low, setting standard replies standard,
        // and the third command turns enabled off.
        assertEquals(1, dispatcher.execute("  standard", source));
        assertEquals(Options.Quality.STANDARD, ModController.getMode());
        assertEquals(1, dispatcher.execute("  false", source));
        assertFalse(ModController.isEnabled());
        assertEquals(List.of("low", "standard"), feedback.subList(0, 2));

        set("configPath", Files.writeString(dir.resolve("file"), "").resolve("x"));
        // With saving broken, both setters throw CommandSyntaxException instead of succeeding. The
        // mode stays STANDARD, and no feedback is added beyond the three earlier messages.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("  ultra", source));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("  true", source));
        assertEquals(Options.Quality.STANDARD, ModController.getMode());
        assertEquals(3, feedback.size());
    }
}

/*
 * Drives a client mod through one scripted session and prints each step. main reads
 * fabric.mod.json from the classpath, registers the mod's root, builds the named client entrypoint
 * by reflection and calls it first, so the events, payload types, key bindings and commands it
 * registers exist before anything fires them. Each later step reads a registry the mod filled and
 * pushes a fixed input through it. One try block covers the whole run, so any Throwable ends in
 * the crash printout, report() and exit status 1; a normal run prints the same report and returns.
 */
package gr.renrenix.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.io.File;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1065;
import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

// Plays the host's part on the stand-in: boots the client, starts the mod the way its fabric.mod.json says, then
// delivers what a game would (pack scan and model plugins, started event, a join, ticks, a payload on each type the mod
// registered, a key press, each root command it registered, one HUD and one world frame) and prints what the mod
// registered and did. A throw from the mod crashes it, as it would the game.
public final class HostExample {
    /**
     * Shared count of vertex positions from every consumer countingConsumer builds; it is static
     * so the anonymous consumers can bump it, and it is read once, after the world frame.
     */
    private static int vertices;

    public static void main(String[] args) throws Exception {
        class_310 client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));
        // Fills the HUD registry with the nine vanilla ids, each drawing nothing, before the mod
        // runs; report() lists these ids together with any layers the mod adds.
        for (class_2960 id : List.of(VanillaHudElements.CROSSHAIR, VanillaHudElements.HOTBAR, VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.HELD_ITEM_TOOLTIP, VanillaHudElements.CHAT)) {
            HudElementRegistry.addLast(id, (context, tickCounter) -> { });
        }
        System.out.println("host: stand-in client booted, " + client.field_1690.field_1839.length + " vanilla key bindings");

        // The first fabric.mod.json the class loader finds decides which mod runs; if none is
        // found, metaUrl is null and main throws here, before the crash handler is in place.
        URL metaUrl = HostExample.class.getClassLoader().getResource("fabric.mod.json");
        JsonObject meta = JsonParser.parseReader(new InputStreamReader(metaUrl.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        String modId = meta.get("id").getAsString();
        // Only the first entry in the client array is started, and it must be a plain class-name
        // string.
        String entrypoint = meta.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        // The mod root is the jar itself when the metadata sits in a jar, otherwise the directory
        // holding it: file:/out/classes/fabric.mod.json resolves to file:/out/classes/.
        URL modRoot = metaUrl.getProtocol().equals("jar") ? ((JarURLConnection) metaUrl.openConnection()).getJarFileURL() : new URL(metaUrl, ".");
        FabricLoader.registerMod(modId, List.of(Path.of(modRoot.toURI())));
        System.out.println("host: " + metaUrl + " names mod '" + modId + "', client entrypoint " + entrypoint);

        try {
            // A missing class, a constructor that throws or a class that is not a
            // ClientModInitializer all fail here, inside the try, and so count as a crash.
            ClientModInitializer mod = (ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance();
            System.out.println("host: calling " + entrypoint + ".onInitializeClient()");
            mod.onInitializeClient();
            // While it starts, the game builds its resource pack manager (with its own client packs) and loads the block
            // models; the mod's pack mixin is not applied on the stand-in, its model plugin is.
            class_3283 packs = new class_3283(new class_1065() {
                public void method_14453(Consumer<class_3288> adder) { }
            });
            System.out.println("host: resource pack manager offers " + packs.scanPacks().size() + " packs");
            ModelLoadingPlugin.initializePlugins();
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);

            // World, player and camera entity are set before JOIN fires, so join and tick handlers
            // find them non-null.
            client.field_1687 = new class_638(class_1937.field_25179);
            client.field_1724 = new class_746(client.field_1687, "Player");
            client.cameraEntity = client.field_1724;
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), null, client);
            for (int tick = 0; tick < 5; tick++) {
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            }
            // Every server-to-client type the mod registered gets the same body, the UTF-8 bytes
            // of "{}".
            for (class_8710.class_9155<? super class_9129, ?> type : PayloadTypeRegistry.playS2C().types()) {
                deliver(type, "{}".getBytes(StandardCharsets.UTF_8));
            }
            // The tick right after the press lets a handler that checks key state during
            // END_CLIENT_TICK see it.
            class_304.onKeyPressed(85);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
            // Each root command runs by its bare name with no arguments; a syntax error, such as a
            // missing argument, is printed as chat would show it, while any other throw reaches
            // the crash handler.
            for (CommandNode<FabricClientCommandSource> command : dispatcher.getRoot().getChildren()) {
                try {
                    dispatcher.execute(command.getName(), message -> System.out.println("host: command feedback: " + message.getString()));
                } catch (CommandSyntaxException e) {
                    System.out.println("host: chat error for /" + command.getName() + ": " + e.getMessage());
                }
            }

            // The HUD frame is 640 by 360 and the tick counter lambda returns 0 on every call; the
            // printed count comes from the elements the context collected.
            class_332 hud = new class_332(640, 360);
            HudElementRegistry.render(hud, ignoreFreeze -> 0.0F);
            System.out.println("host: HUD frame drew " + hud.field_59826.elements.size() + " elements");
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
                private final class_4587 matrices = new class_4587();
                private final class_11658 state = new class_11658();

                // Every layer request gets a fresh counting consumer, so all geometry queued in
                // this frame adds to the one static vertices counter.
                public class_11659 commandQueue() { return layer -> countingConsumer(); }
                public class_4587 matrices() { return matrices; }
                public class_11658 worldState() { return state; }
            });
            System.out.println("host: world frame emitted " + vertices + " vertices");
        } catch (Throwable crash) {
            System.out.println("host: the mod crashed the client");
            // Walks the cause chain outermost first and prints frames only for the innermost
            // cause: a RuntimeException wrapping an IOException prints two lines, then the
            // IOException's stack.
            for (Throwable cause = crash; cause != null; cause = cause.getCause()) {
                System.out.println((cause == crash ? "  " : "  caused by: ") + cause);
                if (cause.getCause() == null) {
                    for (StackTraceElement frame : cause.getStackTrace()) {
                        System.out.println("      at " + frame);
                    }
                }
            }
            // The report still runs after a crash, so registrations made before the throw are
            // shown; exit status 1 marks the crash.
            report();
            System.exit(1);
        }
        report();
    }

    // A payload as it arrives on a registered type: the body through the type's codec, then to the mod's receiver.
    private static void deliver(class_8710.class_9155<? super class_9129, ?> type, byte[] body) {
        // The type's own codec decodes the body into a payload, ClientPlayNetworking.deliver hands
        // it on, and its result is printed; any throw from the codec or the receiver reaches
        // main's crash handler.
        System.out.println("host: payload on " + type.id().id() + " handled: " + ClientPlayNetworking.deliver(type.codec().decode(new class_9129(body))));
    }

    /**
     * Reads the three registries the mod fills, so it reflects everything registered up to the
     * moment it is called.
     */
    private static void report() {
        System.out.println("host: the mod registered " + KeyBindingHelper.keyBindings().size() + " key bindings, HUD layers "
                + HudElementRegistry.layerIds() + ", and sent " + ClientPlayNetworking.SENT.size() + " payloads");
    }

    /**
     * Only the position call counts; each other call returns the same consumer so chained vertex
     * calls keep going. BoxZoneRenderer and ChargeEffect start every vertex with that call, so
     * each quad they emit adds 8.
     */
    private static class_4588 countingConsumer() {
        return new class_4588() {
            public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) { vertices++; return this; }
            public class_4588 method_39415(int argb) { return this; }
            public class_4588 method_22913(float u, float v) { return this; }
            public class_4588 method_22922(int overlay) { return this; }
            public class_4588 method_60803(int light) { return this; }
            public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { return this; }
        };
    }
}

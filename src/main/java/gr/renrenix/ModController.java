/*
 * Ties the client side together. init resolves the config path, loads the saved settings, and
 * registers tick, disconnect, stop and command callbacks. Each end of client tick decides which
 * world qualifies: serverActive is true, method_1542 is false, and the world exists with
 * method_27983 equal to class_1937.field_25179. When that world changes, setWorld resets the
 * renderer and recomputes active. mode and enabled are saved before they change in memory, and
 * rendering and particles run only while the client's world is the tracked one.
 */
package gr.renrenix;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_757;

import org.slf4j.LoggerFactory;

/** Owns world state, runtime config, commands, and render gating. */
public final class ModController {
	private static final String[] strings = {
			StringDecoder.decode("", 1318008261),
			StringDecoder.decode("", -1957867170),
			StringDecoder.decode("", -1033947561),
			StringDecoder.decode("", 970723896),
			StringDecoder.decode("", -414848444),
			StringDecoder.decode("", -1379583722),
			StringDecoder.decode("", -1781608005),
			StringDecoder.decode("", -1782427123),
			StringDecoder.decode("", -1419256093),
			StringDecoder.decode("", -1629992082),
			StringDecoder.decode("", -2057054329),
			StringDecoder.decode("", 968525432),
			StringDecoder.decode("", -1614845880),
			StringDecoder.decode("", 945121954),
			StringDecoder.decode("", 6201368),
	};

	/**
	 * Shared by every path: reset on a world change and a mode change, used by shouldApply and
	 * render, and closed when the client stops.
	 */
	private static final AmbientOcclusion renderer = new AmbientOcclusion();
	private static final SimpleCommandExceptionType failureException =
			new SimpleCommandExceptionType(class_2561.method_43470(strings[14]));
	/**
	 * Set only in init; loadConfig and saveConfig depend on init having run first.
	 */
	private static Path configPath;
	private static Options.Quality mode = Options.Quality.LOW;
	private static boolean enabled = true;
	private static class_638 currentWorld;
	/**
	 * Written only by refreshActive, as enabled and a tracked world both present.
	 */
	private static volatile boolean active;

	private ModController() {
	}

	static class_2960 makeIdentifier(String path) {
		return class_2960.method_60655(strings[0], path);
	}

	/**
	 * configPath must be resolved before loadConfig, and settings load before any callback is
	 * registered, so the first tick and the first command see the saved mode.
	 */
	public static void init(BooleanSupplier serverActive) {
		configPath = class_310.method_1551().field_1697.toPath().resolve(strings[1]);
		loadConfig();
		RecoloredBlockModel.register();
		ClientTickEvents.END_CLIENT_TICK.register(mc -> onClientTick(serverActive, mc));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> onDisconnect(client));
		ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> onClientStopping(mc));
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> registerCommands(dispatcher, access));
	}

	/**
	 * Any failed condition passes null, which untracks the world just as a disconnect does.
	 */
	private static void updateWorld(class_310 mc, boolean serverActive) {
		class_638 world = mc.field_1687;
		setWorld(mc, serverActive && !mc.method_1542() && world != null
				&& world.method_27983() == class_1937.field_25179 ? world : null);
	}

	/**
	 * The identity check makes repeated ticks in the same world a no-op, so the renderer resets
	 * only on a real change.
	 */
	private static void setWorld(class_310 mc, class_638 newWorld) {
		if (currentWorld == newWorld) {
			return;
		}
		currentWorld = newWorld;
		renderer.reset();
		refreshActive(mc);
	}

	/**
	 * mc.field_1769.method_3279 is called only when active flips and a world is loaded, not on
	 * every world swap.
	 */
	private static void refreshActive(class_310 mc) {
		boolean wasActive = active;
		active = enabled && currentWorld != null;
		if (wasActive != active && mc.field_1687 != null) {
			mc.field_1769.method_3279();
		}
	}

	static boolean isActive() {
		return active;
	}

	public static Options.Quality getMode() {
		return mode;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns true with no write when the mode is unchanged; a false return becomes
	 * failureException in the command handler.
	 */
	public static boolean setMode(Options.Quality newMode) {
		if (mode == newMode) {
			return true; // already there
		}
		if (!saveConfig(newMode, enabled)) {
			return false; // keep old mode on disk and in memory
		}
		mode = newMode;
		renderer.reset();
		return true;
	}

	/**
	 * On success, refreshActive applies the new value at once rather than waiting for the next
	 * tick.
	 */
	public static boolean setEnabled(boolean value) {
		if (enabled == value) {
			return true; // already there
		}
		if (!saveConfig(mode, value)) {
			return false; // keep old value on disk and in memory
		}
		enabled = value;
		refreshActive(class_310.method_1551());
		return true;
	}

	public static boolean shouldApply(class_310 mc) {
		return isInCurrentWorld(mc) && renderer.isEnabled(mode);
	}

	public static boolean isInCurrentWorld(class_310 mc) {
		return currentWorld != null && mc.field_1687 == currentWorld;
	}

	public static void render(class_757 gameRenderer, float frameTicks) {
		if (isInCurrentWorld(gameRenderer.method_35772())) {
			renderer.render(gameRenderer, mode, frameTicks);
		}
	}

	/**
	 * A missing file keeps the defaults, enabled true and LOW. On an exception, fields already
	 * assigned stay assigned: if the enabled line is read but mode parsing throws, enabled changes
	 * and mode stays LOW.
	 */
	private static void loadConfig() {
		if (!Files.isRegularFile(configPath)) {
			return;
		}

		Properties props = new Properties();
		try (BufferedReader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
			props.load(reader);
			enabled = !strings[2].equalsIgnoreCase(props.getProperty(strings[3], strings[4]));
			mode = Options.Quality.parse(props.getProperty(strings[5], strings[6]));
		} catch (IOException | IllegalArgumentException e) {
			LoggerFactory.getLogger(strings[7]).warn(strings[8], e);
		}
	}

	/**
	 * Overwrites the whole file with both values, so changing one setting also rewrites the other
	 * from its current value.
	 */
	private static boolean saveConfig(Options.Quality saveMode, boolean saveEnabled) {
		try {
			Files.createDirectories(configPath.getParent());
			Files.writeString(configPath,
					"" + saveMode.name().toLowerCase(Locale.ROOT)
							+ "" + saveEnabled + "\n",
					StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			LoggerFactory.getLogger(strings[7]).warn(strings[9], e);
			return false;
		}
	}

	/**
	 * The bare root literal reports status. Under strings[5] there is one literal per Quality,
	 * named in lower case, and strings[3] takes a boolean argument. strings[3] and strings[5] are
	 * also the config property keys.
	 */
	private static void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher,
			class_7157 access) {
		LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommandManager.literal(strings[10])
				.executes(context -> executeStatus(context));

		LiteralArgumentBuilder<FabricClientCommandSource> modeCmd = ClientCommandManager.literal(strings[5]);
		for (Options.Quality quality : Options.Quality.values()) {
			modeCmd.then(ClientCommandManager.literal(quality.name().toLowerCase(Locale.ROOT))
					.executes(context -> executeSetMode(quality, context)));
		}
		root.then(modeCmd);
		root.then(ClientCommandManager.literal(strings[3])
				.then(ClientCommandManager.argument(strings[11], BoolArgumentType.bool())
						.executes(context -> executeEnable(context))));

		dispatcher.register(root);
	}

	private static int executeEnable(CommandContext<FabricClientCommandSource> context)
			throws CommandSyntaxException {
		boolean value = BoolArgumentType.getBool(context, strings[11]);
		if (!setEnabled(value)) {
			throw failureException.create();
		}
		context.getSource()
				.sendFeedback(class_2561.method_43470(""
						+ (value ? strings[12] : strings[13])));
		// 1 is the success count Brigadier returns for the command.
		return 1;
	}

	private static int executeSetMode(Options.Quality quality, CommandContext<FabricClientCommandSource> context)
			throws CommandSyntaxException {
		if (!setMode(quality)) {
			throw failureException.create();
		}
		context.getSource().sendFeedback(
				class_2561.method_43470("" + quality.name().toLowerCase(Locale.ROOT)));
		return 1;
	}

	private static int executeStatus(CommandContext<FabricClientCommandSource> context)
			throws CommandSyntaxException {
		context.getSource().sendFeedback(
				class_2561.method_43470("" + mode.name().toLowerCase(Locale.ROOT)
						+ "" + (enabled ? strings[12] : strings[13])));
		return 1;
	}

	private static void onClientStopping(class_310 mc) {
		renderer.close();
	}

	private static void onDisconnect(class_310 mc) {
		// Queuing with mc.execute keeps currentWorld and renderer changes on the same thread as
		// the tick handler.
		mc.execute(() -> clearWorld(mc)); // ran on render thread
	}

	private static void clearWorld(class_310 mc) {
		setWorld(mc, null);
	}

	private static void onClientTick(BooleanSupplier serverActive, class_310 client) {
		// ran on render thread
		updateWorld(client, serverActive.getAsBoolean());
		if (!isInCurrentWorld(client)) {
			return;
		}

		AmbientParticles.spawnAmbientParticles(client, mode, ModClient.animationsDisabled());
	}
}

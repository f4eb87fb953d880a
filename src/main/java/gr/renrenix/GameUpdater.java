/*
 * A standalone program that replaces a file once another process has exited, then optionally
 * starts a command. main reads six arguments (process id, source, backup, target, relaunch flag
 * and working directory) and reads the command from standard input. It logs to a file beside the
 * source, waits for the process, calls installWithRetry, and starts the command if asked, whether
 * or not the install succeeded.
 */
package gr.renrenix;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.List;

public final class GameUpdater {
	private static final String[] strings = { StringDecoderFifteen.decode("", -2137026308),
		StringDecoderFifteen.decode("", 177984571), StringDecoderFifteen.decode("", 1526991097), StringDecoderFifteen.decode("", 1496081564)
	};

	private GameUpdater() {
	}

	public static void main(final String[] args) throws Exception {
		// The six arguments are required in this order; with fewer, main throws before anything is
		// logged.
		final long pid = Long.parseLong(args[0]);
		final Path source = Path.of(args[1]);
		final Path backup = Path.of(args[2]);
		final Path target = Path.of(args[3]);
		final boolean relaunch = args[4].equals(GameUpdater.strings[0]);
		final Path workDir = Path.of(args[5]);
		final String input = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
		// Standard input is read to its end, so the caller must close it; blank input means there
		// is nothing to relaunch.
		final List<String> command = input.isBlank() ? List.of() : List.of(input.split(GameUpdater.strings[1]));
		final Path logPath = source.resolveSibling(GameUpdater.strings[2]);
		try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(logPath, StandardCharsets.UTF_8,
			StandardOpenOption.CREATE, StandardOpenOption.APPEND), true)) {
			writer.println(LocalDateTime.now() + " waiting for game " + pid + " (relaunch " + relaunch + ")");
			// If no process has that id, main goes straight to installing.
			ProcessHandle.of(pid).ifPresent(GameUpdater::waitForExit);
			final boolean installed = installWithRetry(source, backup, target, writer);
			writer.println(LocalDateTime.now() + (installed ? " installed " + target.getFileName() : GameUpdater.strings[3]));
			if (relaunch && !command.isEmpty()) {
				// Output is discarded and the new process is not waited on, so this program can
				// exit while it runs.
				new ProcessBuilder(command).directory(workDir.toFile())
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
				writer.println(LocalDateTime.now() + " game started again");
			}
		}
	}

	/**
	 * Copies to a .part file beside the target, then moves it over the target atomically, so the
	 * target is never half-written. It makes up to 120 tries 500 ms apart, about 60 s in all, and
	 * logs on attempts 0, 20 and so on up to 100; a missing source fails at once.
	 */
	private static boolean installWithRetry(final Path source, final Path backup, final Path target, final PrintWriter writer)
		throws InterruptedException {
		if (!Files.isRegularFile(source)) return false;
		final Path partFile = target.resolveSibling(target.getFileName() + ".part");
		for (int attempt = 0; attempt < 120; attempt++) {
			try {
				Files.copy(source, partFile, StandardCopyOption.REPLACE_EXISTING);
				Files.move(partFile, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				// The backup is removed only once the new file is in place, and not when it is the
				// target itself.
				if (!backup.equals(target)) Files.deleteIfExists(backup);
				Files.deleteIfExists(source);
				return true;
			} catch (final IOException e) {
				if (attempt % 20 == 0) writer.println(LocalDateTime.now() + " retrying: " + e);
				Thread.sleep(500L);
			}
		}
		try {
			// Removes any partial copy after giving up; a failure to delete it is ignored.
			Files.deleteIfExists(partFile);
		} catch (final IOException ignored) {
		}
		return false;
	}

	private static void waitForExit(final ProcessHandle handle) {
		handle.onExit().join();
	}
}

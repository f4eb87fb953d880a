/*
 * Holds one shared alert, reached through INSTANCE, which JSON messages fill and time-based
 * getters read. loadFade sets the phase, text, start level and duration and stamps startTime.
 * getLevel and getLabel then work out the current level from the time elapsed since that stamp,
 * and isActive and isActiveFor stop reporting after 1200 ms. loadEffect separately starts a pulse
 * or a flash, and each fades over its own duration. allowedUuids is the only volatile field and is
 * swapped as a whole; the other fields are plain and unsynchronized.
 */
package gr.renrenix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/** Mutable alert state; the UUID set is replaced wholesale on reload. */
public final class AlertState {
	/**
	 * Index use below: 0 and 1 seed and clear sourceId, text and phase; 2 to 9 and 14 are message
	 * keys; 10 to 13 are effect names; 15 to 17 are phases; 18 is the warning text; 19 is the
	 * seconds format.
	 */
	private static final String[] strings = {
			TextDecoder.decode("", -1480308159),
			TextDecoder.decode("", 810461992),
			TextDecoder.decode("", 1867486003),
			TextDecoder.decode("", -2005111066),
			TextDecoder.decode("", -1444915307),
			TextDecoder.decode("", -1852454101),
			TextDecoder.decode("", -365372120),
			TextDecoder.decode("", 1464291716),
			TextDecoder.decode("", 1731097493),
			TextDecoder.decode("", 277642850),
			TextDecoder.decode("", 660004042),
			TextDecoder.decode("", -827192833),
			TextDecoder.decode("", 316496446),
			TextDecoder.decode("", -191183183),
			TextDecoder.decode("", -1092161311),
			TextDecoder.decode("", -1096436094),
			TextDecoder.decode("", -1488697939),
			TextDecoder.decode("", 2067495565),
			TextDecoder.decode("", 937232191),
			TextDecoder.decode("", -378273056),
	};

	public static final AlertState INSTANCE = new AlertState();

	private String sourceId = strings[0];
	private String phase = strings[1];
	private String text = strings[0];
	private boolean pulsing;
	private float fadeStart;
	private long durationMillis = 1000;
	private long startTime;

	private long pulseStart;
	private long pulseDuration = 650;
	private int color = 0xFF8FB6;

	private long flashStart;
	private float rotation;

	/**
	 * Starts empty, so isAllowed is false for every UUID until loadUuids runs; a reader gets
	 * either the old set or the new one, never a partly built one.
	 */
	private volatile Set<UUID> allowedUuids = Set.of();

	private AlertState() {
	}

	/** Immutable view - readable at any time, replaced wholesale on reload. */
	public boolean isAllowed(UUID uuid) {
		return allowedUuids.contains(uuid);
	}

	/**
	 * A missing key gives an empty set, which revokes every earlier UUID; entries that
	 * UUID.fromString rejects are skipped one by one rather than failing the whole load.
	 */
	void loadUuids(JsonObject message) {
		Set<UUID> loaded = new HashSet<>();
		if (message.has(strings[2])) {
			for (JsonElement entry : message.getAsJsonArray(strings[2])) {
				try {
					loaded.add(UUID.fromString(entry.getAsString()));
				} catch (IllegalArgumentException ignored) {
				}
			}
		}
		allowedUuids = Set.copyOf(loaded); // immutable view - always consistent
	}

	/**
	 * Only these fields are cleared; pulsing, fadeStart, durationMillis, startTime, color and
	 * rotation keep their values, and zeroed flashStart and pulseStart make both effect alphas
	 * return 0.
	 */
	void reset() {
		allowedUuids = Set.of();
		phase = strings[1];
		sourceId = text = strings[0];
		flashStart = 0;
		pulseStart = 0;
	}

	/**
	 * If the phase read equals strings[1], only sourceId and text are cleared and startTime is not
	 * restamped, so the alert stays inactive.
	 */
	void loadFade(JsonObject message) {
		phase = JsonUtil.getString(message, strings[3]);
		if (phase.equals(strings[1])) {
			sourceId = text = strings[0];
			return;
		}

		sourceId = JsonUtil.getString(message, strings[4]);
		text = JsonUtil.getString(message, strings[5]);
		pulsing = JsonUtil.getBoolean(message, strings[6]);
		fadeStart = message.has(strings[7]) ? message.get(strings[7]).getAsFloat() : 0f;
		// The clamp keeps the divisor in getLevel above zero; a duration of 0 or -5 becomes 1 ms.
		durationMillis = Math.max(1, JsonUtil.getLong(message, strings[8]));
		startTime = System.currentTimeMillis();
	}

	/**
	 * An unknown effect name changes nothing; a new pulse overwrites any pulse still running, and
	 * a flash without the strings[14] key uses 180 degrees.
	 */
	void loadEffect(JsonObject message) {
		long now = System.currentTimeMillis();
		String effect = JsonUtil.getString(message, strings[9]);
		if (effect.equals(strings[10])) {
			startPulse(now, 0x9FE8FF, 900);
		} else if (effect.equals(strings[11])) {
			startPulse(now, 0xA9B4C4, 700);
		} else if (effect.equals(strings[12])) {
			startPulse(now, 0xC6D0DE, 380);
		} else if (effect.equals(strings[13])) {
			rotation = message.has(strings[14]) ? message.get(strings[14]).getAsFloat() : 180f;
			flashStart = now;
		}
	}

	private void startPulse(long now, int color, long duration) {
		pulseStart = now;
		this.color = color;
		pulseDuration = duration;
	}

	/**
	 * The 1200 ms window is fixed and counted from startTime whatever durationMillis is.
	 */
	boolean isActiveFor(long now, String source) {
		return !phase.equals(strings[1]) && sourceId.equals(source) && now - startTime < 1200;
	}

	boolean isActive(long now) {
		return !phase.equals(strings[1]) && now - startTime < 1200;
	}

	boolean isPulsing() {
		return pulsing;
	}

	String getText() {
		return text;
	}

	/**
	 * Example: fadeStart 0.25, duration 2000 ms, 500 ms elapsed gives progress 0.25; phase
	 * strings[15] yields 0.5 (capped at 1), phase strings[16] yields 0.0 (floored at 0), and any
	 * other phase yields 0.25.
	 */
	float getLevel(long now) {
		float progress = (float) (now - startTime) / durationMillis;
		if (phase.equals(strings[15])) {
			return Math.min(1f, fadeStart + progress);
		}
		if (phase.equals(strings[16])) {
			return Math.max(0f, fadeStart - progress);
		}
		return fadeStart;
	}

	/**
	 * For strings[16] the level times the duration is time left: level 0.5 with 2000 ms formats
	 * 1000 ms. For strings[15] the level becomes a percentage: 0.5 gives 50.
	 */
	String getLabel(long now) {
		float level = getLevel(now);
		if (phase.equals(strings[16])) {
			return text + "" + formatSeconds(level * durationMillis);
		}
		if (phase.equals(strings[15])) {
			return text + "" + Math.round(level * 100) + "";
		}
		if (phase.equals(strings[17])) {
			return text;
		}
		return text;
	}

	boolean isWarning(long now) {
		return isActive(now) && phase.equals(strings[16]) && text.equals(strings[18]);
	}

	/**
	 * The alpha eases out quadratically: halfway through it is 0.25, and before pulseStart or
	 * after the duration it is 0.
	 */
	float getPulseAlpha(long now) {
		float progress = (float) (now - pulseStart) / pulseDuration;
		if (progress < 0f || progress >= 1f) {
			return 0f;
		}
		return (1f - progress) * (1f - progress);
	}

	int getColor() {
		return color;
	}

	/**
	 * A flashStart of 0 means no flash. Alpha stays at 1 for the first 1200 ms, then falls
	 * linearly: at 1500 ms progress is 1/6 short of 1, so the alpha is 0.5, and at 1800 ms it is
	 * 0.
	 */
	float getFlashAlpha(long now) {
		float progress = (now - flashStart) / 1800f;
		if (flashStart == 0 || progress >= 1f) {
			return 0f;
		}
		return Math.min(1f, (1f - progress) * 3f);
	}

	float getRotation() {
		return rotation;
	}

	/**
	 * Locale.ROOT forces a point as the separator, so the replace always finds it regardless of
	 * the default locale.
	 */
	private static String formatSeconds(float millis) {
		return String.format(Locale.ROOT, strings[19], millis / 1000f)
				.replace('.', ','); // decimal comma
	}
}

/*
 * Draws a status panel in the top-right corner from one JSON sample per call. renderStatus reads
 * fields by key, keeps timing state per status in instance fields across calls, and paints a card
 * that slides in and holds an icon, a badge, a countdown, a wrapped message, a progress track and
 * a payout line. reset clears those timers. wrapText is a static helper that breaks the message
 * into at most three lines of limited width. Its result is cached through lastText, so it reruns
 * only when the message changes.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix3x2fStack;

final class StatusRow {
	private String currentStatus = STRINGS[0];
	/**
	 * Time the current status began; the 520 ms slide-in is measured from it.
	 */
	private long statusSince;
	/**
	 * Zero means unset; otherwise it is the start time for the success icon pop and the sparks.
	 */
	private long flashStart;
	/**
	 * Time of the last rise in value above the 0.001 tolerance; zero means no gain flash.
	 */
	private long lastGainTime;
	private double lastValue;
	/**
	 * Cache key for wrappedLines, so wrapText runs only when the message text changes.
	 */
	private String lastText;
	private List<String> wrappedLines = List.of();

	/**
	 * lastValue and the wrap cache are left alone; only the status and the timers start over.
	 */
	void reset() {
		currentStatus = STRINGS[0];
		lastGainTime = 0;
		flashStart = 0;
		statusSince = 0;
	}

	/**
	 * millisSinceSample is subtracted from the sampled remaining time so the countdown keeps
	 * moving between samples; width is the screen width used to right-align the panel.
	 */
	void renderStatus(HudBarRenderer barRenderer, JsonObject root, long millisSinceSample, int width) {
		String status = JsonUtil.getString(root, STRINGS[1]);
		long now = System.currentTimeMillis();

		// Nothing is drawn, and the status is cleared, so the next non-empty status counts as a
		// change and replays the intro.
		if (status.isEmpty()) {
			currentStatus = STRINGS[0];
			return;
		}
		// A new status restarts every timer, and lastValue is zeroed, so a first value of 5 gives
		// 5 > 0.001 and flashes at once.
		if (!status.equals(currentStatus)) {
			currentStatus = status;
			statusSince = now;
			flashStart = 0;
			lastValue = 0;
		}

		String state = JsonUtil.getString(root, STRINGS[2]);
		double value = root.has(STRINGS[3]) ? root.get(STRINGS[3]).getAsDouble() : 0;
		if (value > lastValue + 0.001) {
			lastGainTime = now;
		}
		lastValue = value;
		// Latched once per status: only the first sample whose state differs from STRINGS[4] sets
		// it.
		if (!state.equals(STRINGS[4]) && flashStart == 0) {
			flashStart = now;
		}

		// Clamped at zero, e.g. 10000 ms left and a sample 12000 ms old gives 0 rather than a
		// negative time.
		long remainingMillis = Math.max(0, JsonUtil.getLong(root, STRINGS[5]) - millisSinceSample);
		// Eased from 0 to 1 over 520 ms; it drives both the slide offset and the fade.
		float intro = AnimationUtils.easeOutCubic(AnimationUtils.progress(statusSince, now, 0, 520));

		HudPainter textRenderer = barRenderer.textRenderer;

		int barWidth = 214;

		int x = width - barWidth - 12;
		int y = 12;

		boolean success = state.equals(STRINGS[6]);
		boolean failed = state.equals(STRINGS[7]);

		String message = success ? STRINGS[8] : failed ? STRINGS[9] : JsonUtil.getString(root, STRINGS[10]);
		if (!message.equals(lastText)) {
			lastText = message;
			// 168 px (214 - 46) is also the track width, so the text and the bar line up.
			wrappedLines = wrapText(textRenderer, message, barWidth - 46);
		}

		// Each line after the first adds 13 px, e.g. three lines give 26 and a panel 88 px high.
		int textExtra = (wrappedLines.size() - 1) * LINE_HEIGHT;
		int panelHeight = 62 + textExtra;

		Matrix3x2fStack matrix = barRenderer.context.method_51448();
		matrix.pushMatrix();
		// Starts 40 px to the right when intro is 0 and reaches its place when intro is 1.
		matrix.translate(40f * (1f - intro), 0);
		// The alpha and the matrix push are undone at the end of the method; any early return
		// added below would need to restore both.
		float savedAlpha = textRenderer.getAlpha();
		textRenderer.setAlpha(savedAlpha * intro);

		int accent = success ? 0xFF8EDB9B : failed ? 0xFFB3A3AA : 0xFFFF6F9C;
		barRenderer.drawSegmentFull(Branding.BRAND, x, y, barWidth, panelHeight);

		// Fades from 1 to 0 over 400 ms after a gain, e.g. 200 ms later it gives 0.5.
		float flash = lastGainTime == 0 ? 0 : 1f - AnimationUtils.clamp01((now - lastGainTime) / 400f);
		barRenderer.drawGlow(x + 18, y + 22, 20, accent, 0.35f + 0.3f * AnimationUtils.pulse(0.6, 0) + 0.4f * flash);

		String kind = JsonUtil.getString(root, STRINGS[11]);
		// Kinds STRINGS[12] to STRINGS[20] map in order to icons STRINGS[21] to STRINGS[29]; any
		// other kind gets STRINGS[30].
		String icon;
		if (kind.equals(STRINGS[12])) {
			icon = STRINGS[21];
		} else if (kind.equals(STRINGS[13])) {
			icon = STRINGS[22];
		} else if (kind.equals(STRINGS[14])) {
			icon = STRINGS[23];
		} else if (kind.equals(STRINGS[15])) {
			icon = STRINGS[24];
		} else if (kind.equals(STRINGS[16])) {
			icon = STRINGS[25];
		} else if (kind.equals(STRINGS[17])) {
			icon = STRINGS[26];
		} else if (kind.equals(STRINGS[18])) {
			icon = STRINGS[27];
		} else if (kind.equals(STRINGS[19])) {
			icon = STRINGS[28];
		} else if (kind.equals(STRINGS[20])) {
			icon = STRINGS[29];
		} else {
			icon = STRINGS[30];
		}
		if (success) {
			// Translating to the icon centre and drawing at -10,-10 makes the scale grow from the
			// centre of the 20 px square.
			float pop = AnimationUtils.easeOutBack(AnimationUtils.clamp01((now - flashStart) / 380f));
			var iconMatrix = barRenderer.context.method_51448();
			iconMatrix.pushMatrix();
			iconMatrix.translate(x + 18, y + 22);
			iconMatrix.scale(pop, pop);
			textRenderer.drawSquareTexture(STRINGS[31], -10, -10, 20, accent);
			iconMatrix.popMatrix();
		} else {
			textRenderer.drawSquareTexture(icon, x + 8, y + 12, 20, accent);
		}

		// The level is clamped to the range 0 to 2, so values out of range pick the first or the
		// last badge.
		String badge = new String[]{STRINGS[32], STRINGS[33], STRINGS[34]}[Math.clamp(JsonUtil.getLong(root, STRINGS[35]), 0, 2)];
		textRenderer.drawText(badge, x + 36, y + 8, 8, 0xFFB3A3AA, true);

		// Rounds up to whole seconds, so 1 ms shows 0:01 and 1001 ms shows 0:02; 125 s splits into
		// 2 minutes and 5 seconds.
		long remainingSeconds = (remainingMillis + 999) / 1000;
		boolean endingSoon = remainingMillis < 30_000 && state.equals(STRINGS[4]);
		textRenderer.drawTextRight(
			String.format(Locale.ROOT, STRINGS[36], remainingSeconds / 60, remainingSeconds % 60),
			x + barWidth - 10, y + 7, 10,
			endingSoon ? AnimationUtils.blendColor(0xFFFF6F9C, 0xFFFFFFFF, AnimationUtils.pulse(2.0, 0)) : 0xFFF9F2F6,
			true
		);

		for (int i = 0; i < wrappedLines.size(); i++) {
			textRenderer.drawText(wrappedLines.get(i), x + 36, y + 20 + i * LINE_HEIGHT, 11, success ? accent : 0xFFF9F2F6, true);
		}

		// Moves the track and the lines under it down by the extra height of the text.
		int progressY = y + textExtra;
		int trackX = x + 36;
		int trackY = progressY + 38;
		int trackWidth = barWidth - 46;

		// A floor of 1 avoids dividing by zero; the ratio is capped at 1, so overshoot never
		// overfills the bar.
		long targetValue = Math.max(1, JsonUtil.getLong(root, STRINGS[37]));
		float ratio = (float) Math.min(1.0, value / targetValue);

		textRenderer.fillBox(trackX, trackY, trackWidth, 5, BAR_RADIUS, 0x40FFFFFF);
		// Success forces a full bar whatever the ratio.
		int filledWidth = Math.max(success ? trackWidth : 0, Math.round(trackWidth * ratio));
		if (filledWidth > 1) {
			textRenderer.fillBox(trackX, trackY, filledWidth, 5, BAR_RADIUS, accent);
			// The fractional part repeats every 1600 ms, so the glow sweeps left to right across
			// the filled part.
			double travel = now / 1600.0;
			barRenderer.drawGlow(trackX + (int) ((travel - Math.floor(travel)) * filledWidth), trackY + 2, 8, 0xFFFFE0EA, 0.5f);
		}
		textRenderer.drawText(String.format(Locale.ROOT, STRINGS[38], Math.round(Math.min(value, targetValue)), targetValue), trackX, progressY + 47, 9, 0xFFB3A3AA, true);

		boolean hasPayout = JsonUtil.getString(root, STRINGS[39]).equals(STRINGS[40]);
		String payout = "" + JsonUtil.formatLong(JsonUtil.getLong(root, STRINGS[41]));
		// Right-aligned 10 px inside the panel edge; the icon sits 15 px to the left of the text.
		int payoutX = Math.round(x + barWidth - 10 - textRenderer.textWidth(payout, 10, true));
		textRenderer.drawText(payout, payoutX, progressY + 46, 10, hasPayout ? 0xFF8CDAFF : 0xFFFFC94A, true);
		if (hasPayout) {
			textRenderer.drawLogo(payoutX - 15, progressY + 45, 12);
		} else {
			textRenderer.drawNamedTexture(STRINGS[42], payoutX - 15, progressY + 45, 12, 12, 0xFFFFFFFF);
		}

		if (success) {
			// progressY - textExtra is back at y, so the sparks centre on the icon and fade out
			// over 2500 ms from flashStart.
			AnimationUtils.drawSparks(textRenderer, x + 18, progressY - textExtra + 22, 18, 14, 3, accent, 17, Math.max(0, 1f - (now - flashStart) / 2500f));
		}

		textRenderer.setAlpha(savedAlpha);
		matrix.popMatrix();
	}

	static List<String> wrapText(HudPainter textRenderer, String text, int maxWidth) {
		// Short or matching words stay glued to the following word
		List<String> tokens = new ArrayList<>();
		for (String token : text.strip().split(STRINGS[43])) {
			int lastIndex = tokens.size() - 1;
			// Only the part after the last space counts, so a chain of short words keeps gluing,
			// e.g. "a to" followed by "go".
			String lastWord = lastIndex < 0 ? STRINGS[0] : tokens.get(lastIndex).substring(tokens.get(lastIndex).lastIndexOf(' ') + 1);
			if (lastIndex >= 0 && (lastWord.matches(STRINGS[44]) || lastWord.length() <= 2)) {
				tokens.set(lastIndex, tokens.get(lastIndex) + " " + token);
			} else {
				tokens.add(token);
			}
		}

		List<String> lines = new ArrayList<>();
		String currentLine = STRINGS[0];
		for (String token : tokens) {
			// Greedy fill; the first token on a line is always taken even if too wide, and it is
			// trimmed later.
			String candidate = currentLine.isEmpty() ? token : currentLine + " " + token;
			if (!currentLine.isEmpty() && textRenderer.textWidth(candidate, 11, true) > maxWidth) {
				lines.add(currentLine);
				currentLine = token;
			} else {
				currentLine = candidate;
			}
		}
		if (!currentLine.isEmpty()) {
			lines.add(currentLine);
		}

		// Balance two lines by picking the split with the narrowest wider half
		if (lines.size() == 2) {
			float bestScore = Float.MAX_VALUE;
			for (int split = 1; split < tokens.size(); split++) {
				String firstHalf = String.join(STRINGS[45], tokens.subList(0, split));
				String secondHalf = String.join(STRINGS[45], tokens.subList(split, tokens.size()));
				float score = Math.max(textRenderer.textWidth(firstHalf, 11, true), textRenderer.textWidth(secondHalf, 11, true));
				if (score <= maxWidth && score < bestScore) {
					bestScore = score;
					lines.set(0, firstHalf);
					lines.set(1, secondHalf);
				}
			}
		}

		// At most three lines; the rest is merged into the last one and trimmed
		if (lines.size() > 3) {
			String tail = String.join(STRINGS[45], lines.subList(2, lines.size()));
			// Keeps the first two lines and appends the merged, trimmed tail as the third.
			lines.subList(2, lines.size()).clear();
			lines.add(textRenderer.trimText(tail, 11, true, maxWidth));
		}
		// Catches lines still too wide, such as a single long token, or a balanced pair joined
		// with STRINGS[45].
		for (int i = 0; i < lines.size(); i++) {
			if (textRenderer.textWidth(lines.get(i), 11, true) > maxWidth) {
				lines.set(i, textRenderer.trimText(lines.get(i), 11, true, maxWidth));
			}
		}

		return lines;
	}

	/**
	 * Vertical step per wrapped line; the panel height and the text offsets are computed from it.
	 */
	private static final int LINE_HEIGHT = 13;
	private static final int BAR_RADIUS = 3;
	/**
	 * Built once when the class loads; every use above looks entries up by index, so reordering
	 * them changes which key or text each use reads.
	 */
	private static final String[] STRINGS = {
		StringDecoderNine.decode("", -716836755),
		StringDecoderNine.decode("", -451664431),
		StringDecoderNine.decode("", -1083817590),
		StringDecoderNine.decode("", -336297439),
		StringDecoderNine.decode("", 962661931),
		StringDecoderNine.decode("", 263838279),
		StringDecoderNine.decode("", -1598479495),
		StringDecoderNine.decode("", 1085239051),
		StringDecoderNine.decode("", -316850788),
		StringDecoderNine.decode("", 1276634590),
		StringDecoderNine.decode("", 212819552),
		StringDecoderNine.decode("", 117643824),
		StringDecoderNine.decode("", 388724002),
		StringDecoderNine.decode("", -863136104),
		StringDecoderNine.decode("", -273666178),
		StringDecoderNine.decode("", 476286002),
		StringDecoderNine.decode("", -1959774465),
		StringDecoderNine.decode("", -1661154833),
		StringDecoderNine.decode("", -640499438),
		StringDecoderNine.decode("", 1736576974),
		StringDecoderNine.decode("", 1400954803),
		StringDecoderNine.decode("", -968598429),
		StringDecoderNine.decode("", -109477780),
		StringDecoderNine.decode("", -1156538155),
		StringDecoderNine.decode("", 1564289750),
		StringDecoderNine.decode("", -1226916033),
		StringDecoderNine.decode("", -1428255286),
		StringDecoderNine.decode("", 577628666),
		StringDecoderNine.decode("", -1544005679),
		StringDecoderNine.decode("", -1261870934),
		StringDecoderNine.decode("", -1219240752),
		StringDecoderNine.decode("", -923874718),
		StringDecoderNine.decode("", -998269946),
		StringDecoderNine.decode("", -1437274811),
		StringDecoderNine.decode("", 1782195451),
		StringDecoderNine.decode("", -1335193598),
		StringDecoderNine.decode("", 902043929),
		StringDecoderNine.decode("", 1073526831),
		StringDecoderNine.decode("", 1010168255),
		StringDecoderNine.decode("", -398285160),
		StringDecoderNine.decode("", 1507169816),
		StringDecoderNine.decode("", -516929814),
		StringDecoderNine.decode("", -1875559392),
		StringDecoderNine.decode("", 1430143027),
		StringDecoderNine.decode("", 506146367),
		StringDecoderNine.decode("", -1973252474),
	};
}

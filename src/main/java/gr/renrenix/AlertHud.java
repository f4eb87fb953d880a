/*
 * Keeps one row per entry key from a JSON snapshot and draws the rows as a stacked column near the
 * right screen edge. updateAndRender walks the entry array each frame, creates or updates an Alert
 * per key, eases its vertical position toward its slot and draws it through drawAlert. Rows
 * missing from a snapshot get a timestamp, fade out over FADE_MS and are then removed. easeOut
 * shapes each time-based fade, and reset clears all rows and the tick clock.
 */
package gr.renrenix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix3x2fStack;

final class AlertHud {

	private static final int ENTRY_WIDTH = 169, ENTRY_HEIGHT = 29;
	private static final int ROW_SPACING = 33;
	private static final long FADE_MS = 320L;
	/**
	 * Insertion order keeps fading leftover rows drawn in the order they first appeared.
	 */
	private final Map<String, Alert> alerts = new LinkedHashMap<>();
	/**
	 * After reset this is 0, so the first frame's delta is clamped to the 50 ms maximum.
	 */
	private long lastTickTime;
	private static final String[] strings = {StringDecoderThirteen.decode("", -1235749134), StringDecoderThirteen.decode("", -1774988964), StringDecoderThirteen.decode("", -176687220), StringDecoderThirteen.decode("", -64598179), StringDecoderThirteen.decode("", -1700452636), StringDecoderThirteen.decode("", 1246855844), StringDecoderThirteen.decode("", -1418985149), StringDecoderThirteen.decode("", 1799791832), StringDecoderThirteen.decode("", -1291091947), StringDecoderThirteen.decode("", 710100934), StringDecoderThirteen.decode("", 41365826), StringDecoderThirteen.decode("", 221639779), StringDecoderThirteen.decode("", -525149824), StringDecoderThirteen.decode("", 1458465200), StringDecoderThirteen.decode("", -977953638), StringDecoderThirteen.decode("", -1025118890), StringDecoderThirteen.decode("", 965137548), StringDecoderThirteen.decode("", 1588239711)};

	void reset() {
		this.alerts.clear();
		this.lastTickTime = 0L;
	}

	void updateAndRender(HudBarRenderer renderer, JsonObject object, long elapsed, int screenWidth, int screenHeight) {
		long now = System.nanoTime() / 1_000_000L;
		// Floored at 1 so the progress division in drawAlert never divides by zero.
		long duration = Math.max(1L, JsonUtil.getLong(object, strings[0]));
		int alertX = screenWidth - ENTRY_WIDTH - 11;
		// Example: a height of 200 gives 50, so rows still start at 66.
		int startY = Math.max(66, screenHeight / 4);
		// Frame-rate independent smoothing factor for sliding rows to their target position
		float fade = 1.0F - (float) Math.exp(-Math.min(50L, Math.max(0L, now - this.lastTickTime)) / 65.0D);
		// Stamps every known row as unseen, and rows matched below reset it to -1, so only rows
		// absent from this snapshot keep a timestamp.
		for (Alert alert : this.alerts.values()) if (alert.lastSeenTime < 0L) alert.lastSeenTime = now;
        int index = 0;
		for (JsonElement element : JsonUtil.getArray(object, strings[1])) {
			JsonObject entry = element.getAsJsonObject();
			String key = JsonUtil.getString(entry, strings[2]);
			String kindName = JsonUtil.getString(entry, strings[3]);
			long amount = Math.max(0L, JsonUtil.getLong(entry, strings[4]) - elapsed);
			boolean active = kindName.equals(strings[5]) || kindName.equals(strings[6]);
            // Skipped entries get no slot, so an existing row for that key starts fading.
            if (!active && amount == 0L) continue;

			Alert alert = this.alerts.computeIfAbsent(key, k -> newAlert(now, k));
			// index advances only for drawn entries, keeping slots contiguous; the third drawn row
			// targets startY + 66.
			int targetY = startY + index++ * ROW_SPACING;
			// The first placement snaps to the slot instead of sliding in from 0.
			if (!alert.positioned) {
                alert.offsetY = targetY;
				alert.positioned = true;
			}
            alert.offsetY += (targetY - alert.offsetY) * fade;
			alert.lastSeenTime = -1L;
			alert.data = entry;
			alert.amount = amount;
			// A kind change restarts the flash animation in drawAlert; a new row whose kind
			// matches the default keeps kindChangedTime 0 and shows no flash.
			if (!kindName.equals(alert.kind)) {
                alert.kind = kindName;
				alert.kindChangedTime = now;
			}
			// For non-active kinds, a remaining amount of 160 gives easeOut(0.5) = 0.875.
			drawAlert(renderer, alert, alertX, now, duration, active ? 1.0F : easeOut(amount / (float) FADE_MS));
		}

        this.lastTickTime = now;
		// Removal runs before the leftover pass, so rows past FADE_MS are not drawn again.
		this.alerts.values().removeIf(a -> isExpired(now, a));
		// Rows unseen this frame fade from 1 to 0 over FADE_MS; rows of kinds strings[7],
		// strings[8] and strings[9] are not drawn while fading.
		for (Alert alert : this.alerts.values()) if (alert.lastSeenTime >= 0L && !alert.kind.equals(strings[7]) && !alert.kind.equals(strings[8]) && !alert.kind.equals(strings[9])) drawAlert(renderer, alert, alertX, now, duration, easeOut(1.0F - (float) (now - alert.lastSeenTime) / FADE_MS));

		long count = JsonUtil.getLong(object, strings[10]);
		// The count sits in the slot just below the last drawn row.
		if (count > 0L) renderer.textRenderer.drawTextRight("" + count + "", screenWidth - 13, startY + index * ROW_SPACING, 10, -5004374, true);
	}

	private static void drawAlert(HudBarRenderer renderer, Alert alert, int x, long now, long duration, float alpha) {
        String name = JsonUtil.getString(alert.data, strings[11]);
		long amount = alert.amount;
		boolean isAmount = alert.kind.equals(strings[5]);
        // Rounds up to whole thousands: 1 and 1000 give 1, and 1001 gives 2.
        String amountText = ((amount + 999L) / 1000L) + "";

		String labelText;
		if (alert.kind.equals(strings[5])) labelText = amount == 0L ? strings[12] : "" + amountText;
		else if (alert.kind.equals(strings[6])) labelText = name.isEmpty() ? strings[13] : "" + name;
		else if (alert.kind.equals(strings[8])) labelText = name.isEmpty() ? strings[14] : "" + name;
		else if (alert.kind.equals(strings[9])) labelText = strings[15];
		else labelText = strings[16];

		int color;
		if (alert.kind.equals(strings[5])) color = 0xFFFFA8C0;
		else if (alert.kind.equals(strings[6])) color = 0xFFFFD38F;
		else if (alert.kind.equals(strings[8])) color = 0xFFFF7EAA;
		else color = 0xFFA1E1BE;

		// appear rises 0 to 1 over 340 ms after creation while the row slides in from 22 px to the
		// right.
		float appear = easeOut((float) (now - alert.createdTime) / 340.0F);
		// Over 530 ms after a kind change the glow widens from 17 to 147, and its strength peaks
		// halfway through.
		float flash = Math.clamp((float) (now - alert.kindChangedTime) / 530.0F, 0.0F, 1.0F);
		float visibleAlpha = appear * alpha;
		HudPainter text = renderer.textRenderer;
		Matrix3x2fStack matrices = renderer.context.method_51448();
		matrices.pushMatrix();
		matrices.translate(x + (1.0F - appear) * 22.0F + (1.0F - alpha) * 12.0F, alert.offsetY);
		if (flash < 1.0F) renderer.drawGlow(17 + (int) (130.0F * flash), 15, 14, color, (float) Math.sin(flash * Math.PI) * 0.36F * visibleAlpha);

        renderer.drawSegmentAlpha(Branding.WEAPON_IDLE, 0, 0, ENTRY_WIDTH, ENTRY_HEIGHT, visibleAlpha);
		// The painter alpha is restored to 1 below so later drawing is not dimmed.
		text.setAlpha(visibleAlpha);
		renderer.drawItemIcon(alert.data, 5, 4 - Math.round((1.0F - flash) * 2.0F), 20, color);
		text.drawText(text.trimText(JsonUtil.getString(alert.data, strings[17]), 11, true, 128), 29.0F, 3.0F, 11, -396554, true);
		text.drawText(text.trimText(labelText, 10, false, 128), 29.0F, 15.0F, 10, color, false);

		// Only the strings[5] kind shows a partial bar: an amount of 1500 with a duration of 3000
		// gives 0.5, which is 65 px wide.
		float progress = isAmount ? (float) Math.clamp((double) amount / (double) duration, 0.0D, 1.0D) : 1.0F;
		// Keeps the colour's RGB and replaces its alpha with 0xAA.
		if (progress > 0.0F) text.fillBox(29.0F, 27.0F, Math.max(1, Math.round(129.0F * progress)), 1, 0, color & 0xFF_FF_FF | 0xAA_000000);

		text.fillBox(158.0F, 7.0F, 3, 3, 1, color);
		text.setAlpha(1.0F);
		matrices.popMatrix();
	}

	/**
	 * Cubic ease-out: t = 0.5 gives 0.875, and t is clamped to 0..1 first.
	 */
	private static float easeOut(float t) {
        float inv = 1.0F - Math.clamp(t, 0.0F, 1.0F);
		return 1.0F - inv * inv * inv;
	}

	private static boolean isExpired(long now, Alert alert) {
		// Rows seen this frame hold -1 and never expire here.
		return alert.lastSeenTime >= 0L && now - alert.lastSeenTime > FADE_MS;
	}

	private static Alert newAlert(long now, String key) {
		Alert alert = new Alert();
		alert.createdTime = now;
		return alert;
	}

	private static final class Alert {
		private static final String[] strings = {StringDecoderNine.decode("", -1685119589)};
        String kind = strings[0];
		JsonObject data;
        long amount;
		long createdTime;
        long kindChangedTime;
		/**
		 * -1 means seen in the current snapshot; a non-negative value is the millisecond time the
		 * row went missing.
		 */
		long lastSeenTime = -1L;
		/**
		 * A float so the smoothing can move it by fractions of a pixel each frame.
		 */
		float offsetY;
		boolean positioned;
	}
}

/*
 * Draws a marker at screen center whose shape, size and colour come from a JSON object in the
 * selected HUD data, and separately draws a full-screen vignette that fades as a remaining time
 * runs out. renderOverlay reads the config object, turns its angle into pixels using the HUD field
 * of view, matches the shape name against the keys table and runs one drawing branch. drawDial is
 * the layered ring branch.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import net.minecraft.class_310;
import net.minecraft.class_332;

final class HudOverlay {
	/**
	 * Indices by use below: 0 is the config object, 1 the shape name, 2 the angle, 3 the colour, 4
	 * to 8 the shape names, and 9 the texture.
	 */
	private static final String[] keys = { StringDecoderTen.decode("", 1405599582),
			StringDecoderTen.decode("", 1158343518), StringDecoderTen.decode("", 2038719737),
			StringDecoderTen.decode("", 239377030), StringDecoderTen.decode("", 2092015811),
			StringDecoderTen.decode("", -1583630973), StringDecoderTen.decode("", 1610074036),
			StringDecoderTen.decode("", 90889237), StringDecoderTen.decode("", -983916398),
			StringDecoderTen.decode("", 43562466) };

	void renderOverlay(HudBarRenderer barRenderer, HudRenderer.HudData hud, int screenWidth, int screenHeight) {
		JsonObject data = hud.getSelected();
		if (data == null || !hud.available) {
			return;
		}
		JsonObject cfg = JsonUtil.getObject(data, keys[0]);
		// The shape and the angle are both required, and nothing is drawn if either is missing.
		if (!cfg.has(keys[1]) || !cfg.has(keys[2])) {
			return;
		}
		double angle = cfg.get(keys[2]).getAsDouble();
		double fovRad = Math.toRadians(hud.fov / 2.0);
		// Example: height 1080, angle 1 and fov 70 give 1080 × 0.01746 / (4 × 0.7002) ≈ 6.73. That
		// rounds to 7 and doubles to 14, which the clamp raises to 15.
		double projectedSize = screenHeight * Math.tan(Math.toRadians(angle)) / (4.0 * Math.tan(fovRad));
		// The upper bound is a third of the screen height. Math.clamp throws when its minimum
		// exceeds its maximum, so this needs a screen height of at least 45.
		int size = Math.clamp(2 * (int) Math.round(projectedSize), 15, screenHeight / 3);
		int centerX = screenWidth / 2;
		int centerY = screenHeight / 2;
		int diameter = size * 2;
		// Only the low 24 bits are kept. Each branch ORs in its own top byte, so the config cannot
		// set alpha.
		int accent = (int) JsonUtil.getNumber(cfg, keys[3]) & 16777215;
		HudPainter renderer = barRenderer.textRenderer;
		String shape = JsonUtil.getString(cfg, keys[1]);
		// Map the configured shape name to a drawing style.
		int shapeIndex = -1;
		// The hash picks a candidate and equals confirms it, so a name that is merely a hash
		// collision stays -1 and draws nothing.
		switch (shape.hashCode()) {
		case -1852945562:
			if (shape.equals(keys[5])) {
				shapeIndex = 1;
			}
			break;
		case -1827576431:
			if (shape.equals(keys[6])) {
				shapeIndex = 2;
			}
			break;
		case 2515504:
			if (shape.equals(keys[4])) {
				shapeIndex = 0;
			}
			break;
		case 77848963:
			if (shape.equals(keys[7])) {
				shapeIndex = 3;
			}
			break;
		case 1842428796:
			if (shape.equals(keys[8])) {
				shapeIndex = 4;
			}
			break;
		default:
			break;
		}
		switch (shapeIndex) {
		case 0: {
			drawDial(renderer, centerX, centerY, size, accent);
			return;
		}
		case 1: {
			renderer.drawArc(centerX - size, centerY - size, diameter, diameter, 2, 42, 96, -872415232 | accent);
			return;
		}
		case 2: {
			// Four bars sit 18 pixels from center, each 8 long and 2 thick. For example, the left
			// bar spans centerX-22 to centerX-14, which leaves the center open.
			int arm = 18;
			int bar = 8;
			int center = 2;
			for (int sign : new int[] { -1, 1 }) {
				renderer.fillBox(centerX + sign * arm - bar / 2, centerY - center / 2, bar, center, 1,
						-872415232 | accent);
				renderer.fillBox(centerX - center / 2, centerY + sign * arm - bar / 2, center, bar, 1,
						-872415232 | accent);
			}
			return;
		}
		case 3: {
			int start = 55;
			int sweep = 72;
			// The accent colour is used only when remainingTime returns exactly 0. Any other value
			// gives the fixed colour.
			boolean fired = hud.remainingTime(data) == 0L;
			int sectorColor = fired ? (-872415232 | accent) : 1345334323;
			renderer.drawArc(centerX - 15, centerY - 15, 30, 30, 2, start, sweep, sectorColor);
			return;
		}
		case 4:
			renderer.drawSquareTexture(keys[9], centerX + 11 * 2, centerY - 7, 14.0F, -872415232 | accent);
			break;
		default:
			break;
		}
	}

	private void drawDial(HudPainter renderer, int centerX, int centerY, int size, int accent) {
		int diameter = size * 2;
		float pulse = HudBarRenderer.pulseAlpha(2.8);
		boolean active = TargetRenderer.hasTarget();
		// The mask clears each channel's low bit so the shift cannot carry into the neighbouring
		// channel. Adding 8355711 then lifts each channel to between 127 and 254. Example: accent
		// 0x00FF00 becomes 0x007F00, then 0x7FFE7F.
		int lightness = (accent & 16711422) >>> 1;
		int front = active ? (lightness + 8355711) : accent;
		renderer.drawArc(centerX - size, centerY - size, diameter, diameter, active ? 2 : 1, 0, 360,
				active ? (-16777216 | front) : (-1442840576 | front));
		renderer.drawArc(centerX - size - 2, centerY - size - 2, diameter + 4, diameter + 4, 1, 0, 360,
				active ? (-1879048192 | accent) : (1073741824 | accent));
		if (active) {
			renderer.drawArc(centerX - size - 5, centerY - size - 5, diameter + 10, diameter + 10, 3, 0, 360,
					Math.round(30.0F + 40.0F * pulse) << 24 | accent);
		}
		// Marks are drawn at 0, 90, 180 and 270 degrees, each a stack of four arcs centred on that
		// angle.
		for (int angle = 0; angle < 360; angle += 90) {
			renderer.drawArc(centerX - size - 3, centerY - size - 3, diameter + 6, diameter + 6, 7,
					angle - 13, 26, Math.round(21.0F + 17.0F * pulse) << 24 | accent);
			renderer.drawArc(centerX - size - 1, centerY - size - 1, diameter + 2, diameter + 2, 3,
					angle - 9, 18, 1929379840 | accent);
			renderer.drawArc(centerX - size, centerY - size, diameter, diameter, 1, angle - 6, 12,
					-16777216 | (lightness + 8355711));
			renderer.drawArc(centerX - size + 1, centerY - size + 1, diameter - 2, diameter - 2, 1,
					angle + 31, 10, -1728053248 | accent);
		}
	}

	void renderVignette(class_332 context, long remainingMillis) {
		if (remainingMillis <= 0L) {
			return;
		}
		if (class_310.method_1551().field_1755 == null) {
			context.method_71048();
			context.method_71278();
		}
		int width = context.method_51421();
		int height = context.method_51443();
		// Progress is the share of 360 ms left. For example, 180 ms gives 0.5, a fill alpha of 34
		// and a texture alpha of 128. Values of 360 ms or more clamp to 1.
		float progress = Math.clamp(remainingMillis / 360.0F, 0.0F, 1.0F);
		context.method_25294(0, 0, width, height, Math.round(68.0F * progress) << 24 | 3545386);
		GuiDrawCache.drawBackground(context, Branding.VIGNETTE, 0, 0, width, height, Math.round(progress * 255.0F));
	}
}

/*
 * Turns incoming JSON packets into client-side effects and a HUD overlay. applyPacket handles one
 * packet at a time. When the packet's event key changes, it starts a timed direction indicator
 * toward a target point. It also emits method_8406 effects for the event's phases, for box areas
 * and for zones, and it writes the static inZone, lowHealth and flashing flags. renderOverlay
 * reads those flags on each frame to ease two full-screen vignettes in and out, then draws the
 * indicator arrow and a distance label until 3400 ms after the indicator started. reset clears the
 * change-detection keys, the indicator and the gold fade.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.joml.Matrix3x2fStack;

final class DamageEffects {
	/**
	 * Built once and reused, so the per-tick calls below allocate nothing for these fixed
	 * settings, unlike the per-zone instance in spawnZoneParticles.
	 */
	private static final class_2390 pinkDust = new class_2390(16734860, 1.1F);
	private static final class_2390 paleDust = new class_2390(16765922, 0.8F);
	private static final class_2390 goldDust = new class_2390(16763194, 1.2F);
	private static final class_2390 creamDust = new class_2390(16773040, 0.8F);
	/**
	 * Table of the packet field names, values and labels this class compares against; index 0 is
	 * the neutral value used for the change-detection fields and the prefix.
	 */
	private static final String[] strings = { StringDecoderFive.decode("", 1489848743), StringDecoderFive.decode("", -1646834378),
		StringDecoderFive.decode("", -113603639), StringDecoderFive.decode("", 803636692), StringDecoderFive.decode("", 745311277),
		StringDecoderFive.decode("", -1460156020), StringDecoderFive.decode("", 162999378), StringDecoderFive.decode("", 142461769),
		StringDecoderFive.decode("", 1072988165), StringDecoderFive.decode("", -1668355302), StringDecoderFive.decode("", 1657521184),
		StringDecoderFive.decode("", -2019450076), StringDecoderFive.decode("", 1079906325), StringDecoderFive.decode("", -827556406),
		StringDecoderFive.decode("", -59568241), StringDecoderFive.decode("", -1354025197),
		StringDecoderFive.decode("", 1549438017), StringDecoderFive.decode("", -567942084),
		StringDecoderFive.decode("", 1947950205), StringDecoderFive.decode("", 684706579),
	};
	/**
	 * Written by applyPacket and read by renderOverlay; volatile so a write made on one thread is
	 * visible to a read on another.
	 */
	static volatile boolean inZone;
	static volatile boolean lowHealth;
	static volatile boolean flashing;
	/**
	 * lastKey identifies the current event and lastEvent its last seen state, so bursts fire once
	 * per state transition and not on every packet.
	 */
	private String lastKey = DamageEffects.strings[0], lastEvent = DamageEffects.strings[0];
	// target direction indicator state
	private long startTime;
	private double targetX;
	private double targetY;
	private double targetZ;
	private boolean isAltTarget;
	private String targetPrefix = DamageEffects.strings[0];
	/**
	 * Eased overlay strengths in the range 0 to 1, carried between frames by renderOverlay.
	 */
	private float goldAlpha;
	private float vignetteAlpha;

	/**
	 * Restores the change-detection keys so the next packet counts as new, hides the indicator and
	 * drops the gold overlay at once; lowHealth, flashing and vignetteAlpha are left as they are.
	 */
	void reset() {
		this.lastKey = this.lastEvent = DamageEffects.strings[0];
		this.startTime = 0;
		DamageEffects.inZone = false;
		this.goldAlpha = 0;
	}

	/**
	 * With no level or no player it does nothing, not even updating the flags; now feeds
	 * PathEffects.getProgress, while the indicator timer uses the system clock.
	 */
	void applyPacket(final class_310 client, final JsonObject packet, final long now) {
		final class_638 level = client.field_1687;
		final class_746 player = client.field_1724;
		if (level == null || player == null) return;
		final String kind = JsonUtil.getString(packet, DamageEffects.strings[1]);
		final JsonArray coords = JsonUtil.getArray(packet, DamageEffects.strings[2]);
		final double[] box = BoxZoneRenderer.readBox(packet);
		// The key joins kind, two further fields and the coordinate array, so a change in any of
		// them counts as a new event; a repeat with the same key only refreshes effects.
		final String key = kind + "" + JsonUtil.getString(packet, DamageEffects.strings[3]) + "" + JsonUtil.getString(packet, DamageEffects.strings[4]) + "" + coords;
		final String state = JsonUtil.getString(packet, DamageEffects.strings[5]);
		if (!key.equals(this.lastKey)) {
			this.lastKey = key;
			// Clearing lastEvent makes the first state of a new event count as a transition.
			this.lastEvent = DamageEffects.strings[0];
			// The indicator starts only for a new event with exactly three coordinates, one of
			// three kinds, and a state other than strings[9].
			if (coords.size() == 3 &&
				(kind.equals(DamageEffects.strings[6]) || kind.equals(DamageEffects.strings[7]) || kind.equals(DamageEffects.strings[8])) &&
				!state.equals(DamageEffects.strings[9])) {
				this.startTime = System.currentTimeMillis();
				this.isAltTarget = kind.equals(DamageEffects.strings[7]);
				this.targetPrefix =
					kind.equals(DamageEffects.strings[7]) ? DamageEffects.strings[10]
						: kind.equals(DamageEffects.strings[8]) ? DamageEffects.strings[11] : DamageEffects.strings[12];
				// With a box, the target is its centre on X and Z at its base Y, using box[3] as
				// the side on both axes; for box {10, 64, 20, 8} the target is (14, 64, 24).
				this.targetX = box != null ? box[0] + box[3] / 2.0 : coords.get(0).getAsDouble();
				this.targetY = box != null ? box[1] : coords.get(1).getAsDouble();
				this.targetZ = box != null ? box[2] + box[3] / 2.0 : coords.get(2).getAsDouble();
			}
		}
		final boolean disabled = AnimationUtils.disabled;
		final ThreadLocalRandom random = ThreadLocalRandom.current();
		if (kind.equals(DamageEffects.strings[6]) && coords.size() == 3) {
			final double baseX = coords.get(0).getAsDouble();
			final double baseY = coords.get(1).getAsDouble();
			final double baseZ = coords.get(2).getAsDouble();
			final float progress = PathEffects.getProgress(packet, now);
			// The offset follows the progress only in state strings[13]; in every other state it
			// sits at its end value 1.0.
			final class_243 offset = PathEffects.getOffset(packet, state.equals(DamageEffects.strings[13]) ? progress : 1.0f);
			final double px = baseX + offset.field_1352;
			final double py = baseY + offset.field_1351;
			final double pz = baseZ + offset.field_1350;
			// A gold burst fires only on the step from strings[13] to strings[14]; a spark burst
			// fires on entering strings[15] from any state.
			if (!state.equals(this.lastEvent)) {
				if (this.lastEvent.equals(DamageEffects.strings[13]) && state.equals(DamageEffects.strings[14])) this.spawnGoldBurst(client, px, py, pz, disabled);
				if (state.equals(DamageEffects.strings[15])) this.spawnSparkBurst(client, px, py, pz, disabled);
				this.lastEvent = state;
			}
			// method_5649 is compared with 96 squared, so it gives a squared distance. The else
			// below belongs to the inner if, so both branches run only within that range. When
			// disabled, the modulo lets through only every third value of method_75260; otherwise
			// modulo 1 always passes.
			if (player.method_5649(px, py, pz) < 96.0 * 96.0) if (state.equals(DamageEffects.strings[13]) && client.field_1687.method_75260() % (disabled ? 3 : 1) == 0) {
				level.method_8406(class_2398.field_11207, px + random.nextGaussian() * 0.3, py + 0.2, pz + random.nextGaussian() * 0.3, 0, -0.02, 0);
				level.method_8406(DamageEffects.pinkDust, px + random.nextGaussian() * 0.5, py + 2.4, pz + random.nextGaussian() * 0.5, 0, 0, 0);
			} else if (state.equals(DamageEffects.strings[14]) && level.method_75260() % (disabled ? 8 : 3) == 0) {
				final double angle = random.nextDouble() * Math.PI * 2;
				final double radius = 1.0 + random.nextDouble() * 0.6;
				level.method_8406(random.nextInt(4) == 0 ? class_2398.field_29642 : DamageEffects.pinkDust, px + Math.cos(angle) * radius, py + 0.1, pz + Math.sin(angle) * radius, 0,
					0.04, 0);
			}
		} else this.lastEvent = state;
		if (box != null) this.spawnAmbientParticles(client, box, disabled, random);
		final double[] pos = WaypointRenderer.parsePosition(packet);
		if (pos != null) this.spawnZoneParticles(client, packet, pos, disabled, random);
		// Both flags need a parsed position; without one they are cleared whatever the packet's
		// fields say.
		DamageEffects.lowHealth = pos != null && JsonUtil.getBoolean(packet, DamageEffects.strings[16]);
		DamageEffects.flashing = pos != null && JsonUtil.getBoolean(packet, DamageEffects.strings[17]);
		// inZone re-tests the player's current position against the box on every packet, and is
		// false when there is no box.
		DamageEffects.inZone = box != null && BoxZoneRenderer.isInside(box, player.method_23317(), player.method_23318(), player.method_23321());
	}

	/**
	 * zone holds x, y, z and a radius in indices 0 to 3; nothing is emitted when the player is
	 * more than 80 blocks away (squared comparison).
	 */
	private void spawnZoneParticles(final class_310 client, final JsonObject packet, final double[] zone, final boolean disabled,
		final ThreadLocalRandom random) {
		if (client.field_1724.method_5649(zone[0], zone[1], zone[2]) > 80.0 * 80.0) return;
		final int color = WaypointRenderer.pickColor(packet);
		// A new instance on each call because its colour comes from the packet.
		final class_2390 dust = new class_2390(color, 1.0f);
		// Emits 3 points (1 when disabled) at random angles on the zone's rim, each drifting
		// upward.
		for (int p = 0; p < (disabled ? 1 : 3); p++) {
			final double angle = random.nextDouble() * Math.PI * 2;
			client.field_1687.method_8406(dust, zone[0] + Math.cos(angle) * zone[3], zone[1] + 0.2, zone[2] + Math.sin(angle) * zone[3], 0, 0.05, 0);
		}
		// Only when the strings[18] field is non-empty: a one-in-two chance (one in five when
		// disabled) of one rising point inside the rim, kept 1.5 blocks in from it.
		if (!JsonUtil.getString(packet, DamageEffects.strings[18]).isEmpty() && random.nextInt(disabled ? 5 : 2) == 0) {
			final double angle = random.nextDouble() * Math.PI * 2;
			final double radius = random.nextDouble() * (zone[3] - 1.5);
			client.field_1687.method_8406(class_2398.field_11207, zone[0] + Math.cos(angle) * radius, zone[1] + 0.1, zone[2] + Math.sin(angle) * radius, 0, 0.07, 0);
		}
	}

	/**
	 * Evenly spaced ring: with 28 points the step is 360 / 28 ≈ 12.9 degrees. Each point starts
	 * 0.6 out and moves outward at 0.18, and every even index adds a rising point at 1.2, which
	 * gives 14 extra points (5 when disabled).
	 */
	private void spawnGoldBurst(final class_310 client, final double px, final double py, final double pz, final boolean disabled) {
		final ThreadLocalRandom random = ThreadLocalRandom.current();
		final int count = disabled ? 10 : 28;
		for (int k = 0; k < count; k++) {
			final double angle = Math.PI * 2 * k / count;
			client.field_1687.method_8406(class_2398.field_11203, px + Math.cos(angle) * 0.6, py + 0.1, pz + Math.sin(angle) * 0.6, Math.cos(angle) * 0.18, 0.02,
				Math.sin(angle) * 0.18);
			if (k % 2 == 0) client.field_1687.method_8406(DamageEffects.paleDust, px + Math.cos(angle) * 1.2, py + 0.2, pz + Math.sin(angle) * 1.2, 0, 0.05 + random.nextDouble() * 0.05, 0);
		}
	}

	/**
	 * Every point starts at one spot 0.9 above the position, with random sideways spread and an
	 * upward speed of 0.18 to 0.40; every third index uses field_11207, so 12 of 36 (4 of 12 when
	 * disabled).
	 */
	private void spawnSparkBurst(final class_310 client, final double px, final double py, final double pz, final boolean disabled) {
		final ThreadLocalRandom random = ThreadLocalRandom.current();
		for (int k = 0; k < (disabled ? 12 : 36); k++) {
			client.field_1687.method_8406(k % 3 == 0 ? class_2398.field_11207 : class_2398.field_11248, px, py + 0.9, pz, random.nextGaussian() * 0.12,
				0.18 + random.nextDouble() * 0.22, random.nextGaussian() * 0.12);
		}
	}

	/**
	 * box is x, y, z of one corner plus a single side length used on both X and Z; nothing is
	 * emitted when the centre is more than 80 blocks away.
	 */
	private void spawnAmbientParticles(final class_310 client, final double[] box, final boolean disabled, final ThreadLocalRandom random) {
		final class_746 player = client.field_1724;
		final double cx = box[0] + box[3] / 2.0;
		final double cz = box[2] + box[3] / 2.0;
		if (player.method_5649(cx, box[1], cz) > 80.0 * 80.0) return;
		// The count scales with area: side 20 gives 400 / 50 = 8, while side 10 gives 2, which is
		// raised to the minimum of 4; disabled always uses 2.
		final int count = disabled ? 2 : Math.max(4, (int) (box[3] * box[3] / 50.0));
		for (int k = 0; k < count; k++) {
			final double sx = box[0] + random.nextDouble() * box[3];
			final double sz = box[2] + random.nextDouble() * box[3];
			client.field_1687.method_8406(k % 2 == 0 ? DamageEffects.goldDust : DamageEffects.creamDust, sx, box[1] + 0.1 + random.nextDouble() * 0.3, sz, 0,
				0.03 + random.nextDouble() * 0.04, 0);
		}
		// An occasional higher point, 0.5 to 2.0 blocks above the base.
		if (random.nextInt(disabled ? 6 : 2) == 0) {
			final double sx = box[0] + random.nextDouble() * box[3];
			final double sz = box[2] + random.nextDouble() * box[3];
			client.field_1687.method_8406(class_2398.field_29642, sx, box[1] + 0.5 + random.nextDouble() * 1.5, sz, 0, 0, 0);
		}
		// Picks a random point on the square's perimeter: alongX puts it on the z = box[2] or z =
		// box[2] + side edge at a random x; otherwise it goes on the x = box[0] or x = box[0] +
		// side edge at a random z.
		if (random.nextInt(disabled ? 10 : 4) == 0) {
			final boolean alongX = random.nextBoolean();
			final double offset = random.nextDouble() * box[3];
			final double ex = box[0] + (alongX ? offset : random.nextBoolean() ? 0 : box[3]);
			final double ez = box[2];
			final double along = alongX ? random.nextBoolean() ? 0 : box[3] : offset;
			client.field_1687.method_8406(class_2398.field_11207, ex, box[1] + 0.2, ez + along, 0, 0.06, 0);
		}
	}

	/**
	 * Called once per frame; the easing factors apply per call, so the fade speed depends on the
	 * frame rate.
	 */
	void renderOverlay(final HudBarRenderer renderer, final class_310 client, final int width, final int height) {
		final float step = 0.016f;
		// Moves goldAlpha 6% of the way toward 1 while inZone and 4% toward 0 otherwise; starting
		// from 0, the first two frames give 0.06 and then 0.1164.
		this.goldAlpha += ((DamageEffects.inZone ? 1 : 0) - this.goldAlpha) * (DamageEffects.inZone ? 0.06f : 0.04f);
		if (this.goldAlpha > 0.01f) {
			// The pulse swings between 0.5 and 1.0 and scales the 0 to 255 alpha passed to the
			// draw.
			final float pulse = 0.75f + 0.25f * (float) Math.sin(System.currentTimeMillis() / 1000.0 * 2.4);
			GuiDrawCache.drawBackground(renderer.context, Branding.GOLD_VIGNETTE, 0, 0, width, height, Math.round(255 * this.goldAlpha * pulse));
		}
		this.vignetteAlpha += ((DamageEffects.lowHealth ? 1 : 0) - this.vignetteAlpha) * 0.06f;
		if (this.vignetteAlpha > 0.01f) {
			// Flashing uses an absolute sine at 5 rad/s, beating between 0.55 and 1.0 about every
			// 0.63 s; otherwise it swells slowly between 0.30 and 0.60.
			final float pulse = DamageEffects.flashing
				? 0.55f + 0.45f * (float) Math.abs(Math.sin(System.currentTimeMillis() / 1000.0 * 5.0))
				: 0.45f + 0.15f * (float) Math.sin(System.currentTimeMillis() / 1000.0 * 2.0);
			GuiDrawCache.drawBackground(renderer.context, Branding.VIGNETTE, 0, 0, width, height, Math.round(255 * this.vignetteAlpha * pulse));
		}
		// The indicator needs a start time and a player; after 3400 ms it clears itself.
		if (this.startTime == 0 || client.field_1724 == null) return;
		final long elapsed = System.currentTimeMillis() - this.startTime;
		if (elapsed > 3400) {
			this.startTime = 0;
			return;
		}
		// Fades in over the first 220 ms and out over the last 500 ms; at 3150 ms elapsed, (3400 −
		// 3150) / 500 = 0.5.
		final float fade = Math.min(AnimationUtils.clamp01(elapsed / 220.0f), AnimationUtils.clamp01((3400 - elapsed) / 500.0f));
		final class_746 player = client.field_1724;
		final double dx = this.targetX - player.method_23317(), dz = this.targetZ - player.method_23321();
		// Horizontal bearing to the target relative to the player's method_36454 value, passed
		// through class_3532.method_15338 and then converted to radians; an angle of 0 places the
		// arrow straight above the screen centre.
		final double angle = Math.toRadians(class_3532.method_15338(Math.toDegrees(Math.atan2(-dx, dz)) - player.method_36454()));
		final int centerX = width / 2, centerY = height / 2;
		// The radius breathes between 52 and 60 pixels, with a period of about 1 s.
		final float radius = 56 + 4 * (float) Math.sin(elapsed / 160.0);
		final float arrowX = centerX + (float) Math.sin(angle) * radius, arrowY = centerY - (float) Math.cos(angle) * radius;
		final int color = this.isAltTarget ? -14006 : -36964;
		final HudPainter text = renderer.textRenderer;
		// The painter's alpha is scaled by fade for this drawing and restored at the end, so later
		// drawing is unaffected.
		final float alpha = text.getAlpha();
		text.setAlpha(alpha * fade);
		renderer.drawGlow(Math.round(arrowX), Math.round(arrowY), 30, color, 0.8f);
		final Matrix3x2fStack stack = renderer.context.method_51448();
		// Translate then rotate, so the 22-pixel texture drawn from −11 to 11 turns around the
		// arrow point; the scale pops in with easeOutBack over the first 340 ms. popMatrix must
		// pair with this push.
		stack.pushMatrix();
		stack.translate(arrowX, arrowY);
		stack.rotate((float) angle);
		final float scale = AnimationUtils.easeOutBack(AnimationUtils.clamp01(elapsed / 340.0f));
		stack.scale(scale, scale);
		text.drawSquareTexture(DamageEffects.strings[19], -11, -11, 22, color);
		stack.popMatrix();
		// The distance uses only X and Z and is rounded to whole blocks.
		final int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
		// The label sits 26 pixels beyond the arrow on the same line, raised 5 pixels to centre
		// the 10-pixel text.
		text.drawTextCentered(this.targetPrefix + "" + distance + "",
			centerX + (float) Math.sin(angle) * (radius + 26),
			centerY - (float) Math.cos(angle) * (radius + 26) - 5, 10, -3338, true);
		text.setAlpha(alpha);
	}
}

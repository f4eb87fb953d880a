/*
 * Client-side combat visuals driven by JSON payloads: applyStateUpdate keeps one effect state per
 * player entity id in a shared static map, and applyCooldownUpdate records charge progress and an
 * absolute cooldown end time. On each frame, animateArms re-poses a weapon holder's arms,
 * renderWorld prunes the map and queues camera-facing beams, rings and sparks through drawBeam,
 * drawCircle and drawQuad, spawnParticles emits world particles, and renderVignette and renderHud
 * draw screen-edge bands and a cooldown arc. All state is static and shared by every caller, and
 * world geometry is given in world coordinates inside the camera-offset push started by
 * renderWorld.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_630;
import net.minecraft.class_9334;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class CombatOverlay {
	// Encoded string table, decoded when the class loads.
	private static final String[] STRINGS = {StringDecoder.decode("",
			-723401807), StringDecoder.decode("", 1916280767),
			StringDecoder.decode("", -845052577), StringDecoder.decode("", -2141627401),
			StringDecoder.decode("", 796674721),
			StringDecoder.decode("", -31135516),
			StringDecoder.decode("", 1023437568), StringDecoder.decode("", -94074550),
			StringDecoder.decode("", -882700702),
			StringDecoder.decode("", 1515419105),
			StringDecoder.decode("", 1427443049), StringDecoder.decode("", -110633605),
			StringDecoder.decode("", 1768499700),
			StringDecoder.decode("", -2004688000),
			StringDecoder.decode("", -1461705997),
			StringDecoder.decode("",
			-591543672), StringDecoder.decode("", 2055522984)};
	/**
	 * renderHud keeps the HUD visible whenever currentState equals this value.
	 */
	static final String shownState = STRINGS[0];
	/**
	 * Ray length used by findAimTarget, and the fallback endpoint distance when the ray hits
	 * nothing.
	 */
	private static final double reach = 96.0;
	/**
	 * One entry per player entity id; entries leave through the removal kind in applyStateUpdate,
	 * pruning in renderWorld, or reset.
	 */
	private static final Map<Integer, EffectState> states = new HashMap<>();
	/**
	 * Builds the single render layer shared by every effect drawn in renderWorld.
	 */
	private static final class_2960 overlayTexture = class_2960.method_60655(STRINGS[14], STRINGS[15]);
	/**
	 * Last reported progress, used as the HUD fill when no cooldown is running; the arc clamps it
	 * to 0..1.
	 */
	private static double progress;
	/**
	 * Wall-clock end of the cooldown in milliseconds, where 0 means no cooldown.
	 */
	private static long cooldownEndMillis;
	/**
	 * Time of the last cooldown update, which keeps the HUD visible for 1500 ms afterwards.
	 */
	private static long lastHitMillis;
	private static String currentState = STRINGS[11];
	/**
	 * HUD opacity eased toward 0 or 1 on each renderHud call.
	 */
	private static float fade;

	private CombatOverlay() {
	}

	/**
	 * Leaves lastHitMillis, currentState and fade untouched, so a HUD that is already showing
	 * still fades out normally.
	 */
	static void reset() {
		states.clear();
		progress = 0.0;
		cooldownEndMillis = 0L;
	}

	/**
	 * A payload whose effect equals STRINGS[3] only drops the player's entry; any other effect
	 * replaces it. A missing required key makes JsonObject.get return null and the getAs call
	 * throw, whereas STRINGS[7] is optional and defaults lifeMillis to 0.
	 */
	static void applyStateUpdate(JsonObject payload) {
		int playerId = payload.get(STRINGS[1]).getAsInt();
		String effect = payload.get(STRINGS[2]).getAsString();
		if (effect.equals(STRINGS[3])) {
			states.remove(Integer.valueOf(playerId));
			return;
		}
		EffectState existing = states.get(playerId);
		// Keeping the start time for a repeated kind stops timed animations from restarting; for
		// example, an entry of kind X started at 1000 keeps 1000 on a new X update at 1500, but a
		// switch to kind Y restarts at now.
		long startedAt = existing != null && existing.kind.equals(effect)
			? existing.startMillis : System.currentTimeMillis();
		// Arguments follow the record order: entityId, strength, durationMillis, lifeMillis.
		states.put(playerId, new EffectState(effect, startedAt, payload.get(STRINGS[4]).getAsInt(),
			payload.get(STRINGS[5]).getAsFloat(), payload.get(STRINGS[6]).getAsInt(),
			payload.has(STRINGS[7]) ? payload.get(STRINGS[7]).getAsInt() : 0));
	}

	/**
	 * Turns the relative remaining time into an absolute end, so 5000 ms received at time t ends
	 * at t+5000; zero or negative values clear the cooldown.
	 */
	static void applyCooldownUpdate(JsonObject payload) {
		progress = payload.get(STRINGS[8]).getAsDouble();
		long remaining = payload.get(STRINGS[9]).getAsLong();
		cooldownEndMillis = remaining > 0L ? System.currentTimeMillis() + remaining : 0L;
		lastHitMillis = System.currentTimeMillis();
	}

	/**
	 * The check fails when the component read from the stack is absent or differs from
	 * weaponModel.
	 */
	static boolean isHoldingWeapon(class_1657 player) {
		class_2960 model = player.method_6047().method_58694(class_9334.field_54199);
		return model != null && model.equals(weaponModel);
	}

	/**
	 * Declared after its first use, but static initializers run in textual order during class
	 * loading, so it is set before any method reads it.
	 */
	private static final class_2960 weaponModel = class_2960.method_60655(STRINGS[14], STRINGS[16]);

	/**
	 * Overwrites the rotations of the given model parts in place, and only for a player entity
	 * holding the weapon; otherwise the parts keep their incoming pose. The arm argument picks
	 * which arm bears the weapon, and side mirrors every yaw offset (+1 for field_6183, -1
	 * otherwise).
	 */
	public static void animateArms(int playerId, class_1306 arm, class_630 head, class_630 body,
			class_630 rightArm, class_630 leftArm) {
		class_310 client = class_310.method_1551();
		if (client.field_1687 == null) {
			return;
		}
		if (!(client.field_1687.method_8469(playerId) instanceof class_1657 player)) {
			return;
		}
		if (!isHoldingWeapon(player)) {
			return;
		}
		boolean right = arm == class_1306.field_6183;
		class_630 bearingArm = right ? rightArm : leftArm;
		class_630 offArm = right ? leftArm : rightArm;
		float side = right ? 1.0f : -1.0f;
		EffectState state = states.get(playerId);
		// These are the same two kinds that renderWorld draws as a burst and an aura.
		boolean raised = state != null
			&& (state.kind.equals(STRINGS[6]) || state.kind.equals(STRINGS[10]));
		if (raised) {
			float headPitch = head.field_3654;
			// -1.5708 radians (minus a quarter turn) lifts the arm to horizontal, and adding the
			// head pitch makes it follow the look.
			bearingArm.field_3654 = -1.5708f + headPitch;
			bearingArm.field_3675 = -0.1f * side + head.field_3675;
			bearingArm.field_3674 = 0.0f;
			offArm.field_3654 = -1.5708f + headPitch + 0.1f;
			offArm.field_3675 = 0.55f * side + head.field_3675;
			offArm.field_3674 = 0.0f;
			if (state.kind.equals(STRINGS[10])) {
				// A sine of time/25 ms gives a ±0.015 tremor with a period of about 157 ms, added
				// equally to both arms.
				float charge = (float) Math.sin(System.currentTimeMillis() / 25.0)
					* 0.015f;
				bearingArm.field_3654 += charge;
				offArm.field_3654 += charge;
			}
		} else if (player.method_5624()) {
			// brace swings ±0.08 with player.field_42108.method_48569(), and the two arms move in
			// opposite directions while the body twists toward the bearing side.
			float brace = (float) Math.sin(player.field_42108.method_48569() * 0.66f) * 0.08f;
			bearingArm.field_3654 = -0.55f + brace;
			bearingArm.field_3675 = -0.35f * side;
			bearingArm.field_3674 = 0.0f;
			offArm.field_3654 = -1.25f - brace;
			offArm.field_3675 = 0.85f * side;
			offArm.field_3674 = 0.0f;
			body.field_3675 += 0.12f * side;
		} else {
			// Keeps 15% of the incoming pitch so some of the existing swing still shows; for
			// example, an incoming 0.4 becomes -0.85 + 0.06 = -0.79.
			bearingArm.field_3654 = -0.85f + bearingArm.field_3654 * 0.15f;
			bearingArm.field_3675 = -0.12f * side;
			bearingArm.field_3674 = 0.0f;
			offArm.field_3654 = -1.05f;
			offArm.field_3675 = 0.6f * side;
			offArm.field_3674 = 0.0f;
		}
	}

	/**
	 * Geometry is not drawn here: each draw is queued as a callback with values captured now
	 * (base, phase, now), so later frames do not change what was queued. Iterating over Map.copyOf
	 * keeps the loop independent of changes to states while it runs. The push at the start and the
	 * pop at the end must stay paired.
	 */
	static void renderWorld(WorldRenderContext context) {
		class_310 client = class_310.method_1551();
		if (client.field_1687 == null || client.field_1724 == null) {
			states.clear();
			return;
		}
		// Drops entries whose entity is no longer present in the world, so the map cannot grow
		// with stale ids.
		states.keySet().removeIf(id -> client.field_1687.method_8469(id) == null);
		if (states.isEmpty()) {
			return;
		}
		class_243 cam = context.worldState().field_63082.field_63078;
		if (cam == null) {
			return;
		}
		float delta = client.method_61966().method_60637(false);
		long now = System.currentTimeMillis();
		class_4587 matrices = context.matrices();
		matrices.method_22903();
		// Subtracting the camera position lets every draw helper work in world coordinates.
		matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
		class_1921 layer = class_12249.method_75974(CombatOverlay.overlayTexture, 0.0F, 0.0F);
		for (Map.Entry<Integer, EffectState> entry : Map.copyOf(states).entrySet()) {
			if (!(client.field_1687.method_8469(entry.getKey()) instanceof class_1657 player)) {
				continue;
			}
			EffectState state = entry.getValue();
			class_243 base = CombatOverlay.orbPosition(client, player, delta);
			// Elapsed time over duration, clamped to 0..1, where Math.max(1, …) avoids a division
			// by zero; for example, 250 ms into a 1000 ms burst gives 0.25.
			if (state.kind.equals(STRINGS[6])) {
				float phase = AnimationUtils.clamp01(
					(float) (now - state.startMillis) / Math.max(1, state.durationMillis));
				context.commandQueue().method_73483(matrices, layer,
					(entryF, consumer) -> CombatOverlay.renderBurstWrapper(base, player,
						delta, phase, now, cam, entryF, consumer));
				continue;
			}
			if (state.kind.equals(STRINGS[10])) {
				class_243 hit = CombatOverlay.findAimTarget(client, player, state, base, delta);
				// When the tracked player is the aura's target and the view option is on, the beam
				// stops 1.3 short of the hit point and the orb is hidden.
				boolean viewed = state.entityId >= 0
					&& state.entityId == TrackedPlayerState.getTrackedPlayerId()
					&& client.field_1690.method_31044().method_31034();
				class_243 to = viewed ? CombatOverlay.clampDistance(base, hit, 1.3)
					: hit;
				context.commandQueue().method_73483(matrices, layer,
					(entryF, consumer) -> CombatOverlay.renderAuraWrapper(base, to,
						state, now, cam, viewed, entryF, consumer));
				continue;
			}
			// Only kind STRINGS[9] reaches the flash code below; any other unknown kind is
			// skipped.
			if (!state.kind.equals(STRINGS[9])) {
				continue;
			}
			// Fades linearly from 1 to 0 over 1500 ms; at 600 ms it is 0.6. Only the local player
			// holding the weapon gets the flash.
			float fade = 1.0f - AnimationUtils.clamp01((now - state.startMillis) / 1500.0f);
			if (player != client.field_1724 || fade <= 0.0f || !CombatOverlay.isHoldingWeapon(player)) {
				continue;
			}
			class_243 aim = player.method_5828(delta);
			context.commandQueue().method_73483(matrices, layer,
				(entryF, consumer) -> CombatOverlay.renderFlashWrapper(base, aim, fade, now,
					cam, entryF, consumer));
		}
		matrices.method_22909();
	}

	/**
	 * Builds a side axis from the look direction and world up, falling back to the x axis when the
	 * look is nearly vertical and that probe vanishes, then an up axis from both. Offsets are
	 * smaller for the camera entity in the method_31034 view (0.6 forward, 0.26 side, -0.19 up)
	 * than for other cases (1.05, 0.28, -0.22).
	 */
	private static class_243 orbPosition(class_310 client, class_1657 player,
			float delta) {
		class_243 eye = player.method_5836(delta);
		class_243 look = player.method_5828(delta);
		class_243 rightProbe = look.method_1036(new class_243(0.0, 1.0, 0.0));
		class_243 rightDir = rightProbe.method_1027() < 1.0E-6 ? new class_243(1.0, 0.0, 0.0)
			: rightProbe.method_1029();
		class_243 upDir = rightDir.method_1036(look).method_1029();
		boolean firstPerson = player == client.method_1560()
			&& client.field_1690.method_31044().method_31034();
		return firstPerson
			? eye.method_1019(look.method_1021(0.6)).method_1019(rightDir.method_1021(0.26))
				.method_1019(upDir.method_1021(-0.19))
			: eye.method_1019(look.method_1021(1.05)).method_1019(rightDir.method_1021(0.28))
				.method_1019(upDir.method_1021(-0.22));
	}

	/**
	 * Casts a ray of length reach from the eye along the look; a miss uses the full-length point.
	 * If the state's entityId is a player, its box is shifted to the interpolated position and
	 * TargetRenderer finds an entry point along the look. That point replaces the end when its
	 * squared distance is less than the end's squared distance plus 1, so a point slightly beyond
	 * a block hit still snaps to the target.
	 */
	private static class_243 findAimTarget(class_310 client, class_1657 player,
			EffectState state, class_243 base, float delta) {
		class_243 eye = player.method_5836(delta);
		class_243 look = player.method_5828(delta);
		class_3965 hit = client.field_1687.method_17742(new class_3959(eye,
			eye.method_1019(look.method_1021(reach)), class_3959.class_3960.field_17558,
			class_3959.class_242.field_1348, player));
		class_243 end = hit.method_17783() == class_239.class_240.field_1333
			? eye.method_1019(look.method_1021(reach))
			: hit.method_17784();
		if (state.entityId >= 0 && client.field_1687.method_8469(state.entityId) instanceof class_1657 victim) {
			class_238 box = victim.method_5829().method_997(
				victim.method_30950(delta).method_1020(victim.method_73189()));
			class_243 entryPoint = TargetRenderer.findClosestPointOnBox(box, eye, look,
				Math.max(1.0, eye.method_1022(end)));
			if (eye.method_1025(entryPoint) < eye.method_1025(end) + 1.0) {
				end = entryPoint;
			}
		}
		return end;
	}

	/**
	 * Three rings offset by a third of a cycle each loop 1.6 times over the burst, shrinking from
	 * 0.49 to 0.04 (times scale) while growing in alpha; for example, phase 0.5 and i=1 give
	 * ringPhase 0.133 and radius about 0.43. Two short beams across the orb along the aim grow in
	 * width and alpha with phase.
	 */
	private static void drawBurst(class_4587.class_4665 entry, class_4588 consumer, class_243 base,
			class_1657 player, float delta, float phase, long now, class_243 cam) {
		class_243 aim = player.method_5828(delta);
		double scale = CombatOverlay.segmentScale(base, cam);
		for (int i = 0; i < 3; ++i) {
			float ringPhase = (phase * 1.6f + (float) i / 3.0f) % 1.0f;
			double radius = (0.45 * (1.0f - ringPhase) + 0.04) * scale;
			CombatOverlay.drawCircle(entry, consumer, base, aim, radius,
				(0.012 + 0.01 * phase) * scale, ringPhase * 0.9f, 0xFF4D7E,
				(double) now / 200.0 + (double) i);
		}
		CombatOverlay.drawBeam(entry, consumer, base.method_1020(aim.method_1021(0.04)),
			base.method_1019(aim.method_1021(0.04)), 0.05 + 0.12 * phase, 0.4f + 0.6f * phase,
			0xFFFFFF, cam);
		CombatOverlay.drawBeam(entry, consumer, base.method_1020(aim.method_1021(0.06)),
			base.method_1019(aim.method_1021(0.06)), 0.12 + 0.25 * phase, 0.35f * phase, 0xFF2E63,
			cam);
	}

	/**
	 * Returns a point maxDist short of to; for example, a length of 5.0 with maxDist 1.3 gives the
	 * point 3.7 from the start. Lengths up to maxDist + 0.1 collapse to from, which gives a
	 * zero-length beam.
	 */
	private static class_243 clampDistance(class_243 from, class_243 to, double maxDist) {
		class_243 delta = to.method_1020(from);
		double len = delta.method_1033();
		if (len <= maxDist + 0.1) {
			return from;
		}
		return from.method_1019(delta.method_1021((len - maxDist) / len));
	}

	/**
	 * Three concentric beams, outer to inner, widen with scale = 1 + 0.9·strength and with a pulse
	 * of 1 ± 0.17 built from two sines. Four dashes 0.8 long travel from base to target, wrapping
	 * modulo the segment length and capped at its end, with a ring near the base.
	 */
	private static void drawAura(class_4587.class_4665 entry, class_4588 consumer, class_243 base,
			class_243 target, EffectState state, long now, class_243 cam, boolean showOrb) {
		float strength = state.strength;
		float pulse = 1.0f + (float) Math.sin(now / 18.0) * 0.12f
			+ (float) Math.sin(now / 7.0) * 0.05f;
		double scale = 1.0 + strength * 0.9;
		CombatOverlay.drawBeam(entry, consumer, base, target, 0.16 * scale * pulse,
			0.22f + 0.18f * strength, 0xFF1F55, cam);
		CombatOverlay.drawBeam(entry, consumer, base, target, 0.065 * scale * pulse,
			0.75f, 0xFF5C8E, cam);
		CombatOverlay.drawBeam(entry, consumer, base, target, 0.022 * scale, 1.0f,
			0xFFFFFF, cam);
		class_243 segment = target.method_1020(base);
		double segLen = segment.method_1033();
		if (segLen > 0.1) {
			class_243 forward = segment.method_1021(1.0 / segLen);
			for (int i = 0; i < 4; ++i) {
				double offset = ((double) now / 9.0 + (double) i * segLen / 4.0)
					% segLen;
				CombatOverlay.drawBeam(entry, consumer, base.method_1019(forward.method_1021(offset)),
					base.method_1019(forward.method_1021(Math.min(segLen, offset + 0.8))),
					0.09 * scale, 0.55f, 0xFFB3C9, cam);
			}
			double segScale = CombatOverlay.segmentScale(base, cam);
			CombatOverlay.drawCircle(entry, consumer,
				base.method_1019(forward.method_1021(0.05)), forward,
				(0.09 + 0.03 * Math.sin((double) now / 30.0)) * segScale,
				0.015 * segScale, 0.9f, 0xFFFFFF, (double) now / 90.0);
		}
		// Past this point everything is drawn around the target: a vertical bar, a ring facing
		// back toward the base, and sparks.
		if (!showOrb) {
			return;
		}
		float orb = 0.3f + 0.15f * (float) Math.sin(now / 22.0)
			+ 0.25f * strength;
		CombatOverlay.drawBeam(entry, consumer, target.method_1023(0.0, orb / 2.0f, 0.0),
			target.method_1031(0.0, orb / 2.0f, 0.0), orb * 0.6, 0.85f, 0xFFFFFF, cam);
		class_243 back = segLen > 0.1 ? segment.method_1021(-1.0 / segLen)
			: new class_243(0.0, 1.0, 0.0);
		CombatOverlay.drawCircle(entry, consumer, target.method_1019(back.method_1021(0.03)), back,
			0.18 + 0.08 * Math.sin((double) now / 40.0) + 0.1 * strength, 0.02, 0.8f,
			0xFF4D7E, (double) now / 60.0);
		// Successive sparks advance by 2.39996 rad. Each cycles p from 0 to 1 every 160 ms, moving
		// outward up to 0.6, dropping by p²·0.3, and thinning and fading by 1 - p.
		for (int i = 0; i < (AnimationUtils.disabled ? 4 : 8); ++i) {
			double angle = (double) i * 2.39996 + (double) now / 50.0;
			class_243 dir = back.method_1031(Math.cos(angle) * 0.7, Math.sin(angle * 1.3) * 0.7,
				Math.sin(angle) * 0.7).method_1029();
			double p = ((double) now / 160.0 + (double) i * 0.13) % 1.0;
			CombatOverlay.drawBeam(entry, consumer, target.method_1019(dir.method_1021(0.08 + p * 0.6)),
				target.method_1019(dir.method_1021(0.16 + p * 0.6))
					.method_1031(0.0, -p * p * 0.3, 0.0), 0.018 * (1.0 - p), (float) (1.0 - p),
				i % 2 == 0 ? 0xFFE0A0 : 0xFF6E96, cam);
		}
	}

	/**
	 * Squaring fade makes the flash die off faster; below f = 0.02 (fade ≈ 0.14) nothing is drawn.
	 * For example, fade 0.5 gives f 0.25 and a first-beam alpha of 0.1375.
	 */
	private static void drawFlash(class_4587.class_4665 entry, class_4588 consumer, class_243 tip,
			class_243 aim, float fade, long now, class_243 cam) {
		float f = fade * fade;
		if (f < 0.02f) {
			return;
		}
		float pulse = 0.85f + 0.15f * (float) Math.sin(now / 45.0);
		// Both beams run from 0.55 behind the tip along the aim up to the tip, and a short
		// vertical bar marks the tip itself.
		class_243 from = tip.method_1020(aim.method_1021(0.55));
		CombatOverlay.drawBeam(entry, consumer, from, tip, 0.05 * pulse, 0.55f * f,
			0xFF6A2A, cam);
		CombatOverlay.drawBeam(entry, consumer, from, tip, 0.12 * pulse, 0.22f * f,
			0xFF3B1F, cam);
		CombatOverlay.drawBeam(entry, consumer, tip.method_1023(0.0, 0.05, 0.0),
			tip.method_1031(0.0, 0.05, 0.0), 0.07 * pulse, 0.8f * f, 0xFFD08A, cam);
	}

	/**
	 * Runs only for STRINGS[9] states of players holding the weapon, within lifeMillis of the
	 * start, and not for the camera entity in the method_31034 view. Because the lifeMillis check
	 * comes first, a state received without the optional key (lifeMillis 0) emits almost nothing.
	 */
	static void spawnParticles(class_310 client) {
		if (client.field_1687 == null || client.field_1724 == null || client.method_1493()) {
			return;
		}
		long now = System.currentTimeMillis();
		class_5819 random = client.field_1687.field_9229;
		for (Map.Entry<Integer, EffectState> entry : states.entrySet()) {
			EffectState state = entry.getValue();
			if (!state.kind.equals(STRINGS[9])
				|| !(client.field_1687.method_8469(entry.getKey()) instanceof class_1657 firer) || !CombatOverlay.isHoldingWeapon(
					firer)) {
				continue;
			}
			long age = now - state.startMillis;
			if (age > state.lifeMillis) {
				continue;
			}
			if (firer == client.method_1560() && client.field_1690.method_31044()
				.method_31034()) {
				continue;
			}
			int i = 0;
			// Uses a partial tick of 1.0, meaning end-of-tick positions, because this runs outside
			// the frame's own delta.
			float tickDelta = 1.0f;
			class_243 aim = firer.method_5828(tickDelta);
			class_243 orb = CombatOverlay.orbPosition(client, firer, tickDelta);
			class_243 sideProbe = aim.method_1036(new class_243(0.0, 1.0, 0.0));
			class_243 side = sideProbe.method_1027() < 1.0E-6 ? new class_243(1.0, 0.0, 0.0)
				: sideProbe.method_1029();
			class_243 boltPoint = orb.method_1020(aim.method_1021(0.35));
			// Under 1600 ms of age, particles leave from behind the orb with a random side
			// direction and upward velocity (side 0.05–0.09, up 0.02–0.05). From 1600 to 4000 ms,
			// only sparse rising particles appear, and nothing is emitted after that.
			if (age < 1600L) {
				if (i == 0 || random.method_43048(3) == 0) {
					double dir = random.method_43056() ? 1.0 : -1.0;
					class_243 point = i != 0 ? orb.method_1019(aim.method_1021(0.25)) : boltPoint;
					class_243 velocity = side.method_1021(dir * (0.05 + random.method_43058() * 0.04))
						.method_1031(0.0, 0.02 + random.method_43058() * 0.03, 0.0);
					client.field_1687.method_8406(class_2398.field_46911, point.field_1352, point.field_1351,
						point.field_1350, velocity.field_1352, velocity.field_1351, velocity.field_1350);
				}
				if (random.method_43048(4) == 0) {
					client.field_1687.method_8406(class_2398.field_27783, orb.field_1352,
						orb.field_1351, orb.field_1350, aim.field_1352 * 0.02, 0.02, aim.field_1350 * 0.02);
				}
				continue;
			}
			if (age >= 4000L) {
				continue;
			}
			if (random.method_43048(i != 0 ? 9 : 5) != 0) {
				continue;
			}
			client.field_1687.method_8406(class_2398.field_11251, orb.field_1352, orb.field_1351, orb.field_1350,
				(random.method_43058() - 0.5) * 0.01, 0.025,
				(random.method_43058() - 0.5) * 0.01);
			if (random.method_43048(7) == 0) {
				client.field_1687.method_8406(class_2398.field_27783, orb.field_1352, orb.field_1351,
					orb.field_1350, 0.0, 0.01, 0.0);
			}
		}
	}

	/**
	 * For each STRINGS[10] state whose entityId is the tracked player, draws one-pixel bands on
	 * all four edges that fade inward; several matching states stack. Alpha is (60 + 70·strength)
	 * scaled by 0.8–1.0, so strength 1 peaks at 130. The band count is h/9 with a minimum of 8;
	 * for example, h=270 gives 30 bands, and band i has alpha·(1 - i/30).
	 */
	static void renderVignette(class_332 context, String arm) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1690.field_1842) {
			return;
		}
		long now = System.currentTimeMillis();
		int w = context.method_51421();
		int h = context.method_51443();
		for (EffectState state : states.values()) {
			if (!state.kind.equals(STRINGS[10])) {
				continue;
			}
			if (state.entityId != TrackedPlayerState.getTrackedPlayerId()) {
				continue;
			}
			int alpha = Math.round((60.0f + 70.0f * state.strength)
				* (0.8f + 0.2f * (float) Math.sin(now / 60.0)));
			int layers = Math.max(8, h / 9);
			for (int i = 0; i < layers; ++i) {
				int a = Math.round(alpha * (1.0f - (float) i / layers));
				int color = (a << 24) | 0xff1f3c;
				context.method_25294(0, i, w, i + 1, color);
				context.method_25294(0, h - i - 1, w, h - i, color);
				context.method_25294(i, 0, i + 1, h, color);
				context.method_25294(w - i - 1, 0, w - i, h, color);
			}
		}
	}

	static void setCurrentState(String state) {
		// A null state restores the default STRINGS[11].
		currentState = state == null ? STRINGS[11] : state;
	}

	/**
	 * fade moves 20% of the way toward its target on each call, so its speed follows the call
	 * rate: from 0 it goes 0.2, 0.36, 0.488, and from 1 it takes 18 calls to drop below 0.02 and
	 * stop drawing.
	 */
	static void renderHud(HudBarRenderer bars, int screenWidth, int screenHeight) {
		long now = System.currentTimeMillis();
		boolean cooling = cooldownEndMillis > now;
		// Stay visible in the shown state, or briefly after an update while charging or cooling down.
		boolean shown = CombatOverlay.shownState.equals(currentState)
			|| (now - lastHitMillis < 1500L
				&& (progress > 0.01 || cooling));
		fade += ((shown ? 1.0f : 0.0f) - fade) * 0.2f;
		if (fade < 0.02f) {
			return;
		}
		HudPainter hud = bars.textRenderer;
		hud.setAlpha(fade);
		int cx = screenWidth / 2;
		int cy = screenHeight / 2;
		int radius = 34;
		int outer = radius + 3;
		int span = 80;
		// During a cooldown the fill is remaining/15000, so a 15 s cooldown starts full and a
		// longer one is clamped by the arc. Otherwise the ring colour blends through three colours
		// with fill 0.5 as the middle stop.
		float fill = cooling ? (float) (cooldownEndMillis - now) / 15000.0f
			: (float) progress;
		int ring = cooling
			? AnimationUtils.blendColor(0xFFFF2E45, 0xFFFF9AA6,
				0.5f + 0.5f * (float) Math.sin(now / 110.0))
			: (fill < 0.5f
				? AnimationUtils.blendColor(0xFF6FE3FF, 0xFFFFC85A, fill * 2.0f)
				: AnimationUtils.blendColor(0xFFFFC85A, 0xFFFF3B4E, (fill - 0.5f) * 2.0f));
		hud.drawArc(cx - outer, cy - outer, outer * 2, outer * 2, 9,
			span / 2, span, 0x30000000);
		hud.drawArc(cx - radius, cy - radius, radius * 2, radius * 2, 4,
			span / 2, span, 0x55FFFFFF);
		int fillArc = Math.round(span * Math.clamp(fill, 0.0f, 1.0f));
		if (fillArc > 0) {
			hud.drawArc(cx - outer, cy - outer, outer * 2, outer * 2, 9,
				-span / 2 + fillArc, fillArc, AnimationUtils.withAlpha(ring, 0.30f));
			hud.drawArc(cx - radius, cy - radius, radius * 2, radius * 2, 4,
				-span / 2 + fillArc, fillArc, ring);
			// The glow sits at the end of the filled arc, in degrees from -40; fill 0.5 gives
			// fillArc 40, an angle of 0, and a glow at (cx + 34, cy). The y value is subtracted
			// because screen y grows downward.
			double rad = Math.toRadians(-span / 2 + fillArc);
			bars.drawGlow(cx + (int) Math.round(Math.cos(rad) * radius),
				cy - (int) Math.round(Math.sin(rad) * radius), 13, ring,
				0.35f + 0.45f * fill);
		}
		// Short tick marks at the +40° and -40° ends of the arc.
		hud.fillRect(cx + (int) Math.round(Math.cos(Math.toRadians(span / 2)) * radius) - 1,
			cy - (int) Math.round(Math.sin(Math.toRadians(span / 2)) * radius) - 1, 3, 1,
			0x80FFFFFF);
		hud.fillRect(
			cx + (int) Math.round(Math.cos(Math.toRadians(-span / 2)) * radius) - 1,
			cy + (int) Math.round(Math.sin(Math.toRadians(span / 2)) * radius), 3, 1,
			0x80FFFFFF);
		if (cooling) {
			// Rounds up, so 1001 ms left shows 2.
			long seconds = (cooldownEndMillis - now + 999L) / 1000L;
			int width = 176;
			int height = 34;
			int bx = cx - width / 2;
			int by = cy + radius + 10;
			float fillPulse = HudBarRenderer.pulseAlpha(2.2);
			bars.drawGlow(cx, by + height / 2, 46, 0xFFFF2E45,
				0.16f + 0.12f * fillPulse);
			bars.drawSegmentFull(Branding.WEAPON_IDLE, bx, by, width, height);
			hud.drawSquareTexture(STRINGS[12], bx + 10, by + 8, 18.0f,
				AnimationUtils.blendColor(0xFFFF4D5E, 0xFFFFFFFF, 0.3f * fillPulse));
			hud.drawText(STRINGS[13], bx + 34, by + 9, 14, 0xFFF9F2F6, true);
			String secText = seconds + "";
			hud.drawText(secText,
				bx + width - 12 - hud.textWidth(secText, 14, true), by + 9, 14,
				0xFFFF3872, true);
			int trackW = width - 16;
			// The bar shrinks as the cooldown runs; 7500 ms left on a 160-pixel track gives 80.
			int done = Math.round(
				trackW * (cooldownEndMillis - now) / 15000.0f);
			hud.fillRect(bx + 8, by + height - 5, trackW, 2, 0x40FFFFFF);
			hud.fillRect(bx + 8, by + height - 5, done, 2, 0xFFFF4D5E);
		}
		// Restores full alpha so later HUD drawing is not dimmed.
		hud.setAlpha(1.0f);
	}

	/**
	 * Builds a strip of quads whose side axis is perpendicular to both the beam and the
	 * camera-to-point direction, so the strip faces the camera; a degenerate side falls back to
	 * the x axis. Width is scaled separately at each end of a piece.
	 */
	private static void drawBeam(class_4587.class_4665 entry, class_4588 consumer, class_243 p0,
			class_243 p1, double width, float alpha, int color, class_243 cam) {
		class_243 d = p1.method_1020(p0);
		// Subdivide beams close to the camera so the per-point width scaling stays smooth.
		int sub = Math.min(p0.method_1022(cam), p1.method_1022(cam)) < 3.0
			? Math.clamp((int) Math.ceil(d.method_1033() / 0.5), 1, 24) : 1;
		for (int s = 0; s < sub; ++s) {
			class_243 a = p0.method_1019(d.method_1021((double) s / sub));
			class_243 b = p0.method_1019(d.method_1021((double) (s + 1) / sub));
			double wa = width * CombatOverlay.segmentScale(a, cam);
			double wb = width * CombatOverlay.segmentScale(b, cam);
			class_243 anchor = a.method_1020(cam);
			class_243 side = d.method_1036(anchor);
			if (side.method_1027() < 1.0E-9) {
				side = new class_243(1.0, 0.0, 0.0);
			}
			class_243 w = side.method_1029();
			CombatOverlay.drawQuad(entry, consumer, a.method_1020(w.method_1021(wa)),
				b.method_1020(w.method_1021(wb)), b.method_1019(w.method_1021(wb)), a.method_1019(w.method_1021(wa)),
				color, alpha);
		}
	}

	/**
	 * Distance/3 clamped to 0.12..1, so widths shrink linearly within 3 units of the camera; for
	 * example, 1.5 away gives 0.5.
	 */
	private static double segmentScale(class_243 point, class_243 cam) {
		return Math.clamp(point.method_1022(cam) / 3.0, 0.12, 1.0);
	}

	/**
	 * Lays a ring of quads in the plane perpendicular to normal, with a fixed tangent when normal
	 * is vertical. Each quad spans thickness inward and outward, so the ring is 2·thickness wide,
	 * and phase rotates the starting angle. The segment count is 16 or 28 depending on
	 * AnimationUtils.disabled.
	 */
	private static void drawCircle(class_4587.class_4665 entry, class_4588 consumer, class_243 center,
			class_243 normal, double radius, double thickness, float alpha, int color,
			double phase) {
		class_243 up = new class_243(0.0, 1.0, 0.0);
		class_243 tangent = normal.method_1036(up);
		if (tangent.method_1027() < 1.0E-6) {
			tangent = new class_243(1.0, 0.0, 0.0);
		}
		tangent = tangent.method_1029();
		class_243 bitangent = normal.method_1036(tangent).method_1029();
		int segments = AnimationUtils.disabled ? 16 : 28;
		for (int i = 0; i < segments; ++i) {
			double a0 = 6.283185307179586 * i / segments + phase;
			double a1 = 6.283185307179586 * (i + 1) / segments + phase;
			class_243 p0 = center.method_1019(tangent.method_1021(Math.cos(a0) * radius))
				.method_1019(bitangent.method_1021(Math.sin(a0) * radius));
			class_243 p1 = center.method_1019(tangent.method_1021(Math.cos(a1) * radius))
				.method_1019(bitangent.method_1021(Math.sin(a1) * radius));
			class_243 d0 = tangent.method_1021(Math.cos(a0) * thickness)
				.method_1019(bitangent.method_1021(Math.sin(a0) * thickness));
			class_243 d1 = tangent.method_1021(Math.cos(a1) * thickness)
				.method_1019(bitangent.method_1021(Math.sin(a1) * thickness));
			CombatOverlay.drawQuad(entry, consumer, p0.method_1020(d0), p1.method_1020(d1),
				p1.method_1019(d1), p0.method_1019(d0), color, alpha);
		}
	}

	// Emits both windings so the quad is visible from either side.
	private static void drawQuad(class_4587.class_4665 entry, class_4588 consumer, class_243 a, class_243 b,
			class_243 c, class_243 d, int color, float alpha) {
		// color must be 0xRRGGBB with an empty top byte, because alpha is ORed into bits 24–31.
		int a8 = Math.round(AnimationUtils.clamp01(alpha) * 255.0f);
		int argb = (a8 << 24) | color;
		CombatOverlay.putVertex(entry, consumer, a, 0.0f, 0.0f, argb);
		CombatOverlay.putVertex(entry, consumer, b, 1.0f, 0.0f, argb);
		CombatOverlay.putVertex(entry, consumer, c, 1.0f, 1.0f, argb);
		CombatOverlay.putVertex(entry, consumer, d, 0.0f, 1.0f, argb);
		CombatOverlay.putVertex(entry, consumer, d, 0.0f, 1.0f, argb);
		CombatOverlay.putVertex(entry, consumer, c, 1.0f, 1.0f, argb);
		CombatOverlay.putVertex(entry, consumer, b, 1.0f, 0.0f, argb);
		CombatOverlay.putVertex(entry, consumer, a, 0.0f, 0.0f, argb);
	}

	/**
	 * Every vertex gets the same overlay constant, light value 0x00F000F0 and an upward normal;
	 * only the position, colour and UV corner vary.
	 */
	private static void putVertex(class_4587.class_4665 entry, class_4588 consumer, class_243 pos,
			float u, float v, int color) {
		consumer.method_56824(entry, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
			.method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444)
			.method_60803(0x00F000F0).method_60831(entry, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Each wrapper adapts a draw helper to the (entry, consumer) callback form queued in
	 * renderWorld.
	 */
	private static void renderFlashWrapper(class_243 tip, class_243 aim, float fade, long now, class_243 cam,
			class_4587.class_4665 entry, class_4588 consumer) {
		CombatOverlay.drawFlash(entry, consumer, tip, aim, fade, now, cam);
	}

	private static void renderAuraWrapper(class_243 base, class_243 to, EffectState state, long now,
			class_243 cam, boolean viewed, class_4587.class_4665 entry, class_4588 consumer) {
		// viewed is inverted, so the orb is drawn only when the beam is not shortened for the
		// tracked view.
		CombatOverlay.drawAura(entry, consumer, base, to, state, now, cam, !viewed);
	}

	private static void renderBurstWrapper(class_243 base, class_1657 player, float delta,
			float phase, long now, class_243 cam, class_4587.class_4665 entry, class_4588 consumer) {
		CombatOverlay.drawBurst(entry, consumer, base, player, delta, phase, now, cam);
	}

	/**
	 * One effect per player: kind selects the visual, startMillis drives timing, entityId is the
	 * aimed-at entity (negative means none), durationMillis scales the burst and lifeMillis limits
	 * particles.
	 */
	private record EffectState(String kind, long startMillis, int entityId, float strength,
	                           int durationMillis, int lifeMillis) {
	}
}

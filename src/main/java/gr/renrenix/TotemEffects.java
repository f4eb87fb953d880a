/*
 * Draws totem pop and hit effects from timestamps kept per entity id: onTotemEvent records a start
 * and end time for a pop in popTimers, or a start time for a hit in hitTimers. getIntensity turns
 * a pop timer into a 0–1 fade and deletes the timer once it has fully faded. animateLimbs,
 * renderWorldEffects and renderOverlay read that shared state on every call. The world effects
 * queue one render callback per entity, and each callback builds two-sided quads through
 * renderQuad and addVertex. The overlay either draws shaded edge bands when
 * AnimationUtils.disabled is set, or runs a fullscreen shader pass over a copy of the screen.
 */
package gr.renrenix;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_638;

import org.joml.Matrix3x2f;

/**
 * Renders the helical energy bands that wrap an entity during a pop, the ring drawn
 * around an entity on a hit, the fullscreen overlay for the tracked player and the
 * limb animation played during a pop.
 */
@SuppressWarnings("deprecation")
public final class TotemEffects {
	private TotemEffects() {
	}

	/**
	 * Entries 0 to 3 are the event keys and the pop type value read by onTotemEvent. Entry 4 is
	 * the namespace of every resource id built below.
	 */
	private static final String[] STRINGS = {
			StringDecoderEleven.decode("", -1307245378),
			StringDecoderEleven.decode("", 1548010663),
			StringDecoderEleven.decode("", -2125008405),
			StringDecoderEleven.decode("", -2076774473),
			StringDecoderEleven.decode("", 400765708),
			StringDecoderEleven.decode("", -2031759965),
			StringDecoderEleven.decode("", -521998242),
			StringDecoderEleven.decode("", 1383132123),
			StringDecoderEleven.decode("", 1136288751),
			StringDecoderEleven.decode("", 1783994240)
	};

	// overlay pipeline and textures
	private static final RenderPipeline overlayPipeline = RenderPipeline.builder(class_10799.field_56864)
			.withLocation(class_2960.method_60655(STRINGS[4], STRINGS[5]))
			.withFragmentShader(class_2960.method_60655(STRINGS[4], STRINGS[6]))
			.withSampler(STRINGS[7])
			.build();
	private static final class_2960 overlayTexture = class_2960.method_60655(STRINGS[4], STRINGS[8]);
	private static final class_2960 glowTexture = class_2960.method_60655(STRINGS[4], STRINGS[9]);
	/**
	 * The primary and secondary colors alternate by strand in the spiral: even strands get the
	 * first, odd strands the second. The two frost colors are used only by the hit halo.
	 */
	private static final int primaryColor = 0xFFD860;
	private static final int secondaryColor = 0xFFF8E0;
	private static final int frostColorLight = 0xA070FF;
	private static final int frostColorBright = 0xE8D8FF;

	// effect state
	private static final int FLASH_DURATION_MS = 420;
	/**
	 * The value is {start, end} in epoch milliseconds. getIntensity removes an entry 300 ms after
	 * its end, so a finished pop still fades out before it disappears.
	 */
	private static final Map<Integer, long[]> popTimers = new HashMap<>();
	/**
	 * The value is the hit start in milliseconds. renderWorldEffects drops entries older than
	 * FLASH_DURATION_MS.
	 */
	private static final Map<Integer, Long> hitTimers = new HashMap<>();

	static void onTotemEvent(JsonObject event) {
		long now = System.currentTimeMillis();
		// A later event for the same entity replaces its earlier timer in either map, which
		// restarts the effect.
		int entityId = event.get(STRINGS[0]).getAsInt();
		if (event.get(STRINGS[1]).getAsString()
				.equals(STRINGS[2])) {
			// Effect duration: the elapse between begin & end is capped at 200–5000ms
			popTimers.put(entityId,
					new long[] { now, now + Math.clamp(event.get(STRINGS[3]).getAsInt(), 200, 5_000) }
			);
		} else {
			// Any type other than the pop value counts as a hit.
			hitTimers.put(entityId, now);
		}
	}

	private static float getIntensity(int entityId, long now) {
		long[] timer = popTimers.get(entityId);
		if (timer == null) {
			return 0.0f;
		}
		// A pop whose end is 1000 ms after its start stays visible until 1300 ms and is then
		// deleted here. Callers therefore see 0 both for unknown ids and for expired ids.
		if (now > timer[1] + 300L) {
			popTimers.remove(entityId);
			return 0.0f;
		}
		// The result ramps up over the first 120 ms and down over the 300 ms after the end, and
		// the smaller ramp wins. With start 0 and end 1000: at 60 ms, fadeIn is 0.5 and fadeOut is
		// 1, giving 0.5; at 1150 ms, fadeIn is 1 and fadeOut is 0.5, giving 0.5.
		float fadeIn = AnimationUtils.clamp01((now - timer[0]) / 120.0f);
		float fadeOut = AnimationUtils.clamp01((timer[1] + 300L - now) / 300.0f);
		return Math.min(fadeIn, fadeOut);
	}

	// Arm swing and leg pose offsets while a pop is active
	public static void animateLimbs(int entityId, class_630 rightArm, class_630 leftArm,
	                                class_630 rightLeg, class_630 leftLeg) {
		long now = System.currentTimeMillis();
		float intensity = getIntensity(entityId, now);
		if (intensity <= 0.0f) {
			return;
		}
		// The swing runs at 4.2 radians per second of wall-clock time, so all animated entities
		// swing in step.
		double phase = now / 1000.0 * 4.2;
		rightArm.field_3674 += (float) Math.sin(phase) * 0.32f * intensity;
		rightArm.field_3654 += ((float) Math.cos(phase) * 0.18f + 0.12f) * intensity;
		leftArm.field_3674  += (float) Math.sin(phase + 0.6) * 0.07f * intensity;
		// Each leg moves intensity × 0.8 of the way toward a fixed target pose. At full intensity
		// a leg angle of 0 becomes 0.12, not 0.15. The left leg uses the mirrored −0.22 target.
		rightLeg.field_3654 += (0.15f  - rightLeg.field_3654) * intensity * 0.8f;
		rightLeg.field_3674 += (0.22f  - rightLeg.field_3674) * intensity * 0.8f;
		leftLeg.field_3654  += (0.15f  - leftLeg.field_3654)  * intensity * 0.8f;
		leftLeg.field_3674  += (-0.22f - leftLeg.field_3674)  * intensity * 0.8f;
	}

	// World-space effects: spiral strands on pop, halo ring on hit.
	static void renderWorldEffects(WorldRenderContext context) {
		// Returning early skips the client lookups on frames with no active effects.
		if (popTimers.isEmpty() && hitTimers.isEmpty()) {
			return;
		}
		class_310 minecraft = class_310.method_1551();
		class_638 level = minecraft.field_1687;
		if (level == null) {
			// With no level loaded, no stored id can be resolved, so both maps are emptied.
			popTimers.clear();
			hitTimers.clear();
			return;
		}
		long now = System.currentTimeMillis();
		float partialTick = minecraft.method_61966().method_60637(false);
		class_243 cameraPos = context.worldState().field_63082.field_63078;
		if (cameraPos == null) {
			return;
		}

		class_4587 matrices = context.matrices();
		// The stack is offset by the negated camera position, so vertices given in world
		// coordinates come out camera-relative. The matching call at the end of the method
		// restores the stack.
		matrices.method_22903();
		matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
		class_1921 glowType = class_12249.method_75974(glowTexture, 0.0f, 0.0f);

		// The loop iterates over a copy because getIntensity can remove entries from popTimers,
		// and that would break iteration over the live map.
		for (int entityId : Map.copyOf(popTimers).keySet()) {
			float intensity = getIntensity(entityId, now);
			class_1297 entity = level.method_8469(entityId);
			if (intensity <= 0.0f || entity == null) {
				continue;
			}
			// The tracked entity is skipped while the options check holds.
			if (TrackedPlayerState.isTrackedEntity(entity) && minecraft.field_1690.method_31044().method_31034()) {
				continue;
			}
			// The spiral is centred 0.3 blocks above the interpolated top of the entity.
			class_243 pos = entity.method_30950(partialTick).method_1031(0.0, entity.method_17682() + 0.3, 0.0);
			context.commandQueue().method_73483(matrices, glowType,
					(pose, builder) -> renderSpiralRing(pose, builder, pos, cameraPos, intensity, now)
			);
		}

		// Pruning happens before the loop, so every remaining entry has a progress below 1.
		hitTimers.entrySet().removeIf(entry -> now - entry.getValue() > FLASH_DURATION_MS);
		for (var entry : Map.copyOf(hitTimers).entrySet()) {
			class_1297 entity = level.method_8469(entry.getKey());
			if (entity == null) {
				continue;
			}
			if (TrackedPlayerState.isTrackedEntity(entity) && minecraft.field_1690.method_31044().method_31034()) {
				continue;
			}
			float progress = (now - entry.getValue()) / (float) FLASH_DURATION_MS;
			class_243 pos = entity.method_30950(partialTick).method_1031(0.0, entity.method_17682() * 0.58, 0.0);
			// The texture scroll offset tracks progress. At progress 0.25 it is −0.5, which
			// scrolls the glow along the ring as the flash runs.
			class_1921 haloType = class_12249.method_75974(glowTexture, -progress * 2.0f % 1.0f, 0.0f);
			context.commandQueue().method_73483(matrices, haloType,
					(pose, builder) -> renderHaloRing(pose, builder, pos, progress)
			);
		}
		matrices.method_22909();
	}

	private static void renderSpiralRing(class_4587.class_4665 matrices, class_4588 consumer,
	                                      class_243 center, class_243 cameraPos, float intensity, long now) {
		final int STRANDS = 4;
		final double BASE_RADIUS = 0.42;
		double phase = now / 1000.0 * 5.5;
		for (int strand = 0; strand < STRANDS; strand++) {
			// Four strands are spaced a quarter turn apart and orbit at 5.5 radians per second,
			// with a small vertical wobble that differs per strand.
			double angle = phase + Math.PI * 2 * strand / STRANDS;
			class_243 point = center.method_1031(
					Math.cos(angle) * BASE_RADIUS,
					Math.sin(angle * 2.0 + strand) * 0.06 + Math.sin(angle) * 0.08,
					Math.sin(angle) * BASE_RADIUS
			);
			// The three vectors form a basis facing the camera: forward points at the camera, and
			// right and up span the plane the quads lie in.
			class_243 forward = cameraPos.method_1020(point).method_1029();
			class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0)).method_1029();
			class_243 up = right.method_1036(forward).method_1029();
			// The size pulses between 0.10 and 0.16 and is scaled by intensity, so the strands
			// shrink as the pop fades.
			float segmentRadius = (0.13f + 0.03f * (float) Math.sin(phase * 3.0 + strand)) * intensity;
			int color = scaleColor(
					strand % 2 == 0 ? primaryColor : secondaryColor, intensity
			);
			// Two crossed quads per strand, rotating with the phase.
			for (int quad = 0; quad < 2; quad++) {
				// The two quads per strand are 90° apart and also rotate with the phase.
				double localAngle = quad * Math.PI / 2 + phase;
				class_243 axisA = right.method_1021(Math.cos(localAngle)).method_1019(up.method_1021(Math.sin(localAngle)));
				class_243 axisB = right.method_1021(-Math.sin(localAngle)).method_1019(up.method_1021(Math.cos(localAngle)));
				renderQuad(matrices, consumer,
						// The second axis is flattened to 30% of the radius.
						point.method_1020(axisA.method_1021(segmentRadius)).method_1020(axisB.method_1021(segmentRadius * 0.30)),
						point.method_1019(axisA.method_1021(segmentRadius)).method_1020(axisB.method_1021(segmentRadius * 0.30)),
						point.method_1019(axisA.method_1021(segmentRadius)).method_1019(axisB.method_1021(segmentRadius * 0.30)),
						point.method_1020(axisA.method_1021(segmentRadius)).method_1019(axisB.method_1021(segmentRadius * 0.30)),
						0.0f,
						1.0f,
						color
				);
			}
		}
	}

	private static void renderHaloRing(class_4587.class_4665 matrices, class_4588 consumer, class_243 center, float progress) {
		final int SEGMENTS = 28;
		float eased = AnimationUtils.easeOutCubic(progress);
		// The arc always spans 1.6 radians and its leading edge sweeps 1.1 turns as eased progress
		// goes from 0 to 1. At progress 0 the arc covers −1.6 to 0.
		double start = eased * (Math.PI * 2) * 1.1 - 1.6;
		double end = eased * (Math.PI * 2) * 1.1;
		for (int i = 0; i < SEGMENTS; i++) {
			double angle0 = start + (end - start) * i / SEGMENTS;
			double angle1 = start + (end - start) * (i + 1) / SEGMENTS;
			float t0 = (float) i / SEGMENTS;
			// The half-height follows a sine bump, thickest mid-arc and zero at the first segment,
			// and thins to 40% by the end of the flash.
			float crest = 0.22f * (float) Math.sin(Math.PI * t0) * (1.0f - progress * 0.6f);
			double radius = 0.62 + progress * 0.1;
			double bob = 0.25;
			class_243 point0 = center.method_1031(Math.cos(angle0) * radius, Math.sin(angle0) * bob, Math.sin(angle0) * radius);
			class_243 point1 = center.method_1031(Math.cos(angle1) * radius, Math.sin(angle1) * bob, Math.sin(angle1) * radius);
			// Segments from i = 20 onward (t0 above 0.7) use the bright color. Brightness rises
			// along the arc from 35% to 100% and scales down with (1 − progress).
			int color = scaleColor(
					t0 > 0.7f ? frostColorBright : frostColorLight,
					(1.0f - progress) * (0.35f + 0.65f * t0)
			);
			// U runs along the arc, t0 to t0 + 1/28 per segment, so the glow texture stretches
			// once across the whole ring.
			renderQuad(matrices, consumer, point0.method_1031(0.0, -crest, 0.0), point1.method_1031(0.0, -crest, 0.0),
					point1.method_1031(0.0, crest, 0.0), point0.method_1031(0.0, crest, 0.0), t0, t0 + 1.0f / SEGMENTS, color);
		}
	}

	private static void renderQuad(class_4587.class_4665 matrices, class_4588 consumer,
	                                class_243 a, class_243 b, class_243 c, class_243 d, float u0, float u1, int color) {
		// Emitted in both windings so the quad is two-sided.
		addVertex(matrices, consumer, a, u0, 1.0f, color);
		addVertex(matrices, consumer, b, u1, 1.0f, color);
		addVertex(matrices, consumer, c, u1, 0.0f, color);
		addVertex(matrices, consumer, d, u0, 0.0f, color);

		addVertex(matrices, consumer, d, u0, 0.0f, color);
		addVertex(matrices, consumer, c, u1, 0.0f, color);
		addVertex(matrices, consumer, b, u1, 1.0f, color);
		addVertex(matrices, consumer, a, u0, 1.0f, color);
	}

	private static void addVertex(class_4587.class_4665 matrices, class_4588 consumer, class_243 pos, float u, float v, int color) {
		consumer.method_56824(matrices, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
				.method_39415(color)
				.method_22913(u, v)
				.method_22922(class_4608.field_21444)
				.method_60803(15728880)
				.method_60831(matrices, 0.0f, 1.0f, 0.0f);
	}

	// Scales the RGB channels by the clamped intensity; alpha stays opaque.
	private static int scaleColor(int rgb, float intensity) {
		// Example: 0xFFD860 at 0.5 gives channels 128, 108 and 48, which is 0xFF806C30.
		// Intensities outside 0–1 are clamped first.
		intensity = AnimationUtils.clamp01(intensity);
		return 0xFF000000
				| (Math.round(((rgb >> 16) & 0xFF) * intensity) << 16)
				| (Math.round(((rgb >> 8)  & 0xFF) * intensity) << 8)
				|  Math.round(( rgb        & 0xFF) * intensity);
	}

	// Fullscreen overlay for the tracked player
	static void renderOverlay(class_332 context) {
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1724 == null || minecraft.field_1690.field_1842) {
			return;
		}

		long now = System.currentTimeMillis();
		int playerId = TrackedPlayerState.getTrackedPlayerId();
		float overlayAlpha = 0.0f;
		float shockFlash   = 0.0f;
		float flashPhase   = 0.0f;

		// A running hit takes precedence over a pop. During a hit the alpha falls from 1.0 at the
		// start to 0.1 at 420 ms.
		Long hitStart = hitTimers.get(playerId);
		long[] popTiming = popTimers.get(playerId);
		if (hitStart != null && now - hitStart < FLASH_DURATION_MS) {
			flashPhase   = (now - hitStart) / (float) FLASH_DURATION_MS;
			overlayAlpha = 1.0f - AnimationUtils.easeOutCubic(flashPhase) * 0.9f;
			shockFlash   = 1.0f;
		} else if (popTiming != null) {
			overlayAlpha = getIntensity(playerId, now);
			// flashPhase is the fraction of start-to-end elapsed. The divisor is at least 200
			// because of the clamp in onTotemEvent.
			flashPhase   = AnimationUtils.clamp01(
					(float) (now - popTiming[0]) / (popTiming[1] - popTiming[0]));
		}

		// The small epsilon skips passes that would be invisible.
		if (overlayAlpha <= 0.003f) {
			return;
		}

		if (AnimationUtils.disabled) {
			int sw = context.method_51421();
			int sh = context.method_51443();
			// Each edge gets a gradient band an eighth of the screen deep, and never less than 10
			// pixels. For a height of 720 that is 90 rows, fading linearly from 0.45 ×
			// overlayAlpha at the edge. The bands overlap at the corners, so corners blend twice.
			int band = Math.max(10, sh / 8);
			int baseColor = shockFlash > 0 ? 0xFF6A3CC8 : 0xFF000000;
			for (int i = 0; i < band; i++) {
				float strength = 0.45f * overlayAlpha * (1.0f - ((float) i / band));
				int color = AnimationUtils.withAlpha(baseColor, strength);
				context.method_25294(0, i, sw, i + 1, color);
				context.method_25294(0, sh - i - 1, sw, sh - i, color);
				context.method_25294(i, 0, i + 1, sh, color);
				context.method_25294(sw - i - 1, 0, sw - i, sh, color);
			}
			return;
		}

		// No screen copy available: skip the overlay.
		GpuTextureView screenView = SnapshotCache.copyScreenView();
		if (screenView == null) {
			return;
		}
		GpuTextureView overlayView = minecraft.method_1531().method_4619(overlayTexture).method_71659();
		class_11231 textureSetup = new class_11231(
				screenView,
				overlayView,
				null,
				RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR),
				RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR),
				null
		);
		// Wrapping the time every 100 seconds keeps the float phase small enough to stay precise.
		// The shader receives it as a U range from phase to phase + 1.
		float phase = (now % 100_000L) / 1000.0f;
		int flatAlpha = Math.round(AnimationUtils.clamp01(overlayAlpha) * 255.0f);
		int shockAlpha = Math.round(shockFlash * 255.0f);
		int progressAlpha = Math.round(AnimationUtils.clamp01(flashPhase) * 255.0f);
		// Packed as 0xAARRGGBB: [ alpha | shockAlpha | progressAlpha ]
		int tint = (flatAlpha << 24) | (shockAlpha << 16) | (progressAlpha << 8) | 0xFF;

		context.field_59826.method_70919(new class_11241(
				overlayPipeline,
				textureSetup,
				new Matrix3x2f(),
				0, 0,
				context.method_51421(), context.method_51443(),
				phase, phase + 1.0f,
				0.0f, 1.0f,
				tint,
				null
		));
	}
}

/*
 * Keeps a shared list of timed waves and draws each one in one of three phases chosen from its
 * age. addWave reads a wave from JSON, appends it and plays the pulse sound. render removes
 * expired waves, plays the impact sound once per wave, and for each wave queues drawing callbacks
 * that build all geometry from a few helpers ending in renderQuad and addVertex. renderOverlay
 * reads the same list during the HUD pass and filters waves by its own time window. Only render
 * removes waves, so the list stays small only while world rendering runs.
 */
package gr.renrenix;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_638;

import org.joml.Matrix3x2f;

/**
 * Client-side shockwaves.
 *
 * <p>A wave winds up with contracting rings and a growing core cross, then detonates: a camera-facing
 * band and burst, spinning tilted rings, strands spiralling in from the blast radius and beams to
 * nearby players. Afterwards two discs swell and fade. Players inside the blast radius also get a
 * screen-space distortion overlay while the wave holds.
 */
public final class ShockwaveEffects {

	/**
	 * Text resolved once at class load: index 0 is the first argument of every
	 * class_2960.method_60655 call here, indices 1 to 7 are the JSON member names addWave reads,
	 * and the rest feed the pipeline, textures and sounds.
	 */
	private static final String[] strings = {StringDecoderFourteen.decode("", -1612289032),
			StringDecoderFourteen.decode("", -1560480966), StringDecoderFourteen.decode("", 447779815),
			StringDecoderFourteen.decode("", -1872713144), StringDecoderFourteen.decode("", -1628792441),
			StringDecoderFourteen.decode("", -810665843), StringDecoderFourteen.decode("", 972323897),
			StringDecoderFourteen.decode("", -1401092805), StringDecoderFourteen.decode("", -762772852),
			StringDecoderFourteen.decode("", -2018936474), StringDecoderFourteen.decode("", -386190153),
			StringDecoderFourteen.decode("", 353258502), StringDecoderFourteen.decode("", 1970745780),
			StringDecoderFourteen.decode("", 1432177535), StringDecoderFourteen.decode("", 50994131),
			StringDecoderFourteen.decode("", -44449378)};

	/**
	 * Built from class_10799.field_56864 with entries 8 to 10 of the table, and used only by the
	 * shader branch of renderOverlay.
	 */
	private static final RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56864)
			.withLocation(class_2960.method_60655(strings[0], strings[8]))
			.withFragmentShader(class_2960.method_60655(strings[0], strings[9]))
			.withSampler(strings[10])
			.build();
	/**
	 * Sampled by the overlay shader as its second texture.
	 */
	private static final class_2960 vignetteTexture = class_2960.method_60655(strings[0], strings[11]);
	/**
	 * The glow texture is used for the wind-up, the impact burst and the fade-out; the ring
	 * texture is used only for the camera-facing band.
	 */
	private static final class_2960 glowTexture = class_2960.method_60655(strings[0], strings[12]);
	private static final class_2960 ringTexture = class_2960.method_60655(strings[0], strings[13]);

	/**
	 * The pulse sound plays when a wave is added; the impact sound plays once per wave, when its
	 * wind-up ends.
	 */
	private static final class_3414 pulseSound = soundEvent(strings[14]);
	private static final class_3414 impactSound = soundEvent(strings[15]);

	private static final int primaryColor = 0x8A4CFF;
	private static final int secondaryColor = 0xE6D8FF;
	/**
	 * The shadow colour is used only for the dim second colour on the tilted rings of
	 * renderImpact.
	 */
	private static final int shadowColor = 0x4A1C9A;
	private static final int accentColor = 0xFFB0F0;
	/**
	 * Length of the final phase; a wave is removed once its age passes expandMillis + holdMillis +
	 * this.
	 */
	private static final int fadeOutMillis = 450;

	/**
	 * Appended by addWave, pruned by render and read by renderOverlay.
	 */
	private static final List<Wave> waves = new ArrayList<>();

	private ShockwaveEffects() {
	}

	private static class_3414 soundEvent(String path) {
		return class_3414.method_47908(class_2960.method_60655(strings[0], path));
	}

	static void addWave(JsonObject json) {
		Wave wave = new Wave();
		// All seven members are read before the wave is added, so a JSON object that fails to
		// parse adds no wave.
		wave.origin = new class_243(
				json.get(strings[1]).getAsDouble(),
				json.get(strings[2]).getAsDouble(),
				json.get(strings[3]).getAsDouble());
		wave.startTime = System.currentTimeMillis();
		// Durations are clamped (wind-up 200 to 10000 ms, hold 200 to 20000 ms), so a value of 0
		// becomes 200; the radius is used exactly as sent.
		wave.expandMillis = Math.clamp(json.get(strings[4]).getAsInt(), 200, 10000);
		wave.holdMillis = Math.clamp(json.get(strings[5]).getAsInt(), 200, 20000);
		wave.radius = json.get(strings[6]).getAsDouble();
		wave.sourceEntityId = json.get(strings[7]).getAsInt();

		waves.add(wave);

		// The wave is stored even when no level is loaded; only the sound is skipped.
		class_638 level = class_310.method_1551().field_1687;
		if (level != null) {
			level.method_8486(wave.origin.field_1352, wave.origin.field_1351, wave.origin.field_1350, pulseSound,
					class_3419.field_15248, 1.4f, 1.0f, false);
		}
	}

	static void render(WorldRenderContext context) {
		if (waves.isEmpty()) {
			return;
		}

		class_310 client = class_310.method_1551();
		class_638 level = client.field_1687;
        long time = System.currentTimeMillis();

        // Pruning runs before the level check, so waves still expire while no level is loaded.
        waves.removeIf(wave -> {
			long age = time - wave.startTime;
			return age > wave.expandMillis + wave.holdMillis + fadeOutMillis;
		});

		if (level == null) {
			return;
		}

		float partialTick = client.method_61966().method_60637(false);
		class_243 camera = context.worldState().field_63082.field_63078;
		if (camera == null) {
			return;
		}

		class_4587 matrices = context.matrices();
		matrices.method_22903();
		matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

		class_1921 glowLayer = class_12249.method_75974(glowTexture, 0.0F, 0.0F);
		class_1921 ringLayer = class_12249.method_75994(ringTexture);

		// Works on a snapshot, so changes to the live list do not disturb this pass; the queued
		// lambdas hold the Wave objects themselves.
		for (Wave wave : List.copyOf(waves)) {
			long age = time - wave.startTime;
			if (age < wave.expandMillis) {
				// Wind-up progress from 0 up to just below 1; for example, age 500 with
				// expandMillis 2000 gives t = 0.25.
				float t = (float) age / (float) wave.expandMillis;
				context.commandQueue().method_73483(matrices, glowLayer, (pose, consumer) ->
						renderExpanding(pose, consumer, wave, t, time));
				continue;
			}

			long afterImpact = age - wave.expandMillis;
			// The latch is checked before the hold/fade split, so the impact sound still plays
			// once even if the first frame after the wind-up already falls in the fade-out.
			if (!wave.impactPlayed) {
				wave.impactPlayed = true;
				level.method_8486(wave.origin.field_1352, wave.origin.field_1351, wave.origin.field_1350, impactSound,
						class_3419.field_15248, 1.8f, 1.0f, false);
			}

			if (afterImpact < wave.holdMillis) {
				// The burst reaches its full eased size 300 ms after impact.
				float burst = AnimationUtils.easeOutBack(AnimationUtils.clamp01((float) afterImpact / 300.0f));
				// The fade term falls as the hold ends, and the +0.2 keeps it from reaching zero:
				// with holdMillis 1000 and afterImpact 900 it is 100/250 + 0.2 = 0.6, and it is
				// about 0.2 on the last frame.
				float fade = AnimationUtils.clamp01((float) (wave.holdMillis - afterImpact) / 250.0f + 0.2f);
				float strength = burst * fade;

				// Other players inside the blast radius get a beam from the center.
				List<class_243> targets = new ArrayList<>();
				for (class_1657 player : level.method_18456()) {
					if (player.method_5628() == wave.sourceEntityId) {
						continue;
					}
					class_243 center = player.method_30950(partialTick).method_1031(0.0, 1.0, 0.0);
					double distance = center.method_1022(wave.origin);
					// Players closer than 1.2 blocks get no beam, so there are no degenerate beams
					// at the center; the sample point is one block above the interpolated
					// position.
					if (distance < wave.radius && distance > 1.2) {
						targets.add(center);
					}
				}

				context.commandQueue().method_73483(matrices, ringLayer, (pose, consumer) ->
						renderBand(pose, consumer, wave, camera, strength, time));
				context.commandQueue().method_73483(matrices, glowLayer, (pose, consumer) ->
						renderImpact(pose, consumer, wave, camera, strength, time, targets));
			} else {
				// Runs from 0 to 1 across fadeOutMillis, because waves past that point were
				// removed above.
				float ending = (float) (afterImpact - wave.holdMillis) / (float) fadeOutMillis;
				context.commandQueue().method_73483(matrices, glowLayer, (pose, consumer) ->
						renderFadeOut(pose, consumer, wave, camera, ending));
			}
		}

		matrices.method_22909();
	}

	private static void renderExpanding(class_4587.class_4665 pose, class_4588 consumer, Wave wave, float progress, long time) {
		// The spin rate rises with progress, from 3 to 9 radians per second.
		double spin = (double) time / 1000.0 * (3.0f + 6.0f * progress);

		// Three cycling rings that shrink and sink toward the origin.
		for (int i = 0; i < 3; i++) {
			// Each ring's own phase, offset by a third per ring and cycling 1.5 times over the
			// wind-up. At progress 0.5 the phases are 0.75, 0.083 and 0.417, and ring 0 has radius
			// 0.25 + 0.25 * 2.2 = 0.8. As lag grows, a ring shrinks from 2.45 to 0.25, drops from
			// 0.8 above the origin to 0.4 below it, gets thicker and gets brighter, then wraps
			// back to large and dark.
			float lag = (progress * 1.5f + i / 3.0f) % 1.0f;
			double ringRadius = 0.25 + (1.0f - lag) * 2.2;
			double ringY = wave.origin.field_1351 + (1.0f - lag) * 1.2 - 0.4;
			int ringColor = i == 1 ? secondaryColor : primaryColor;
			renderDisc(pose, consumer, new class_243(wave.origin.field_1352, ringY, wave.origin.field_1350),
					ringRadius, 0.05 + 0.05 * lag, spin + i, scaleColor(ringColor, lag * (0.4f + 0.6f * progress)));
		}

		// Core cross at the origin, growing with the wind-up.
		class_243 coreBase = wave.origin.method_1031(0.0, -0.45, 0.0);
		// The cross starts 0.45 below the origin, and its height grows from 0.6 to 2.0 over the
		// wind-up.
		class_243 coreTip = coreBase.method_1031(0.0, 0.6 + 1.4 * progress, 0.0);
		renderCross(pose, consumer, coreBase, coreTip, 0.06 + 0.10 * progress,
				scaleColor(secondaryColor, 0.5f + 0.5f * progress));
	}

	private static void renderBand(class_4587.class_4665 pose, class_4588 consumer, Wave wave, class_243 camera, float strength, long time) {
		float radius = 0.62f * strength;
		// A ±4% breathing on top of the strength-scaled size, at 9 radians per second.
		float pulse = 1.0f + 0.04f * (float) Math.sin((double) time / 1000.0 * 9.0);
		class_243 center = wave.origin;
		class_243 normal = camera.method_1020(center).method_1029();
		class_243 up = new class_243(0.0, 1.0, 0.0);
		class_243 right = normal.method_1036(up).method_1029();
		// Fallback basis for when the first basis vector collapses, which happens when the view
		// direction lines up with the vertical axis.
		if (right.method_1027() < 1.0E-6) {
			right = new class_243(1.0, 0.0, 0.0);
		}
		class_243 bitangent = right.method_1036(normal).method_1029();

		class_243 rightOffset = right.method_1021(radius * pulse);
		class_243 upOffset = bitangent.method_1021(radius * pulse);

		// A single camera-facing quad around the origin.
		class_243 a = center.method_1020(rightOffset).method_1020(upOffset);
		class_243 b = center.method_1019(rightOffset).method_1020(upOffset);
		class_243 c = center.method_1019(rightOffset).method_1019(upOffset);
		class_243 d = center.method_1020(rightOffset).method_1019(upOffset);

		// Maps the quad's corners onto the whole texture. The vertices are written directly, in
		// one winding only, with white colour and the camera-facing normal, not through
		// renderQuad.
		float[][] uv = {{0.0f, 1.0f}, {1.0f, 1.0f}, {1.0f, 0.0f}, {0.0f, 0.0f}};
		class_243[] corners = {a, b, c, d};
		for (int i : new int[]{0, 1, 2, 3}) {
			consumer.method_56824(pose, (float) corners[i].field_1352, (float) corners[i].field_1351,
							(float) corners[i].field_1350)
					.method_39415(0xFFFFFFFF)
					.method_22913(uv[i][0], uv[i][1])
					.method_22922(class_4608.field_21444)
					.method_60803(15728880)
					.method_60831(pose, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
		}
	}

	private static void renderImpact(class_4587.class_4665 pose, class_4588 consumer, Wave wave, class_243 camera, float strength, long time, List<class_243> targets) {
		class_243 center = wave.origin;
		double spin = (double) time / 1000.0 * 5.5;

		// Camera-facing basis for the burst ring.
		class_243 normal = camera.method_1020(center).method_1029();
		class_243 up = new class_243(0.0, 1.0, 0.0);
		class_243 tangent = normal.method_1036(up).method_1029();
		if (tangent.method_1027() < 1.0E-6) {
			tangent = new class_243(1.0, 0.0, 0.0);
		}
		class_243 bitangent = tangent.method_1036(normal).method_1029();

		// Camera-facing burst ring; every fifth segment uses the accent color.
		float burstRadius = 0.68f * strength;
		// 40 segments, with segments 0, 5, …, 35 (8 of them) in the accent colour; each segment
		// spans from burstRadius to 1.18 times that.
		int burstSegments = 40;
		for (int i = 0; i < burstSegments; i++) {
			double angle0 = Math.PI * 2 * i / burstSegments;
			double angle1 = Math.PI * 2 * (i + 1) / burstSegments;
			class_243 innerA = center.method_1019(tangent.method_1021(Math.cos(angle0) * burstRadius)).method_1019(bitangent.method_1021(Math.sin(angle0) * burstRadius));
			class_243 innerB = center.method_1019(tangent.method_1021(Math.cos(angle1) * burstRadius)).method_1019(bitangent.method_1021(Math.sin(angle1) * burstRadius));
			class_243 outerA = center.method_1019(tangent.method_1021(Math.cos(angle0) * burstRadius * 1.18)).method_1019(bitangent.method_1021(Math.sin(angle0) * burstRadius * 1.18));
			class_243 outerB = center.method_1019(tangent.method_1021(Math.cos(angle1) * burstRadius * 1.18)).method_1019(bitangent.method_1021(Math.sin(angle1) * burstRadius * 1.18));
			// Flicker stays between 0.5 and 1.0, and is phase-shifted per segment so the ring
			// twinkles.
			float flicker = 0.75f + 0.25f * (float) Math.sin(spin * 3.0 + i * 0.7);
			int shardColor = scaleColor(i % 5 == 0 ? accentColor : secondaryColor, strength * flicker);
			renderQuad(pose, consumer, innerA, innerB, outerB, outerA, shardColor, shardColor);
		}

		// Two tilted, spinning rings.
		double ringRadius;
		double ringOuter;
		double ringSpin;
		double ringTilt = 0.32;
		for (int i = 0; i < 2; i++) {
			// Ring 0 spans 0.85 to 1.6 and spins at 1.6 times the base rate; ring 1 spans 1.3 to
			// 2.6 at 0.9 times. Both scale with strength and share one tilt.
			ringRadius = (i == 0 ? 0.85 : 1.3) * strength;
			ringOuter = (i == 0 ? 1.6 : 2.6) * strength;
			ringSpin = spin * (i == 0 ? 1.6 : 0.9);
			int segments = 48;
			for (int s = 0; s < segments; s++) {
				double angle0 = Math.PI * 2 * s / segments + ringSpin;
				double angle1 = Math.PI * 2 * (s + 1) / segments + ringSpin;
				class_243 innerA = ringPoint(center, angle0, ringRadius, ringTilt);
				class_243 innerB = ringPoint(center, angle1, ringRadius, ringTilt);
				class_243 outerA = ringPoint(center, angle0, ringOuter, ringTilt);
				class_243 outerB = ringPoint(center, angle1, ringOuter, ringTilt);
				float brightness = 0.55f + 0.45f * (0.5f + 0.5f * (float) Math.sin(s * 0.9 + i));
				int ringColor = i == 0 ? secondaryColor : primaryColor;
				// renderQuad gives colorA to innerA and outerA and colorB to innerB and outerB, so
				// each segment shades from the bright colour on its start edge to the dim shadow
				// colour on its end edge.
				renderQuad(pose, consumer, innerA, innerB, outerB, outerA,
						scaleColor(ringColor, strength * brightness),
						scaleColor(shadowColor, strength * 0.25f));
			}
		}

		// Strands spiralling in from the blast radius toward the center, brighter as they go.
		ringRadius = wave.radius;
		int strands = 18;
		for (int s = 0; s < strands; s++) {
			double angle = Math.PI * 2 * s / strands;
			// Each strand's head cycles along its path at 0.55 per second (about 1.8 s per pass),
			// offset by 0.137 per strand so the strands are staggered.
			double t0 = (time / 1000.0 * 0.55 + s * 0.137) % 1.0;
			for (int hop = 0; hop < 6; hop++) {
				double ta = t0 + hop * 0.02;
				double tb = ta + 0.02;
				// Pieces that would run past the center are dropped, so a trail shortens as its
				// head nears the end of its path.
				if (tb > 1.0) {
					break;
				}
				class_243 pa = wavePoint(center, angle, ta, ringRadius);
				class_243 pb = wavePoint(center, angle, tb, ringRadius);
				// Brighter further along the path and dimmer toward the tail: the hop 0 piece gets
				// full weight and the hop 5 piece one sixth.
				float sparkle = strength * (float) (0.15 + 0.6 * ta) * (1.0f - hop / 6.0f);
				int strandColor = scaleColor(hop < 2 ? secondaryColor : primaryColor, sparkle);
				renderSegment(pose, consumer, pa, pb, camera, 0.08 + 0.10 * ta, strandColor, strandColor);
			}
		}

		// Beams from each nearby player to the center.
		for (class_243 target : targets) {
			// The phase is offset by the target's x coordinate, so different players' beams pulse
			// out of step.
			float beat = 0.5f + 0.5f * (float) Math.sin((double) time / 1000.0 * 10.0 + target.field_1352);
			// The target end is a faint primary colour and the center end a brighter secondary
			// colour, so each beam brightens toward the wave origin.
			renderSegment(pose, consumer, target, center, camera, 0.06,
					scaleColor(primaryColor, 0.20f * strength),
					scaleColor(secondaryColor, strength * (0.45f + 0.3f * beat)));
		}
	}

	private static void renderFadeOut(class_4587.class_4665 pose, class_4588 consumer, Wave wave, class_243 camera, float fade) {
		float swell = AnimationUtils.easeOutCubic(fade);
		// The upper disc grows from radius 0.3 to 6.3 as its half-thickness shrinks from 0.28 to
		// 0.03 and it dims; the second disc, 0.9 lower, grows to 4.3.
		renderDisc(pose, consumer, wave.origin, 0.3 + 6.0f * swell, 0.25 * (1.0f - fade) + 0.03, 0.0,
				scaleColor(secondaryColor, 1.0f - fade));
		renderDisc(pose, consumer, wave.origin.method_1031(0.0, -0.9, 0.0), 0.3 + 4.0f * swell, 0.15 * (1.0f - fade) + 0.02, 0.0,
				scaleColor(primaryColor, 0.8f * (1.0f - fade)));
	}

	private static class_243 ringPoint(class_243 center, double angle, double radius, double tilt) {
		double dx = Math.cos(angle) * radius;
		double dz = Math.sin(angle) * radius;
		// Rotates the horizontal circle about the x axis by tilt. The point stays at the same
		// distance from the center, since dz² (sin² + cos²) = dz², and 0.32 gives a tilt of
		// roughly 18°.
		return center.method_1031(dx, dz * Math.sin(tilt), dz * Math.cos(tilt));
	}

	private static class_243 wavePoint(class_243 center, double angle, double progress, double maxRadius) {
		// The distance eases from maxRadius + 0.7 at progress 0 to 0.7 at progress 1; for example,
		// radius 8 at progress 0.5 gives 8 * 0.5^1.6 + 0.7 ≈ 3.34. Over the path the strand turns
		// 5.5 radians, and its lift (up to 0.6, varying with angle) shrinks to zero at the center.
		double dist = maxRadius * Math.pow(1.0 - progress, 1.6) + 0.7;
		double theta = angle + progress * 5.5;
		double lift = (1.0 - progress) * 0.6 * Math.sin(angle * 3.0);
		return center.method_1031(Math.cos(theta) * dist, lift, Math.sin(theta) * dist);
	}

	/** Flat horizontal ring of quads around {@code center}, rotated by {@code angleOffset}. */
	private static void renderDisc(class_4587.class_4665 pose, class_4588 consumer, class_243 center, double radius, double thickness, double angleOffset, int color) {
		int segments = 40;
		for (int i = 0; i < segments; i++) {
			double angle0 = Math.PI * 2 * i / segments + angleOffset;
			double angle1 = Math.PI * 2 * (i + 1) / segments + angleOffset;
			// Each segment spans radius ± thickness, so thickness is a half-width; with radius
			// below thickness the inner edge crosses to the opposite side.
			class_243 a = center.method_1031(Math.cos(angle0) * (radius - thickness), 0.0, Math.sin(angle0) * (radius - thickness));
			class_243 b = center.method_1031(Math.cos(angle1) * (radius - thickness), 0.0, Math.sin(angle1) * (radius - thickness));
			class_243 c = center.method_1031(Math.cos(angle1) * (radius + thickness), 0.0, Math.sin(angle1) * (radius + thickness));
			class_243 d = center.method_1031(Math.cos(angle0) * (radius + thickness), 0.0, Math.sin(angle0) * (radius + thickness));
			renderQuad(pose, consumer, a, b, c, d, color, color);
		}
	}

	private static void renderCross(class_4587.class_4665 pose, class_4588 consumer, class_243 base, class_243 tip, double thickness, int coreColor) {
		// Two perpendicular flat quads forming a vertical cross (core beam).
		class_243 dirA = new class_243(thickness, 0.0, 0.0);
		class_243 dirB = new class_243(0.0, 0.0, thickness);
		for (int i = 0; i < 2; i++) {
			class_243 dir = i == 0 ? dirA : dirB;
			renderQuad(pose, consumer, base.method_1020(dir), base.method_1019(dir), tip.method_1019(dir), tip.method_1020(dir),
					coreColor, scaleColor(secondaryColor, 0.0f));
		}
	}

	/** Strip from {@code a} to {@code b}, widened in the plane facing {@code eye}. */
	private static void renderSegment(class_4587.class_4665 pose, class_4588 consumer, class_243 a, class_243 b, class_243 eye, double width, int colorA, int colorB) {
		class_243 axis = b.method_1020(a);
		// Widens the strip sideways relative to both the strip and the line toward the eye; the
		// total width is width, half on each side.
		class_243 side = axis.method_1036(eye.method_1020(a)).method_1029().method_1021(width / 2.0);
		class_243 a0 = a.method_1020(side);
		class_243 a1 = a.method_1019(side);
		class_243 b0 = b.method_1020(side);
		class_243 b1 = b.method_1019(side);
		// The vertex order gives colorA to both a-end corners and colorB to both b-end corners, so
		// the colour runs along the strip.
		renderQuad(pose, consumer, a0, b0, b1, a1, colorA, colorB);
	}

	private static void renderQuad(class_4587.class_4665 pose, class_4588 consumer, class_243 a, class_243 b, class_243 c, class_243 d, int colorA, int colorB) {
		// Eight vertices per call: the quad, then the same corners reversed.
		addVertex(pose, consumer, a, 0.0f, 1.0f, colorA);
		addVertex(pose, consumer, b, 1.0f, 1.0f, colorB);
		addVertex(pose, consumer, c, 1.0f, 0.0f, colorB);
		addVertex(pose, consumer, d, 0.0f, 0.0f, colorA);

		// Same quad in reverse winding so it shows from both sides.
		addVertex(pose, consumer, d, 0.0f, 0.0f, colorA);
		addVertex(pose, consumer, c, 1.0f, 0.0f, colorB);
		addVertex(pose, consumer, b, 1.0f, 1.0f, colorB);
		addVertex(pose, consumer, a, 0.0f, 1.0f, colorA);
	}

	private static void addVertex(class_4587.class_4665 pose, class_4588 consumer, class_243 point, float u, float v, int color) {
		consumer.method_56824(pose, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
				.method_39415(color)
				.method_22913(u, v)
				.method_22922(class_4608.field_21444)
				.method_60803(15728880)
				.method_60831(pose, 0.0f, 1.0f, 0.0f);
	}

	private static int scaleColor(int color, float factor) {
		float f = AnimationUtils.clamp01(factor);
		// Alpha is always opaque, and fading is done by darkening the RGB channels. For example,
		// 0x8A4CFF at 0.5 gives r 69, g 38 and b round(127.5) = 128.
		int a = 0xFF;
		int r = Math.round(((color >> 16) & 0xFF) * f);
		int g = Math.round(((color >> 8) & 0xFF) * f);
		int b = Math.round((color & 0xFF) * f);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Screen-space distortion for the tracked player while inside a holding wave's radius, stronger
	 * nearer the center. Skipped when no player is tracked or the HUD is hidden; with animations
	 * disabled, dark edge bands are drawn instead.
	 */
	static void renderOverlay(class_332 context) {
		class_310 client = class_310.method_1551();
		class_1657 player = TrackedPlayerState.getTrackedPlayer();
		if (player == null || client.field_1690.field_1842 || waves.isEmpty()) {
			return;
		}

		long time = System.currentTimeMillis();
		float proximity = 0.0f;
		for (Wave wave : waves) {
			// Only during the post-impact window.
			long t = time - wave.startTime - wave.expandMillis;
			// Both ends of the hold window are included; the player who set off the wave is
			// skipped.
			if (t < 0 || t > wave.holdMillis || wave.sourceEntityId == player.method_5628()) {
				continue;
			}
			class_243 center = player.method_73189().method_1031(0.0, 1.0, 0.0);
			double distance = center.method_1022(wave.origin);
			if (distance > wave.radius) {
				continue;
			}
			// Ramps in over 250 ms and out over the last 300 ms of the hold.
			float envelope = Math.min(AnimationUtils.clamp01(t / 250.0f),
					AnimationUtils.clamp01((wave.holdMillis - t) / 300.0f));
			// Strongest wave wins. The distance weight is 0.35 at the rim and 1.0 at the center;
			// at half the radius with envelope 0.4 it gives 0.4 * 0.675 = 0.27.
			proximity = Math.max(proximity, envelope * (float) (0.35 + 0.65 * (1.0 - distance / wave.radius)));
		}
		if (proximity <= 0.003f) {
			return;
		}

		if (AnimationUtils.disabled) {
			int w = context.method_51421();
			int h = context.method_51443();
			// At least 8 bands; a 360-pixel-high screen gets 40. Band i covers row i from the top
			// and bottom and column i from each side, and its alpha falls linearly inward, so the
			// edges are darkest.
			int bands = Math.max(8, h / 9);
			for (int i = 0; i < bands; i++) {
				int a = AnimationUtils.withAlpha(0xFF14061E, (0.5f * proximity) * (1.0f - (float) i / bands));
				context.method_25294(0, i, w, i + 1, a);
				context.method_25294(0, h - i - 1, w, h - i, a);
				context.method_25294(i, 0, i + 1, h, a);
				context.method_25294(w - i - 1, 0, w - i, h, a);
			}
			return;
		}

		// Without a copy of the screen there is nothing to distort, and no fallback is drawn.
		GpuTextureView scene = SnapshotCache.copyScreenView();
		if (scene == null) {
			return;
		}
		GpuTextureView vignette = client.method_1531().method_4619(vignetteTexture).method_71659();
		var sceneSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
		var rippleSampler = RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR);

		var state = new class_11231(scene, vignette, null, sceneSampler, rippleSampler, null);
		// Wraps every 100 seconds, so the value stays between 0 and 100 and keeps float precision.
		float time01 = (time % 100000) / 1000.0f;
		// Strength goes into the top byte of the colour: proximity 0.5 gives round(127.5) = 128,
		// so the colour is 0x80FFFFFF.
		int strengthByte = Math.round(AnimationUtils.clamp01(proximity) * 255.0f) << 24;
		int color = strengthByte | 0xFFFFFF;

		var renderState = new class_11241(pipeline, state, new Matrix3x2f(), 0, 0,
				context.method_51421(), context.method_51443(), time01, time01 + 1.0f, 0f, 1f, color, null);
		context.field_59826.method_70919(renderState);
	}

	/**
	 * One shockwave in flight. origin — center point; startTime/expandMillis — wind-up timeline;
	 * holdMillis — post-impact duration; radius — blast radius; impactPlayed — one-shot latch for
	 * the detonation sound; sourceEntityId — excluded from its own wave.
	 */
	private static final class Wave {
		class_243 origin;
		long startTime;
		/**
		 * Both durations are already clamped by addWave.
		 */
		long expandMillis;
		long holdMillis;
		double radius;
		int sourceEntityId;
		/**
		 * Set by render the first time the wave reaches the end of its wind-up.
		 */
		boolean impactPlayed;
	}
}

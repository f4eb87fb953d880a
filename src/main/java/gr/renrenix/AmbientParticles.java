/*
 * Spawns a random scatter of particles around the player on each call, scaled by the quality
 * setting. A call makes three independent rolls: a burst spread around the player, an occasional
 * cluster at a sampled surface height, and, at HIGH and ULTRA only, an occasional drifting
 * particle built from the shared static option.
 */
package gr.renrenix;

import java.util.concurrent.ThreadLocalRandom;
import gr.renrenix.Options.Quality;

import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_5743;
import net.minecraft.class_638;
import net.minecraft.class_746;

final class AmbientParticles {
	private static final class_2390 dustParticle = new class_2390(10_259_314, 0.6F);
	private static final class_5743 transitionParticle = new class_5743(16_747_054, 4_867_136, 0.55F);

	private AmbientParticles() {
	}

	static void spawnAmbientParticles(class_310 client, Quality quality, boolean forceHidden) {
		class_638 world = client.field_1687;
		class_746 player = client.field_1724;
		// Returns without spawning when either the world or the player is absent, when quality is
		// OFF, when forceHidden is set, or when client.method_1493() is true.
		if (world == null || player == null || quality == Quality.OFF || forceHidden || client.method_1493()) {
			return;
		}
		ThreadLocalRandom random = ThreadLocalRandom.current();
		int burstCount = switch (quality) {
		case ULTRA -> 6;
		case HIGH -> 4;
		case STANDARD -> 2;
		// LOW and any other unlisted value land here and get 0 or 1 burst particles at random.
		default -> random.nextInt(2);
		};
		boolean highFeature = quality == Quality.HIGH || quality == Quality.ULTRA;
		double originX = player.method_23317();
		double originY = player.method_23320();
		double originZ = player.method_23321();
		for (int i = 0; i < burstCount; i++) {
			double x = originX + random.nextGaussian() * 9.0;
			// Height spans from two below originY to five above it.
			double y = originY + random.nextDouble() * 7.0 - 2.0;
			double z = originZ + random.nextGaussian() * 9.0;
			// About one burst position in three uses field_23956 instead of field_22247.
			world.method_8406(random.nextInt(3) == 0 ? class_2398.field_23956 : class_2398.field_22247, x, y, z, 0.01,
					-0.01, 0.005);
			if (random.nextInt(4) == 0) {
				world.method_8406(dustParticle, x, y, z, 0.015, 0.002, 0.008);
			}
		}
		// The switch matches by label, not order. LOW gets -1, which disables the roll below. HIGH
		// and ULTRA get a 1 in 9 chance. Other values get 1 in 18.
		int surfaceInterval = switch (quality) {
		case LOW -> -1;
		default -> 18;
		case HIGH, ULTRA -> 9;
		};
		if (surfaceInterval > 0 && random.nextInt(surfaceInterval) == 0) {
			double x = originX + random.nextGaussian() * 12.0;
			double z = originZ + random.nextGaussian() * 12.0;
			int surfaceY = world.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(x),
					(int) Math.floor(z));
			// The cluster is skipped when the sampled surface is 8 or more blocks above or below
			// the player.
			if (Math.abs(surfaceY - player.method_23318()) < 8.0) {
				for (int i = 0; i < 3; i++) {
					world.method_8406(class_2398.field_11251, x + random.nextGaussian() * 0.2, surfaceY + 0.1,
							z + random.nextGaussian() * 0.2, 0.004, 0.03 + random.nextDouble() * 0.02, 0.002);
				}
			}
		}
		// The chance is 1 in 5 at ULTRA and 1 in 7 at HIGH.
		if (highFeature && random.nextInt(quality == Quality.ULTRA ? 5 : 7) == 0) {
			double x = originX + random.nextGaussian() * 10.0;
			double z = originZ + random.nextGaussian() * 10.0;
			world.method_8406(transitionParticle, x, originY - 1.5 + random.nextDouble() * 2.0, z,
					random.nextGaussian() * 0.01, 0.04, random.nextGaussian() * 0.01);
		}
	}
}

/*
 * Keeps a short list of damage popups keyed by entity id and draws them on the HUD each frame.
 * addHit either merges a hit into a recent entry for the same entity or starts a new one, then
 * spawns its particles. render drops expired entries, projects each live entity's position to
 * screen space and draws that entry's particles and number. Both methods share the hits list, so
 * they are expected to run on the same thread.
 */
package gr.renrenix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Matrix3x2fStack;
import org.joml.Vector3fc;

/**
 * Per-target damage popups rendered at the enemy's screen position. Consecutive
 * hits on the same target within a short window merge into one growing number.
 * Every hit fires a particle burst radiating from the target, larger for bigger
 * hits; crit and strong hits get a bigger number and their own color.
 */
final class DamageIndicator {
    /**
     * An entry is dropped once this long passes with no new hit; the rise animation also spans
     * this duration.
     */
    private static final long EXPIRE_MS = 950;
    private static final long MERGE_WINDOW_MS = 420;

    private static final int COLOR_NORMAL = 0xFFFF6F9C;
    private static final int COLOR_CRIT = 0xFFFFC94A;
    private static final int COLOR_STRONG = 0xFFFF3B5C;

    /**
     * Oldest first, capped at six entries by addHit.
     */
    private final List<Hit> hits = new ArrayList<>();

    private static final String[] STRINGS = {StringDecoder.decode("", -1201215850),
            StringDecoder.decode("", 1910708430)};

    void addHit(int entityId, double dmg, boolean crit, boolean strong) {
        long now = System.currentTimeMillis();
        Hit hit = null;
        for (Hit existing : hits) {
            // No break, so if several entries match, the last one in the list is used.
            if (existing.entityId == entityId && now - existing.lastHitTime < MERGE_WINDOW_MS) {
                hit = existing;
            }
        }

        ThreadLocalRandom rng = ThreadLocalRandom.current();
        if (hit == null) {
            hit = new Hit(entityId, rng.nextBoolean() ? 1f : -1f);
            hit.firstHitTime = now;
            hits.add(hit);
            // A seventh entry evicts the oldest one.
            if (hits.size() > 6) hits.removeFirst();
        }
        hit.totalDamage += dmg;
        hit.lastHitTime = now;
        hit.crit |= crit;
        hit.strong |= strong;

        // Damage is merged even when animations are disabled; only the particles are skipped.
        if (AnimationUtils.disabled) return;

        // Burst size scales with the hit — big smacks launch a crowd of pieces.
        int count = Math.min(7, 2 + (int) Math.round(dmg / 2.5) + (crit ? 2 : 0) + (strong ? 3 : 0));
        // Spawn time is measured from the entry's first hit, the same base that render uses for
        // lifeMs, so age counts from this hit. Example count: dmg 5 without crit gives 2 + 2 = 4;
        // adding a crit gives 6; adding strong caps it at 7.
        float t0 = now - hit.firstHitTime;
        for (int i = 0; i < count; i++) {
            // The side term is 25 to 80 px/s toward the entry's side, with Gaussian spread.
            // Negative vy moves upward on screen.
            float vx = (float) (hit.side * (25.0 + rng.nextDouble() * 55.0) + rng.nextGaussian() * 18.0);
            float vy = (float) (-70.0 - rng.nextDouble() * 60.0);
            hit.particles.add(new float[]{
                    0f, 0f, vx, vy, // px, py (relative), vx, vy px/s
                    5f + rng.nextFloat() * 4f, // base size px
                    (float) rng.nextGaussian() * 2.5f, // spin
                    t0 // spawn time
            });
        }
    }

    void clear() {
        hits.clear();
    }

    void render(class_332 graphics, float tickDelta) {
        if (hits.isEmpty()) return;

        class_310 client = class_310.method_1551();
        // When client.field_1687 is null, entities cannot be looked up, so all entries are
        // discarded.
        if (client.field_1687 == null) {
            hits.clear();
            return;
        }

        long now = System.currentTimeMillis();
        hits.removeIf(hit -> now - hit.lastHitTime > EXPIRE_MS);

        class_4184 camera = client.field_1773.method_19418();
        Vector3fc look = camera.method_19335();
        int screenW = graphics.method_51421();
        int screenH = graphics.method_51443();
        HudPainter hud = new HudPainter(graphics);

        for (Hit hit : hits) {
            class_1297 entity = client.field_1687.method_8469(hit.entityId);
            if (entity == null) continue;

            class_243 pos = entity.method_30950(tickDelta)
                    .method_1031(0, entity.method_17682() + 0.25, 0);
            class_243 rel = pos.method_1020(camera.method_71156());
            // A non-positive dot product with the look vector means the point is behind the
            // camera. Projecting it would mirror it onto the screen, so it is skipped.
            if (rel.field_1352 * look.x() + rel.field_1351 * look.y() + rel.field_1350 * look.z() <= 0) continue;

            class_243 projected = client.field_1773.method_70778(pos);
            if (!Double.isFinite(projected.field_1352) || !Double.isFinite(projected.field_1351)) continue;

            float dist = (float) rel.method_1033();
            // This gives full size up to 5 blocks away; at 8 blocks it is 0.625, and it never goes
            // below 0.55.
            float s = Math.clamp(5.0f / Math.max(1.0f, dist), 0.55f, 1.0f);
            // The projected coordinates are mapped from the -1..1 range to pixels, with y flipped.
            // The popup is shifted sideways, by 26 px at s = 1.
            float cx = (float) ((projected.field_1352 + 1.0) * screenW / 2.0) + hit.side * (16f + 10f * s);
            float cy = (float) ((1.0 - projected.field_1351) * screenH / 2.0);

            // Keep popups out of the crosshair dead-center when possible.
            float ccx = screenW / 2f;
            float ccy = screenH / 2f;
            // A popup within 34 px vertically and 46 px horizontally of the screen center is
            // pushed 46 px to its side.
            if (Math.abs(cy - ccy) < 34f && Math.abs(cx - ccx) < 46f) {
                cx = ccx + hit.side * 46f;
            }

            float lifeMs = now - hit.firstHitTime;
            long sinceHit = now - hit.lastHitTime;
            // Opacity stays full for 650 ms after the last hit, then falls linearly to 0 at 950
            // ms.
            float fade = sinceHit < 650 ? 1.0f
                    : (float) (EXPIRE_MS - sinceHit) / 300.0f;
            // This is timed from the last hit, so each merged hit replays the 180 ms pop.
            float pop = AnimationUtils.easeOutBack(Math.min(1.0f, (now - hit.lastHitTime) / 180.0f));
            float rise = Math.min(1.0f, lifeMs / EXPIRE_MS) * 16.0f;

            int color = hit.strong ? COLOR_STRONG : hit.crit ? COLOR_CRIT : COLOR_NORMAL;

            // Particle burst radiating out from the target.
            float baseAlpha = hud.getAlpha();
            for (float[] p : hit.particles) {
                // Age is in seconds since the particle spawned; each particle lives 0.85 s.
                float age = (lifeMs - p[6]) / 1000.0f;
                if (age < 0 || age > 0.85f) continue;
                float px = cx + p[2] * age * s;
                // The term 210 * age² is a downward acceleration of 420 px/s².
                float py = cy + (p[3] * age + 210.0f * age * age) * s; // gravity
                float pAlpha = Math.min(1.0f, age * 10.0f) * (1.0f - age / 0.85f) * fade;
                // A particle shrinks to 66% of its size by the end, but never below 3 px.
                int size = Math.max(3, Math.round(p[4] * s * (1.0f - age * 0.4f)));
                hud.setAlpha(baseAlpha * pAlpha * 0.9f);
                Matrix3x2fStack pose = graphics.method_51448();
                pose.pushMatrix();
                pose.translate(px, py);
                pose.rotate(p[5] * age * 0.4f);
                hud.drawSquareTexture(STRINGS[0], -size / 2, -size / 2, size, color);
                pose.popMatrix();
            }
            // The HUD alpha is multiplied here and restored below, so later drawing is not left
            // faded.
            hud.setAlpha(baseAlpha * fade);

            String label = "" + formatDamage(hit.totalDamage);
            // Crits and strong hits use a base of 15, others 13. At s = 0.55 these become 14 and
            // 12.
            int size = Math.round((hit.crit || hit.strong ? 15 : 13) * (0.8f + 0.2f * s));

            Matrix3x2fStack pose = graphics.method_51448();
            pose.pushMatrix();
            pose.translate(cx, cy - rise);
            float scale = 0.7f + 0.3f * pop;
            pose.scale(scale, scale);
            // Soft color-matched glow behind the number.
            hud.drawGlowAlpha(0.0f, size / 2, size + 6, AnimationUtils.withAlpha(color, 0.5f), 0.35f);
            hud.drawTextCentered(label, 0.0f, 0.0f, size, color, true);
            pose.popMatrix();

            hud.setAlpha(baseAlpha);
        }
    }

    /**
     * Rounds to one decimal and prints whole values without a fraction: 4.96 becomes 5.0 and
     * prints as "5". Locale.ROOT keeps the output the same under any user locale.
     */
    private static String formatDamage(double dmg) {
        double rounded = Math.round(dmg * 10.0) / 10.0;
        return rounded == Math.floor(rounded) ? Long.toString((long) rounded) : String.format(Locale.ROOT, STRINGS[1], rounded);
    }

    /**
     * Each particle array holds px, py, vx, vy, size, spin and spawn time; render reads entries 2
     * to 6. The side field is ±1, is fixed per entry, and steers both the particles and the popup
     * offset.
     */
    private static final class Hit {
        final int entityId;
        final float side;
        double totalDamage;
        long firstHitTime;
        long lastHitTime;
        boolean crit;
        boolean strong;
        final java.util.List<float[]> particles = new java.util.ArrayList<>();

        Hit(int entityId, float side) {
            this.entityId = entityId;
            this.side = side;
        }
    }
}

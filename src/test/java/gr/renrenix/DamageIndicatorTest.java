/*
 * Tests DamageIndicator's private hit list, reading it and each hit's fields after addHit and
 * render. Hits on one entity id merge while they are close in time, and only the six latest
 * targets are kept. Each hit gets a particle burst that grows with the damage unless
 * AnimationUtils.disabled is set. render drops old hits, or all of them when the client has no
 * world.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.class_1041;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DamageIndicatorTest {
    private final DamageIndicator indicator = new DamageIndicator();

    @AfterEach
    void tearDown() {
        // disabled is a static switch, so resetting it keeps the burst test from turning off
        // particles in other tests.
        AnimationUtils.disabled = false;
    }

    // The hits are private; reflection is the only way to see what addHit keeps.
    private List<?> hits() throws ReflectiveOperationException {
        var field = DamageIndicator.class.getDeclaredField("hits");
        field.setAccessible(true);
        return (List<?>) field.get(indicator);
    }

    /**
     * The field is looked up on the hit's runtime class, because the hit type is private and
     * cannot be named here.
     */
    private static Object get(Object hit, String name) throws ReflectiveOperationException {
        var field = hit.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(hit);
    }

    @Test
    void hitsOnOneTargetMergeWithinTheWindow() throws Exception {
        // Both hits on entity 1 fold into one entry: damage 2 + 3.5 = 5.5, crit is true because
        // the second hit had it, and strong stays false because neither had it.
        indicator.addHit(1, 2.0, false, false);
        indicator.addHit(1, 3.5, true, false);
        indicator.addHit(2, 1.0, false, true);
        List<?> hits = hits();
        assertEquals(2, hits.size());
        assertEquals(5.5, get(hits.get(0), "totalDamage"));
        assertEquals(true, get(hits.get(0), "crit"));
        assertEquals(false, get(hits.get(0), "strong"));
        assertEquals(true, get(hits.get(1), "strong"));
        // After 450 ms the merge window has passed, so a new hit on entity 1 opens a third entry
        // instead of adding to the first.
        Thread.sleep(450);
        indicator.addHit(1, 1.0, false, false);
        assertEquals(3, hits.size());
        assertEquals(1.0, get(hits.get(2), "totalDamage"));
    }

    @Test
    void keepsTheSixLatestTargets() throws Exception {
        // Eight targets in a row leave ids 3 to 8: the two oldest are evicted first.
        for (int id = 1; id <= 8; id++) {
            indicator.addHit(id, 1.0, false, false);
        }
        List<?> hits = hits();
        assertEquals(6, hits.size());
        assertEquals(3, get(hits.getFirst(), "entityId"));
        assertEquals(8, get(hits.getLast(), "entityId"));
    }

    @Test
    void burstGrowsWithTheHitUnlessEffectsAreOff() throws Exception {
        indicator.addHit(1, 5.0, false, false);
        indicator.addHit(2, 10.0, true, true);
        AnimationUtils.disabled = true;
        indicator.addHit(3, 10.0, true, true);
        List<?> hits = hits();
        // A 5-damage hit gets 4 particles and a 10-damage crit strong hit gets 7. With effects
        // disabled none are made, but the damage is still recorded.
        assertEquals(4, ((List<?>) get(hits.get(0), "particles")).size());
        assertEquals(7, ((List<?>) get(hits.get(1), "particles")).size());
        assertEquals(0, ((List<?>) get(hits.get(2), "particles")).size());
        assertEquals(10.0, get(hits.get(2), "totalDamage"));
    }

    @Test
    void renderDropsStaleHitsAndAllHitsWithoutAWorld() throws Exception {
        class_310 client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));
        // render needs a client world here, because without one it clears every hit, as the end of
        // this test shows.
        client.field_1687 = new class_638(class_1937.field_25179);
        class_332 graphics = new class_332(1280, 720);
        indicator.addHit(1, 1.0, false, false);
        Thread.sleep(600);
        indicator.addHit(2, 1.0, false, false);
        Thread.sleep(400);
        // At render, hit 1 is about 1000 ms old and hit 2 about 400 ms, so only hit 2 survives.
        indicator.render(graphics, 1.0F);
        List<?> hits = hits();
        assertEquals(1, hits.size());
        assertEquals(2, get(hits.getFirst(), "entityId"));
        // hits is the live list, so clearing the world and rendering again empties the same list
        // that was read above.
        client.field_1687 = null;
        indicator.render(graphics, 1.0F);
        assertTrue(hits.isEmpty());
    }
}

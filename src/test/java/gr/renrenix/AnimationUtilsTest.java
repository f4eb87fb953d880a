/*
 * Pins the numeric results of AnimationUtils: clamped easing curves, progress after a delay, a
 * sine pulse, and alpha and colour mixing in fixed steps. It also covers the keyed ValueTracker,
 * which animates toward new targets. Each expected value is a worked result, so changing a curve,
 * a step count or a timing constant in AnimationUtils shows up here as a different number.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AnimationUtilsTest {

    @Test
    void easingCurvesClampAndHitTheirEnds() {
        assertEquals(0.0F, AnimationUtils.clamp01(-3.0F));
        assertEquals(1.0F, AnimationUtils.clamp01(7.0F));
        // The values match 1 - (1 - t)^3 = 0.875 and 1 - (1 - t)^5 = 0.96875 at t = 0.5. Inputs
        // outside 0..1 are clamped first, so 4 gives 1 and -1 gives 0.
        assertEquals(0.875F, AnimationUtils.easeOutCubic(0.5F), 1e-6);
        assertEquals(0.96875F, AnimationUtils.easeOutQuint(0.5F), 1e-6);
        assertEquals(1.0F, AnimationUtils.easeOutCubic(4.0F));
        assertEquals(0.0F, AnimationUtils.easeOutQuint(-1.0F));
        assertEquals(0.0F, AnimationUtils.easeOutBack(0.0F), 1e-6);
        assertEquals(1.0F, AnimationUtils.easeOutBack(1.0F), 1e-6);
        assertEquals(1.0F, AnimationUtils.easeOutBack(3.0F), 1e-6);
        // easeOutBack ends at exactly 1 but passes above it on the way, so a fade driven by it
        // briefly exceeds its target.
        assertTrue(AnimationUtils.easeOutBack(0.6F) > 1.05F, "overshoots before settling");
    }

    @Test
    void progressWaitsForTheDelayAndEndsAtTheDuration() {
        // With start 1000, delay 50 and duration 200, time 1040 is still inside the delay, so
        // progress is 0. At 1150 it is (1150 - 1000 - 50) / 200 = 0.5, and far past the end it
        // stops at 1.
        assertEquals(0.0F, AnimationUtils.progress(1000, 1040, 50, 200));
        assertEquals(0.5F, AnimationUtils.progress(1000, 1150, 50, 200), 1e-6);
        assertEquals(1.0F, AnimationUtils.progress(1000, 5000, 50, 200));
    }

    @Test
    void pulseFollowsTheSineOfItsOffset() {
        // The expected values fit (1 + sin(offset)) / 2: 0.5 at 0, 1 at pi/2 and 0 at -pi/2.
        assertEquals(0.5F, AnimationUtils.pulse(0.0, 0.0), 1e-6);
        assertEquals(1.0F, AnimationUtils.pulse(0.0, Math.PI / 2), 1e-6);
        assertEquals(0.0F, AnimationUtils.pulse(0.0, -Math.PI / 2), 1e-6);
    }

    @Test
    void withAlphaScalesOnlyTheAlphaInThirtyTwoSteps() {
        // Alpha moves in 32 steps: 0.5 * 32 = 16 steps gives 0x80, and 0.51 * 32 = 16.32 falls
        // back to the same 16 steps. The RGB bits are kept, and factors outside 0..1 clamp to full
        // or zero alpha.
        assertEquals(0x80123456, AnimationUtils.withAlpha(0xFF123456, 0.5F));
        assertEquals(0x80123456, AnimationUtils.withAlpha(0xFF123456, 0.51F));
        assertEquals(0xFF123456, AnimationUtils.withAlpha(0xFF123456, 2.0F));
        assertEquals(0x00123456, AnimationUtils.withAlpha(0xFF123456, -1.0F));
        // The factor scales the existing alpha rather than replacing it: 0x80 at 0.5 becomes 0x40.
        assertEquals(0x40ABCDEF, AnimationUtils.withAlpha(0x80ABCDEF, 0.5F));
    }

    @Test
    void blendColorMixesEachChannelInTwelveSteps() {
        // Each channel moves from the first colour to the second in twelve steps. At 0.5, six
        // steps put black and white at 0x80. At 0.04, 0.48 of a step keeps the first colour. Alpha
        // is mixed like the other channels, and factors are clamped, so 5.0 gives the second
        // colour and -2.0 the first.
        assertEquals(0xFF808080, AnimationUtils.blendColor(0xFF000000, 0xFFFFFFFF, 0.5F));
        assertEquals(0xFF102030, AnimationUtils.blendColor(0xFF102030, 0xFF405060, 0.04F));
        assertEquals(0xFF405060, AnimationUtils.blendColor(0xFF102030, 0xFF405060, 5.0F));
        assertEquals(0x80000000, AnimationUtils.blendColor(0x00000000, 0xFF000000, 0.5F));
        assertEquals(0x10203040, AnimationUtils.blendColor(0x10203040, 0xF0E0D0C0, -2.0F));
        assertEquals(0xF0E0D0C0, AnimationUtils.blendColor(0x10203040, 0xF0E0D0C0, 1.0F));
    }

    @Test
    void valueTrackerAnimatesRetargetsAndSnaps() throws InterruptedException {
        AnimationUtils.ValueTracker tracker = new AnimationUtils.ValueTracker();
        // A first sighting with a delay still shows 0 and reports no change.
        assertEquals(0.0, tracker.animateTo("a", 100, 60_000));
        assertEquals(0.0F, tracker.getFade("a"));
        assertEquals(0.0, tracker.getDelta("a"));
        // A retarget starts from the shown value and reports the change and its direction.
        assertEquals(0.0, tracker.animateTo("a", -50, 0), 1.0);
        assertEquals(-50.0, tracker.getDelta("a"), 1.0);
        assertTrue(tracker.getFade("a") < -0.8F);
        // Jumping c from 0 to 300000 gives a large positive fade, the mirror of the negative fade
        // on a.
        tracker.animateTo("c", 0, 60_000);
        tracker.animateTo("c", 300_000, 0);
        assertTrue(tracker.getFade("c") > 0.8F);
        // A small step after that runs over 220 ms; a huge change over 420 ms instead of 620.
        tracker.animateTo("a", -49, 0);
        // One 420 ms wait must cover both the short step on a and the large jump on c, so the
        // assertions below see both animations finished.
        Thread.sleep(420);
        // Once finished, animateTo returns the target exactly, not an eased value close to it.
        assertEquals(-49.0, tracker.animateTo("a", -49, 0));
        assertEquals(300_000L, tracker.animateLong("c", 300_000));
        // clear drops every key, so a reads back like a fresh key with delta 0.
        tracker.clear();
        assertEquals(0.0, tracker.getDelta("a"));
    }
}

/*
 * Drives Tutorial's key and click handling over a three-step tour whose middle step can be hidden.
 * Each end of a tour is read from the finished list, where true means the tour completed and false
 * means it was skipped.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TutorialTest {
    private static final Tutorial.FloatRect AREA = new Tutorial.FloatRect(0, 0, 100, 100);
    private final List<Boolean> finished = new ArrayList<>();

    /**
     * The middle step is shown only when middleShown is true, so tour(false) leaves two visible
     * steps, a and c.
     */
    private Tutorial tour(boolean middleShown) {
        return new Tutorial("t", List.of(new Tutorial.TutorialStep(AREA, "a", "one"),
                new Tutorial.TutorialStep(AREA, "b", "two", () -> middleShown),
                new Tutorial.TutorialStep(AREA, "c", "three")), finished::add);
    }

    @Test
    void enterAndRightAdvanceOverHiddenStepsToTheEnd() {
        Tutorial tutorial = tour(false);
        assertTrue(tutorial.isActive());
        assertFalse(tutorial.handleKey(65));
        // One advance from step a lands on c, passing over the hidden b, but the tour does not
        // finish yet.
        assertTrue(tutorial.handleKey(262));
        assertTrue(finished.isEmpty());
        assertTrue(tutorial.handleKey(257));
        assertFalse(tutorial.isActive());
        assertEquals(List.of(true), finished);

        Tutorial shown = tour(true);
        // With b shown, two advances from a only reach c, so the tour is still active.
        shown.handleKey(335);
        shown.handleKey(257);
        assertTrue(shown.isActive());
    }

    @Test
    void escapeSkipsAndAllHiddenFinishesAtOnce() {
        Tutorial tutorial = tour(true);
        assertTrue(tutorial.handleKey(256));
        assertFalse(tutorial.isActive());
        assertEquals(List.of(false), finished);

        new Tutorial("t", List.of(new Tutorial.TutorialStep(AREA, "a", "one", () -> false)), finished::add);
        // A tour whose only step is hidden finishes as completed while it is built, so true is
        // appended after the earlier false.
        assertEquals(List.of(false, true), finished);
    }

    // The card and buttons are laid out by render, which draws text (GuiDrawCache); they are placed here instead.
    @Test
    void clicksOnCardButtonsAndArea() throws Exception {
        Tutorial tutorial = tour(false);
        set(tutorial, "offsetX", 10f);
        set(tutorial, "scale", 2f);
        set(tutorial, "card", new Tutorial.FloatRect(120, 0, 250, 100));
        set(tutorial, "nextButton", new Tutorial.FloatRect(300, 70, 50, 18));
        set(tutorial, "skipButton", new Tutorial.FloatRect(240, 70, 50, 18));
        // Each click is written as offsetX + scale * x and scale * y, so this one maps back to
        // (50, 50), inside AREA, and is passed through.
        assertFalse(tutorial.handleClick(10 + 2 * 50, 2 * 50));
        assertTrue(tutorial.handleClick(10 + 2 * 200, 2 * 20));
        // (110, 150) lies outside both AREA and the card, yet the click is still consumed.
        assertTrue(tutorial.handleClick(10 + 2 * 110, 2 * 150));
        assertTrue(finished.isEmpty() && tutorial.isActive());
        // (310, 75) hits nextButton, and from a this moves to c without finishing the tour.
        assertTrue(tutorial.handleClick(10 + 2 * 310, 2 * 75));
        assertTrue(tutorial.isActive());
        assertTrue(tutorial.handleClick(10 + 2 * 250, 2 * 75));
        assertEquals(List.of(false), finished);
    }

    /**
     * Throws NoSuchFieldException, failing the test, if the named field is renamed or removed.
     */
    private static void set(Tutorial tutorial, String name, Object value) throws Exception {
        Field f = Tutorial.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(tutorial, value);
    }
}

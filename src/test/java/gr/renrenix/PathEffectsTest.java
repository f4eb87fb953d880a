/*
 * Checks PathEffects' progress and offset math against one parsed path object holding 1000.
 * Progress is clamped to the range 0 to 1. The offset sinks from the start height to zero while
 * swirling out sideways and back in.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

// With every key "", one number is the path's end time, its duration and its start height.
class PathEffectsTest {
    private final JsonObject path = JsonParser.parseString("{\"\": 1000}").getAsJsonObject();

    @Test
    void progressRunsFromEndMinusDurationToEnd() {
        // End 1000 minus duration 1000 puts the start at 0, so 250 gives 250 / 1000 = 0.25.
        // Earlier times clamp to 0, later ones to 1, and a path with no values reads as finished.
        assertEquals(0.0F, PathEffects.getProgress(path, -50));
        assertEquals(0.25F, PathEffects.getProgress(path, 250), 1e-6);
        assertEquals(1.0F, PathEffects.getProgress(path, 4000));
        assertEquals(1.0F, PathEffects.getProgress(new JsonObject(), 5));
    }

    @Test
    void offsetSinksFromTheStartHeightAndSwirlsWidestMidway() {
        // At progress 0 there is no sideways offset, and the height equals the start height 1000.
        class_243 start = PathEffects.getOffset(path, 0.0F);
        assertEquals(0.0, start.field_1352, 1e-9);
        assertEquals(1000.0, start.field_1351, 1e-6);
        assertEquals(0.0, start.field_1350, 1e-9);
        // Halfway, the swirl is 0.55 × sin(2.25π) on field_1352 and 0.42 × cos(2.25π) on
        // field_1350, and the height is 1000 × 0.5 × 0.91 = 455.
        class_243 mid = PathEffects.getOffset(path, 0.5F);
        assertEquals(0.55 * Math.sin(Math.PI * 2.25), mid.field_1352, 1e-6);
        assertEquals(1000.0 * 0.5 * 0.91, mid.field_1351, 1e-3);
        assertEquals(0.42 * Math.cos(Math.PI * 2.25), mid.field_1350, 1e-6);
        // At the end, both the height and the horizontal distance are zero.
        class_243 end = PathEffects.getOffset(path, 1.0F);
        assertEquals(0.0, end.field_1351, 1e-9);
        assertEquals(0.0, Math.hypot(end.field_1352, end.field_1350), 1e-6);
    }
}

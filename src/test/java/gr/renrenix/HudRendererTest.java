/*
 * Checks HudData.remainingTime against a start of 2000. At 5000 it gives 5000 - 2000 = 3000, and
 * at 1500, before the start, it gives 0 rather than a negative value.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class HudRendererTest {

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void remainingTimeCountsFromTheStartUnlessFinished() {
        HudRenderer.HudData data = new HudRenderer.HudData(new JsonObject(), 0, 1, 1, 0, 0, 0, 0, 2000L, new String[4], "", 70);
        assertEquals(3000L, data.remainingTime(json("{\"\": 5000}")));
        assertEquals(0L, data.remainingTime(json("{\"\": 1500}")));
        // When finished is set, the result is 0 whatever the time passed in.
        data.finished = true;
        assertEquals(0L, data.remainingTime(json("{\"\": 5000}")));
    }
}

/*
 * Drives ChargeEffect through its static load and reset state and through applyChargePose. Each
 * pose runs on six fresh parts for one entity id and one arm. A charge loaded from JSON bends the
 * parts for a matching id, while other ids, or any id after reset, leave them at zero. The second
 * test shows that loading the same text again keeps the charge's start, while a differently
 * written value restarts it.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import net.minecraft.class_1306;
import net.minecraft.class_630;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChargeEffectTest {
    // Parts in order head, body, rightArm, leftArm, rightLeg, leftLeg.
    private final class_630[] parts = new class_630[6];

    @AfterEach
    void clear() {
        // Charges are held statically, so without this reset a charge could still pose parts in a
        // later test.
        ChargeEffect.reset();
    }

    // With every key "" one value gives the entity id, the kind (its text) and the duration in ms.
    private static void load(String value) {
        ChargeEffect.load(JsonParser.parseString("{\"\":" + value + "}").getAsJsonObject());
    }

    private void pose(int id, class_1306 arm) {
        for (int i = 0; i < parts.length; i++) {
            // Every call builds new parts, so each asserted angle comes only from the one
            // applyChargePose call below. The head's field_3675, set to 0.3, is the only value set
            // beforehand.
            parts[i] = new class_630();
        }
        parts[0].field_3675 = 0.3f;
        ChargeEffect.applyChargePose(id, arm, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
    }

    @Test
    void fullChargeRaisesLeadArmAndBracesLegs() throws Exception {
        // A duration of 3 ms followed by a 10 ms sleep means the charge is already complete when
        // the pose is applied.
        load("3");
        Thread.sleep(10L);
        pose(3, class_1306.field_6183);
        assertEquals(0.1f, parts[2].field_3675, 1e-5f);
        assertEquals(0.75f, parts[3].field_3675, 1e-5f);
        assertEquals(-1.4f, parts[2].field_3654, 0.13f);
        assertEquals(0.12f, parts[4].field_3674, 1e-5f);
        assertEquals(-0.12f, parts[5].field_3674, 1e-5f);
        assertEquals(0.15f, parts[1].field_3675, 1e-5f);
        pose(3, class_1306.field_6182);
        assertEquals(0.5f, parts[3].field_3675, 1e-5f);
        assertEquals(-0.15f, parts[2].field_3675, 1e-5f);
        assertEquals(-0.15f, parts[1].field_3675, 1e-5f);

        // Id 4 was never loaded, so nothing is written, and the sum of three untouched zero angles
        // is exactly 0.
        pose(4, class_1306.field_6183);
        assertEquals(0.0f, parts[2].field_3654 + parts[4].field_3674 + parts[1].field_3675);
        ChargeEffect.reset();
        pose(3, class_1306.field_6183);
        assertEquals(0.0f, parts[2].field_3654 + parts[4].field_3674 + parts[1].field_3675);
    }

    @Test
    void reloadKeepsStartUnlessKindChanges() throws Exception {
        // After 300 ms of a 600 ms charge, loading the same text keeps the original start, so the
        // leg angle is already past 0.1.
        load("600");
        Thread.sleep(300L);
        load("600");
        pose(600, class_1306.field_6183);
        assertTrue(parts[4].field_3674 > 0.1f);
        // The text 600.0 differs from 600, so the charge restarts and the leg angle drops back
        // near zero.
        load("600.0");
        pose(600, class_1306.field_6183);
        assertTrue(parts[4].field_3674 < 0.05f);
    }
}

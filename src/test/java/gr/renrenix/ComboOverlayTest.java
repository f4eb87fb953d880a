/*
 * Checks that ComboOverlay.startCombo plays a chime only once the count reaches two, and that the
 * chime's pitch rises with the count. The client is built first so that the sound manager reached
 * through method_1483 exists and records what is played.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import net.minecraft.class_1041;
import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3417;

import org.junit.jupiter.api.Test;

class ComboOverlayTest {

    @Test
    void aComboOfTwoOrMorePlaysTheChimeRisingWithTheCount() throws ReflectiveOperationException {
        class_310 client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));
        List<class_1113> playing = client.method_1483().playing;
        ComboOverlay combo = new ComboOverlay();
        // A count of 1 plays nothing, while 3 and 20 each add one sound to the list.
        combo.startCombo(1);
        assertEquals(0, playing.size());
        combo.startCombo(3);
        combo.startCombo(20);
        assertEquals(2, playing.size());
        assertEquals(class_3417.field_14622.comp_349(), ((class_1102) playing.getFirst()).sound);
        // The pitch field is protected in the host class.
        var pitch = class_1102.class.getDeclaredField("field_5441");
        pitch.setAccessible(true);
        // Count 3 gives pitch 1.12 and count 20 gives exactly 2.0.
        assertEquals(1.12F, pitch.getFloat(playing.get(0)), 1e-5);
        assertEquals(2.0F, pitch.getFloat(playing.get(1)), 1e-5);
    }
}

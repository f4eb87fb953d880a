/*
 * Checks that Options.Quality.parse reads back every value's lower-case name, trims whitespace and
 * ignores case, as with " High\n", and throws IllegalArgumentException for an unknown or empty
 * name.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class OptionsTest {
    @Test
    void parseReadsBackSavedNamesAndRejectsUnknownOnes() {
        for (Options.Quality quality : Options.Quality.values()) {
            assertEquals(quality, Options.Quality.parse(quality.name().toLowerCase(Locale.ROOT)));
        }
        assertEquals(Options.Quality.HIGH, Options.Quality.parse(" High\n"));
        assertThrows(IllegalArgumentException.class, () -> Options.Quality.parse("medium"));
        assertThrows(IllegalArgumentException.class, () -> Options.Quality.parse(""));
    }
}

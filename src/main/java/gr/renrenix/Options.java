/*
 * Holds option enums only; the private constructor keeps the holder from being created.
 */
package gr.renrenix;

import java.util.Locale;

final class Options {
    private Options() {
    }

    // Effect quality, in ascending order; saved and typed as name().toLowerCase(Locale.ROOT).
    enum Quality {
        OFF, LOW, STANDARD, HIGH, ULTRA;

        // Throws IllegalArgumentException for an unknown name; the config loader then keeps LOW.
        static Quality parse(String name) {
            // Stripping and upper-casing let " high " parse as HIGH.
            return valueOf(name.strip().toUpperCase(Locale.ROOT));
        }
    }
}

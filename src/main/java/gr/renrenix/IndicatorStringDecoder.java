/*
 * A single static helper whose output always equals its input.
 */
package gr.renrenix;

public final class IndicatorStringDecoder {
    // Hands the text back as it is: the seed is not used.
    public static String decode(String encoded, int seed) {
        return encoded;
    }
}

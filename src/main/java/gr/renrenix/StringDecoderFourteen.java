/*
 * Returns an interned string whose chars are XOR-ed with the upper 16 bits of a per-char linear
 * congruential step from the seed.
 */
package gr.renrenix;

public final class StringDecoderFourteen {
    public static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        int state = seed;
        int i = 0;
        while (i < chars.length) {
            state = state * 1939199477 + -2105999250;
            chars[i] ^= (state >>> 16);
            i = i + 1;
        }
        return new String(chars).intern();
    }
}

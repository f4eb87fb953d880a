/*
 * XORs each char with bits 16–31 of a seeded linear congruential sequence and returns the interned
 * string.
 */
package gr.renrenix;

public final class StringDecoderTwo {
    public static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        int state = seed;
        int i = 0;
        while (i < chars.length) {
            state = state * 208656905 + -883515942;
            chars[i] ^= (state >>> 16);
            i = i + 1;
        }
        return new String(chars).intern();
    }
}

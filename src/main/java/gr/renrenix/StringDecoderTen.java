/*
 * XORs every char with the top 16 bits of a linear congruential state stepped once per char from
 * the seed, then interns.
 */
package gr.renrenix;

public final class StringDecoderTen {
    public static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        int state = seed;
        int i = 0;
        while (i < chars.length) {
            state = state * 494737069 + -1826231017;
            chars[i] ^= (state >>> 16);
            i = i + 1;
        }
        return new String(chars).intern();
    }
}

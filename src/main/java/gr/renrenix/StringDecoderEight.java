/*
 * Returns the input with each char XOR-ed by the top 16 bits of a seeded linear congruential
 * state, interned.
 */
package gr.renrenix;

public final class StringDecoderEight {
    public static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        int state = seed;
        int i = 0;
        while (i < chars.length) {
            state = state * -1780129515 + -828705815;
            chars[i] ^= (state >>> 16);
            i = i + 1;
        }
        return new String(chars).intern();
    }
}

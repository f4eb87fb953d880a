// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.Random;
import java.util.random.RandomGenerator;

public interface class_5819 extends RandomGenerator {
    static class_5819 method_43047() {
        return new Random()::nextLong;
    }

    /**
     * For one seed, the values here differ from the game's.
     */
    static class_5819 create(long seed) {
        return new Random(seed)::nextLong;
    }

    default int method_43048(int bound) {
        return nextInt(bound);
    }

    default boolean method_43056() {
        return nextBoolean();
    }

    default double method_43058() {
        return nextDouble();
    }
}

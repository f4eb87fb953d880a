// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Unlike Fabric API, there are no configuration-phase registries, only the play ones.
 */
public interface PayloadTypeRegistry<B> {
    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    // Host entry: the types (id and codec) registered so far.
    Collection<class_8710.class_9155<? super B, ?>> types();

    static PayloadTypeRegistry<class_9129> playC2S() {
        return Registry.PLAY_C2S;
    }

    static PayloadTypeRegistry<class_9129> playS2C() {
        return Registry.PLAY_S2C;
    }

    final class Registry<B> implements PayloadTypeRegistry<B> {
        private static final Registry<class_9129> PLAY_C2S = new Registry<>();
        private static final Registry<class_9129> PLAY_S2C = new Registry<>();
        private final Map<class_8710.class_9154<?>, class_8710.class_9155<? super B, ?>> types = new LinkedHashMap<>();

        private Registry() {
        }

        @Override
        public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
            if (types.containsKey(id)) {
                throw new IllegalArgumentException("Packet type " + id + " is already registered");
            }
            class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
            types.put(id, type);
            return type;
        }

        @Override
        public Collection<class_8710.class_9155<? super B, ?>> types() {
            return types.values();
        }
    }
}

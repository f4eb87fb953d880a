// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    // Host side: channels the connected server declared (empty until the host fills it) and every payload sent.
    public static final Set<class_2960> SERVER_CHANNELS = ConcurrentHashMap.newKeySet();
    public static final List<class_8710> SENT = new CopyOnWriteArrayList<>();
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /**
     * Any type is accepted here, but Fabric throws if the type was not registered with
     * PayloadTypeRegistry for server-to-client play first.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(class_2960 channel) {
        return SERVER_CHANNELS.contains(channel);
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return canSend(type.id());
    }

    /**
     * The payload is only appended to SENT, with no connection check. Fabric sends it to the
     * server and throws when no play connection exists.
     */
    public static void send(class_8710 payload) {
        SENT.add(payload);
    }

    // Host entry: hands a payload from the server to its receiver; false if none is registered.
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean deliver(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return class_310.method_1551();
            }

            @Override
            public PacketSender responseSender() {
                return ClientPlayNetworking::send;
            }
        });
        return true;
    }

    public interface Context {
        class_310 client();

        PacketSender responseSender();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }
}

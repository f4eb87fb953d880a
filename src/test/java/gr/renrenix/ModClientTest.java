/*
 * Exercises ModClient's packet codecs, request sending, timer and focus bookkeeping, and key-bind
 * conflict checks against a fresh class_310 built in a temporary run directory for each test.
 * Codec tests encode into or decode from a class_9129 and check both the decoded body and how many
 * bytes stay unread. Network tests share ClientPlayNetworking's static SERVER_CHANNELS and SENT
 * collections. So every test starts and ends by removing the ServerDataPayload channel, and send
 * counts are measured as a difference from the size of SENT when the test began.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModClientTest {
    /**
     * A new directory per test, so the options.txt that applyBind writes never carries over into
     * another test.
     */
    @TempDir
    Path runDir;
    private class_310 client;
    private ModClient mod;

    @BeforeEach
    void setUp() {
        // Clears the channel before the test as well, so each test starts with it closed whatever
        // ran earlier.
        closeChannel();
        client = new class_310(runDir.toFile(), new class_1041(1L, 1280, 720, 2));
        mod = new ModClient();
    }

    @AfterEach
    void closeChannel() {
        ClientPlayNetworking.SERVER_CHANNELS.remove(ModClient.ServerDataPayload.TYPE.id());
    }

    /**
     * Turns a numeric key code into the class_3675.class_306 that the conflict and bind methods
     * take.
     */
    private static class_3675.class_306 key(int code) {
        return class_3675.class_307.field_1668.method_1447(code);
    }

    @Test
    void serverDataBodyRoundTrips() {
        // Any bytes serve here; the test only checks that they come back unchanged after an encode
        // and decode.
        byte[] body = {123, 34, 34, 58, 49, 125};
        class_9129 buf = new class_9129();
        ModClient.ServerDataPayload.CODEC.encode(buf, new ModClient.ServerDataPayload(body));
        assertArrayEquals(body, ModClient.ServerDataPayload.CODEC.decode(buf).data());
    }

    @Test
    void serverDataOverTheSizeLimitIsSkippedToAnEmptyBody() {
        // The size limit is inclusive: a 512000-byte body decodes whole, while one byte more
        // yields an empty body. The reader is still drained to zero readable bytes, so an
        // oversized body leaves nothing behind for the next read.
        assertEquals(512000, ModClient.ServerDataPayload.CODEC.decode(new class_9129(new byte[512000])).data().length);
        class_9129 over = new class_9129(new byte[512001]);
        assertEquals(0, ModClient.ServerDataPayload.CODEC.decode(over).data().length);
        assertEquals(0, over.readableBytes());
    }

    @Test
    void echoChallengeOfSeventeenBytesRoundTrips() {
        // Only a length of exactly 17 is accepted; setting the first and last bytes shows that
        // neither end is trimmed.
        byte[] challenge = new byte[17];
        challenge[0] = 2;
        challenge[16] = -5;
        class_9129 buf = new class_9129();
        ModClient.EchoPayload.CODEC.encode(buf, new ModClient.EchoPayload(challenge));
        assertArrayEquals(challenge, ModClient.EchoPayload.CODEC.decode(buf).data());
    }

    @Test
    void echoOfAnyOtherLengthIsSkippedToAnEmptyBody() {
        // Empty, one short, one over and far over all decode to an empty array, and each buffer is
        // fully consumed.
        for (int length : new int[]{0, 16, 18, 33}) {
            class_9129 buf = new class_9129(new byte[length]);
            assertEquals(0, ModClient.EchoPayload.CODEC.decode(buf).data().length, "length " + length);
            assertEquals(0, buf.readableBytes());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void modeSelectCarriesOneByte() throws Exception {
        // ModeSelectPayload's codec is not public, so it is read by reflection and used with raw
        // Object payloads.
        Field field = Class.forName("gr.renrenix.ModClient$ModeSelectPayload").getDeclaredField("CODEC");
        field.setAccessible(true);
        class_9139<class_9129, Object> codec = (class_9139<class_9129, Object>) field.get(null);
        for (byte mode : new byte[]{2, -7}) {
            // The second byte is extra: decoding must take exactly one byte and leave the other
            // unread, and re-encoding must write back that single byte. The value -7 checks that a
            // negative byte survives.
            class_9129 in = new class_9129(new byte[]{mode, 9});
            Object payload = codec.decode(in);
            assertEquals(1, in.readableBytes());
            class_9129 out = new class_9129();
            codec.encode(out, payload);
            assertEquals(1, out.readableBytes());
            assertEquals(mode, out.readByte());
        }
    }

    @Test
    void requestsNeedTheChannelAndAreRateLimited() throws InterruptedException {
        // Until the ServerDataPayload channel is in SERVER_CHANNELS, sendRequest sends nothing and
        // returns an empty string.
        assertEquals("", mod.sendRequest("", Map.of()));
        ClientPlayNetworking.SERVER_CHANNELS.add(ModClient.ServerDataPayload.TYPE.id());
        int sent = ClientPlayNetworking.SENT.size();
        // A successful send returns a non-empty id; a second call straight after is rate limited
        // and returns empty without sending.
        String first = mod.sendRequest("", Map.of());
        assertFalse(first.isEmpty());
        assertEquals("", mod.sendRequest("", Map.of()));
        // After 80 ms the limiter allows another request. Its id differs from the first, and
        // exactly two payloads reached SENT, the last a ServerDataPayload.
        Thread.sleep(80L);
        String third = mod.sendRequest("", Map.of());
        assertFalse(third.isEmpty());
        assertNotEquals(first, third);
        assertEquals(sent + 2, ClientPlayNetworking.SENT.size());
        assertInstanceOf(ModClient.ServerDataPayload.class, ClientPlayNetworking.SENT.getLast());
    }

    @Test
    void timersCountEachIdOnce() {
        // Adding id a again with 100 neither replaces nor adds to its first value, so the sum is 5
        // + 7 = 12.
        mod.addTimer("a", "A", 5L);
        mod.addTimer("b", "B", 7L);
        mod.addTimer("a", "A", 100L);
        assertTrue(mod.hasTimer("a"));
        assertFalse(mod.hasTimer("c"));
        assertEquals(12L, mod.sumTimerValues());
        // An id that has a timer cannot be selected; an unknown id can.
        assertFalse(mod.isSelectable("a"));
        assertTrue(mod.isSelectable("c"));
    }

    @Test
    void timerIsSentWhenPossibleAndKeptPendingWhenRateLimited() {
        ClientPlayNetworking.SERVER_CHANNELS.add(ModClient.ServerDataPayload.TYPE.id());
        int sent = ClientPlayNetworking.SENT.size();
        // The first timer is sent at once, but the second falls inside the rate limit, so only one
        // payload is added to SENT. Both timers are still counted: 5 + 7 = 12.
        mod.addTimer("a", "A", 5L);
        mod.addTimer("b", "B", 7L);
        assertEquals(sent + 1, ClientPlayNetworking.SENT.size());
        assertEquals(12L, mod.sumTimerValues());
    }

    @Test
    void focusFollowsItsIdAndItsAlternative() {
        // Focus starts empty, so every id reads as not focused.
        assertTrue(mod.isNotFocused("a"));
        mod.setFocus("a", new JsonObject());
        assertFalse(mod.isNotFocused("a"));
        assertTrue(mod.isNotFocused("b"));
        // An alternative given for b, which is not focused, has no effect, so x stays selectable;
        // given for the focused a, it makes x unselectable.
        mod.updateFocusAlt("b", "x");
        assertTrue(mod.isSelectable("x"));
        mod.updateFocusAlt("a", "x");
        assertFalse(mod.isSelectable("x"));
        // Clearing a different id leaves the focus on a, while setting a new focus on c drops a's
        // alternative and frees x.
        mod.clearFocus("b");
        assertFalse(mod.isNotFocused("a"));
        mod.setFocus("c", new JsonObject());
        assertTrue(mod.isSelectable("x"));
        mod.clearFocus("c");
        assertTrue(mod.isNotFocused("c"));
    }

    @Test
    void ignoringDropsTheFocusForHalfASecond() {
        // ignoreFor at time 1000 drops the focus and its alternative at once. isIgnored holds
        // through 1499 and ends at 1500, a 500 ms window.
        mod.setFocus("a", new JsonObject());
        mod.updateFocusAlt("a", "x");
        mod.ignoreFor("a", 1000L);
        assertTrue(mod.isNotFocused("a"));
        assertTrue(mod.isSelectable("x"));
        assertTrue(mod.isIgnored(1499L));
        assertFalse(mod.isIgnored(1500L));
    }

    @Test
    void bindConflictSkipsItsOwnKeyTheSwapKeyAndForSecondaryKeysTheDropKey() {
        class_315 options = client.field_1690;
        // Buttons are picked by position: index 5 is a hotbar entry, index 2 a secondary entry.
        List<ModClient.ButtonEntry> buttons = mod.getButtons();
        ModClient.ButtonEntry hotbar = buttons.get(5);
        ModClient.ButtonEntry secondary = buttons.get(2);
        // For the hotbar entry, key 69 clashes with the inventory bind and 81 with the drop bind,
        // while the secondary entry skips the drop bind.
        assertEquals("key.inventory", mod.checkBindConflict(hotbar, options, key(69)).getString());
        assertEquals("key.drop", mod.checkBindConflict(hotbar, options, key(81)).getString());
        assertNull(mod.checkBindConflict(secondary, options, key(81)));
        // Keys 49, 70 and 90 raise no clash for the hotbar entry; 70 is the swap-offhand key, as
        // checkMainConflict shows further down.
        assertNull(mod.checkBindConflict(hotbar, options, key(49)));
        assertNull(mod.checkBindConflict(hotbar, options, key(70)));
        assertNull(mod.checkBindConflict(hotbar, options, key(90)));
        // Even after field_1913 is bound to class_3675.field_16237, checking that same key reports
        // no clash.
        options.field_1913.method_1422(class_3675.field_16237);
        assertNull(mod.checkBindConflict(hotbar, options, class_3675.field_16237));
    }

    @Test
    void appliedBindIsLiveAndSaved() throws Exception {
        class_315 options = client.field_1690;
        ModClient.ButtonEntry hotbar = mod.getButtons().get(5);
        // applyBind must change the live key mapping as well as the saved options.
        mod.applyBind(hotbar, options, key(90));
        // Consumes every queued press of field_1852[0], so only the press simulated below is
        // counted.
        while (options.field_1852[0].method_1436()) {
        }
        // One press and release of 90 must register on the hotbar mapping, and options.txt must
        // then hold the new key under key_key.hotbar.1.
        class_304.onKeyPressed(90);
        class_304.onKeyReleased(90);
        assertTrue(options.field_1852[0].method_1436());
        assertTrue(Files.readAllLines(runDir.resolve("options.txt")).contains("key_key.hotbar.1:key.keyboard.z"));
    }

    @Test
    void slotKeysIgnoreDropAndSwapKeysButTheMainKeyDoesNot() {
        class_315 options = client.field_1690;
        // Slot keys skip the drop (81) and swap (70) binds but still clash with the inventory bind
        // (69), while the main key clashes with both drop and swap; 90 is free for both.
        assertNull(mod.checkSlotConflict(0, options, key(81)));
        assertNull(mod.checkSlotConflict(3, options, key(70)));
        assertEquals("key.inventory", mod.checkSlotConflict(0, options, key(69)).getString());
        assertEquals("key.drop", mod.checkMainConflict(options, key(81)).getString());
        assertEquals("key.swapOffhand", mod.checkMainConflict(options, key(70)).getString());
        assertNull(mod.checkMainConflict(options, key(90)));
    }
}

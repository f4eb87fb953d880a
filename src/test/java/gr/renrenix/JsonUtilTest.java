/*
 * Drives the JsonUtil screen with real mouse, key and scroll events and checks the effects on
 * ModClient's state: focus, timers, a pending request and a parked screen. setUp fills the mod's
 * queue with 13 entries numbered 11 to 23 and opens the screen, so row r shows entry 11 + r.
 * Sending needs the server channel registered in ClientPlayNetworking, and closeChannel removes it
 * after each test. The last two tests cover JsonUtil's static JSON getters and sortItems.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JsonUtilTest {
    private class_310 client;
    private ModClient mod;
    private JsonUtil screen;

    @BeforeEach
    void setUp() {
        client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));
        mod = new ModClient();
        // Thirteen entries are more than one page holds, which lets the scroll test reach page 1.
        for (int i = 0; i < 13; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("", 11 + i);
            mod.getQueue().add(entry);
        }
        screen = new JsonUtil(mod);
        client.method_1507(screen);
    }

    @AfterEach
    void closeChannel() {
        ClientPlayNetworking.SERVER_CHANNELS.remove(ModClient.ServerDataPayload.TYPE.id());
    }

    // Positions in the 460x310 design, which the 640x360 window shows unscaled at (90, 25)
    private void click(double x, double y, int button) {
        // The second value of class_11910 is the button: 0 for the left clicks and 1 for the right
        // clicks in these tests.
        screen.method_25402(new class_11909(x + 90, y + 25, new class_11910(button, 0)), false);
    }

    private void clickRow(int row, int button) {
        // Rows start at design y 86 and are 16 high, and +5 lands inside a row, so row 3 is
        // clicked at 86 + 48 + 5 = 139.
        click(100, 86 + row * 16 + 5, button);
    }

    private void clickSend() {
        // (380, 296) in the design is where the send click lands.
        click(380, 296, 0);
    }

    private String sendFirstRow() throws Exception {
        ClientPlayNetworking.SERVER_CHANNELS.add(ModClient.ServerDataPayload.TYPE.id());
        clickRow(0, 0);
        clickSend();
        // requestId is private. Reading it gives the id that onResult and onError must carry to be
        // accepted.
        Field field = JsonUtil.class.getDeclaredField("requestId");
        field.setAccessible(true);
        return (String) field.get(screen);
    }

    private JsonObject reply(String id) {
        JsonObject data = new JsonObject();
        data.addProperty("", id);
        return data;
    }

    @Test
    void clickFocusesARowAndASecondClickDropsIt() {
        // Row 1 holds entry 12, and a second left click on it removes the focus again.
        clickRow(1, 0);
        assertFalse(mod.isNotFocused("12"));
        clickRow(1, 0);
        assertTrue(mod.isNotFocused("12"));
        clickRow(2, 0);
        assertTrue(mod.isNotFocused("13"));
    }

    @Test
    void rightClickStartsTheRowTimerWithoutFocusing() {
        clickRow(3, 1);
        assertTrue(mod.hasTimer("14"));
        // The timer total is 14, the entry's own number, and a second right click does not add to
        // it.
        assertEquals(14L, mod.sumTimerValues());
        assertTrue(mod.isNotFocused("14"));
        clickRow(3, 1);
        assertEquals(14L, mod.sumTimerValues());
    }

    @Test
    void sendingTheFocusedRowOpensOneRequestAtATime() throws Exception {
        ClientPlayNetworking.SERVER_CHANNELS.add(ModClient.ServerDataPayload.TYPE.id());
        // SENT is compared with its size before sending, so packets from other tests do not count.
        int sent = ClientPlayNetworking.SENT.size();
        // With nothing focused, send does nothing.
        clickSend();
        assertEquals(sent, ClientPlayNetworking.SENT.size());
        clickRow(0, 0);
        clickSend();
        assertEquals(sent + 1, ClientPlayNetworking.SENT.size());
        assertTrue(mod.hasPending());
        // Even 80 ms later, a second send is refused while the first request is still pending.
        Thread.sleep(80L);
        clickSend();
        assertEquals(sent + 1, ClientPlayNetworking.SENT.size());
    }

    @Test
    void resultOfItsRequestSetsTheFocusAlternative() throws Exception {
        String requestId = sendFirstRow();
        // A result tagged with another id is ignored, so x stays selectable. Only the screen's own
        // id applies it.
        screen.onResult("other", reply("x"));
        assertTrue(mod.isSelectable("x"));
        screen.onResult(requestId, reply("x"));
        assertFalse(mod.isSelectable("x"));
        // Once the request has its result, closing no longer parks the screen.
        screen.method_25419();
        assertFalse(mod.hasQueuedScreen());
    }

    @Test
    void closingWithAnOpenRequestParksTheScreenUntilReopened() throws Exception {
        JsonUtil idle = new JsonUtil(mod);
        client.method_1507(idle);
        // Key code 256 closes the screen, and with no request open nothing is parked.
        idle.method_25404(new class_11908(256, 0, 0));
        assertFalse(mod.hasQueuedScreen());
        client.method_1507(screen);
        sendFirstRow();
        screen.method_25404(new class_11908(256, 0, 0));
        // With a request open, closing clears the client's current screen but keeps this one
        // queued. prepare takes it off the queue again.
        assertNull(client.field_1755);
        assertTrue(mod.hasQueuedScreen());
        screen.prepare();
        assertFalse(mod.hasQueuedScreen());
    }

    @Test
    void foreignRepliesAreIgnoredAndItsErrorEndsTheRequest() throws Exception {
        String requestId = sendFirstRow();
        // A result and an error with another id change nothing, so the request is still open and
        // closing parks the screen.
        screen.onResult("other", reply("x"));
        screen.onError("other", "");
        screen.method_25419();
        assertTrue(mod.hasQueuedScreen());
        // Emptying the queue lets the next close be checked on its own. An error with the screen's
        // own id then ends the request, so nothing is parked.
        mod.setQueuedScreen(null);
        screen.onError(requestId, "");
        screen.method_25419();
        assertFalse(mod.hasQueuedScreen());
    }

    @Test
    void parkedScreenExpiresSevenSecondsAfterItsRequest() throws Exception {
        // before and after bracket the moment of sending. So 7000 ms after before is not yet
        // expired, and 7001 ms after after is, whatever the exact send time.
        long before = System.currentTimeMillis();
        sendFirstRow();
        long after = System.currentTimeMillis();
        assertFalse(screen.isExpired(before + 7000L));
        assertTrue(screen.isExpired(after + 7001L));
    }

    @Test
    void scrollPagesThroughTheQueueOnItsTabOnly() {
        // Scrolling with -1 moves to page 1 and no further, and +1 returns to page 0.
        screen.method_25401(0, 0, 0, -1);
        assertEquals(1, screen.getPage());
        screen.method_25401(0, 0, 0, -1);
        assertEquals(1, screen.getPage());
        screen.method_25401(0, 0, 0, 1);
        assertEquals(0, screen.getPage());
        // This click switches to tab 1, where scrolling no longer changes the page.
        click(240, 60, 0);
        assertEquals(1, screen.getTab());
        screen.method_25401(0, 0, 0, -1);
        assertEquals(0, screen.getPage());
    }

    @Test
    void gettersGiveDefaultsForMissingOrOtherKinds() {
        JsonObject o = JsonParser.parseString(
                "{\"s\":\"text\",\"i\":7,\"d\":2.9,\"big\":9000000000,\"ns\":\"5\",\"b\":true,\"bs\":\"true\","
                        + "\"a\":[1],\"o\":{\"k\":1},\"nul\":null}").getAsJsonObject();
        // getString gives the text of a number too, and empty text for an array, a JSON null or a
        // null object.
        assertEquals("text", JsonUtil.getString(o, "s"));
        assertEquals("7", JsonUtil.getString(o, "i"));
        assertEquals("", JsonUtil.getString(o, "a"));
        assertEquals("", JsonUtil.getString(o, "nul"));
        assertEquals("", JsonUtil.getString(null, "s"));

        // getLong cuts 2.9 down to 2 and gives 0 for numeric text, a boolean or a missing key.
        // getNumber keeps 9000000000 whole, beyond the int range.
        assertEquals(7L, JsonUtil.getLong(o, "i"));
        assertEquals(2L, JsonUtil.getLong(o, "d"));
        assertEquals(9000000000L, JsonUtil.getNumber(o, "big"));
        assertEquals(0L, JsonUtil.getLong(o, "ns"));
        assertEquals(0L, JsonUtil.getLong(o, "b"));
        assertEquals(0L, JsonUtil.getLong(o, "missing"));

        // getBoolean accepts only a real JSON boolean, not the text true, and isActive is false
        // for a number.
        assertTrue(JsonUtil.getBoolean(o, "b"));
        assertFalse(JsonUtil.getBoolean(o, "bs"));
        assertFalse(JsonUtil.isActive(o, "i"));
        assertFalse(JsonUtil.getBoolean(null, "b"));

        // getArray and getObject return the same instance when the kind matches, and an empty one
        // otherwise, including for JSON null.
        assertSame(o.get("a"), JsonUtil.getArray(o, "a"));
        assertTrue(JsonUtil.getArray(o, "o").isEmpty());
        assertSame(o.get("o"), JsonUtil.getObject(o, "o"));
        assertTrue(JsonUtil.getObject(o, "a").isEmpty());
        assertTrue(JsonUtil.getObject(o, "nul").isEmpty());
    }

    @Test
    void sortItemsIsStableInBothDirections() {
        List<JsonObject> items = new ArrayList<>();
        for (String json : new String[]{"{\"\":2,\"n\":\"a\"}", "{\"\":5,\"n\":\"b\"}", "{\"\":2,\"n\":\"c\"}",
                "{\"n\":\"d\"}", "{\"\":5.0,\"n\":\"e\"}"}) {
            items.add(JsonParser.parseString(json).getAsJsonObject());
        }
        // In both directions a stays before c and b before e, the order they were added in, so
        // ties are not flipped when sorting descending. The 5.0 of e ties with the 5 of b. d has
        // no number and comes first ascending and last descending.
        assertEquals(List.of("d", "a", "c", "b", "e"), names(JsonUtil.sortItems(new ArrayList<>(items), false)));
        assertEquals(List.of("b", "e", "a", "c", "d"), names(JsonUtil.sortItems(new ArrayList<>(items), true)));
    }

    private static List<String> names(List<JsonObject> items) {
        return items.stream().map(item -> item.get("n").getAsString()).toList();
    }
}

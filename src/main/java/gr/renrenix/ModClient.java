/*
 * Connects the Fabric client to a server companion over three custom payload channels. It
 * registers keybindings, HUD elements and world-render hooks, then runs a per-tick loop that
 * trades JSON requests and events with the server on the command channel. Incoming packets pass
 * through handlePacket, which either replaces the shared `state` snapshot, routes a response to
 * the screen, dialog or timer that owns its request id, or hands the JSON to a static effect or
 * renderer class. Most ticks read `state` to drive slot actions, item and queue paging, dialogs
 * and timers. sendRequest allows one send per 75 ms and returns an empty id when it declines, so
 * callers keep their work pending and retry on a later tick. resetState must run on join and
 * disconnect so nothing from the last server survives.
 */
package gr.renrenix;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_408;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9779;

import org.joml.Vector3fc;
import org.slf4j.LoggerFactory;

public final class ModClient implements ClientModInitializer {
    /**
     * Every key, type name and message the class uses is taken from this table by index.
     * STRINGS[0] is the start and reset value of every id field, and sendRequest returns it when
     * it refuses to send.
     */
    private static final String[] STRINGS = {
            StringDecoderNine.decode("", -1887421127), StringDecoderNine.decode("", 1393432068),
            StringDecoderNine.decode("", -1658238021), StringDecoderNine.decode("", -1710238012),
            StringDecoderNine.decode("", -39718448), StringDecoderNine.decode("", 175911406),
            StringDecoderNine.decode("", 1659849046), StringDecoderNine.decode("", -2081752696),
            StringDecoderNine.decode("", -907031751), StringDecoderNine.decode("", -540675814),
            StringDecoderNine.decode("", -639470869), StringDecoderNine.decode("", -2071035330),
            StringDecoderNine.decode("", 1675691449), StringDecoderNine.decode("", 1626213122),
            StringDecoderNine.decode("", -678638243), StringDecoderNine.decode("", -1433185754),
            StringDecoderNine.decode("", 1991414103), StringDecoderNine.decode("", 612636819),
            StringDecoderNine.decode("", -237091038), StringDecoderNine.decode("", -262505743),
            StringDecoderNine.decode("", 1637905227), StringDecoderNine.decode("", 1242669327),
            StringDecoderNine.decode("", 845573973), StringDecoderNine.decode("", -1727224786),
            StringDecoderNine.decode("", -1788514265), StringDecoderNine.decode("", 1195332338),
            StringDecoderNine.decode("", 681277488), StringDecoderNine.decode("", 1359692624),
            StringDecoderNine.decode("", -1038467480), StringDecoderNine.decode("", 1671246497),
            StringDecoderNine.decode("", -1575180043), StringDecoderNine.decode("", -994725846),
            StringDecoderNine.decode("", -327276433), StringDecoderNine.decode("", 555677445),
            StringDecoderNine.decode("", -482075289), StringDecoderNine.decode("", -721458996),
            StringDecoderNine.decode("", 1950978715), StringDecoderNine.decode("", -1232024093),
            StringDecoderNine.decode("", -485410963), StringDecoderNine.decode("", -120492454),
            StringDecoderNine.decode("", 1630368223), StringDecoderNine.decode("", -1786849017),
            StringDecoderNine.decode("", 1058026378), StringDecoderNine.decode("", -1718376169),
            StringDecoderNine.decode("", 117631949), StringDecoderNine.decode("", 1577727432),
            StringDecoderNine.decode("", 2066886874), StringDecoderNine.decode("", -1394291429),
            StringDecoderNine.decode("", 1387229592), StringDecoderNine.decode("", -1648644768),
            StringDecoderNine.decode("", -1449882832), StringDecoderNine.decode("", -198708098),
            StringDecoderNine.decode("", 1286736886), StringDecoderNine.decode("", 1991893293),
            StringDecoderNine.decode("", 1790140675), StringDecoderNine.decode("", -380104528),
            StringDecoderNine.decode("", -418294668), StringDecoderNine.decode("", -1402260460),
            StringDecoderNine.decode("", 553166822), StringDecoderNine.decode("", -1350557340),
            StringDecoderNine.decode("", 274948526), StringDecoderNine.decode("", -169926028),
            StringDecoderNine.decode("", 327195003), StringDecoderNine.decode("", 754167610),
            StringDecoderNine.decode("", -988584959), StringDecoderNine.decode("", 1211955924),
            StringDecoderNine.decode("", 1032837876), StringDecoderNine.decode("", 844348958),
            StringDecoderNine.decode("", 1269174799), StringDecoderNine.decode("", 1072968341),
            StringDecoderNine.decode("", -395591684), StringDecoderNine.decode("", 717385756),
            StringDecoderNine.decode("", -389573775), StringDecoderNine.decode("", 365918345),
            StringDecoderNine.decode("", -835077723), StringDecoderNine.decode("", 1075046353),
            StringDecoderNine.decode("", 310688967), StringDecoderNine.decode("", -725518230),
            StringDecoderNine.decode("", 2138284590), StringDecoderNine.decode("", -1276938301),
            StringDecoderNine.decode("", 713147142), StringDecoderNine.decode("", -234474954),
            StringDecoderNine.decode("", -861091640), StringDecoderNine.decode("", -1775193080),
            StringDecoderNine.decode("", -1900341905), StringDecoderNine.decode("", -148708435),
            StringDecoderNine.decode("", 912106467), StringDecoderNine.decode("", -591898729),
            StringDecoderNine.decode("", -44780270), StringDecoderNine.decode("", 388091208),
            StringDecoderNine.decode("", 419945297), StringDecoderNine.decode("", 1402202127),
            StringDecoderNine.decode("", -1681136551), StringDecoderNine.decode("", -224028333),
            StringDecoderNine.decode("", -16744004), StringDecoderNine.decode("", -1594415744),
            StringDecoderNine.decode("", -630297663), StringDecoderNine.decode("", 4514786),
            StringDecoderNine.decode("", -1758550176), StringDecoderNine.decode("", 558810229),
            StringDecoderNine.decode("", -1889785811), StringDecoderNine.decode("", -1182949540),
            StringDecoderNine.decode("", 44815645), StringDecoderNine.decode("", -1426536374),
            StringDecoderNine.decode("", 541195279), StringDecoderNine.decode("", -1615968579),
            StringDecoderNine.decode("", 1555014348), StringDecoderNine.decode("", -1829083028),
            StringDecoderNine.decode("", 552588439), StringDecoderNine.decode("", 1922831452),
            StringDecoderNine.decode("", -1080351992), StringDecoderNine.decode("", -1039600845),
            StringDecoderNine.decode("", 1590422418), StringDecoderNine.decode("", -567660989),
            StringDecoderNine.decode("", -1635026306), StringDecoderNine.decode("", -65388945),
            StringDecoderNine.decode("", -1091728035), StringDecoderNine.decode("", 830038843),
            StringDecoderNine.decode("", 1256009916), StringDecoderNine.decode("", 395709323),
            StringDecoderNine.decode("", -1309241255), StringDecoderNine.decode("", 1347785027),
            StringDecoderNine.decode("", 1662535796), StringDecoderNine.decode("", 427330080),
            StringDecoderNine.decode("", -1903851509), StringDecoderNine.decode("", -1692034720),
            StringDecoderNine.decode("", 1035476695), StringDecoderNine.decode("", 794379819),
            StringDecoderNine.decode("", -1861771843), StringDecoderNine.decode("", 435316367),
            StringDecoderNine.decode("", -1241425176), StringDecoderNine.decode("", 288291016),
            StringDecoderNine.decode("", -32927655), StringDecoderNine.decode("", -1943581260),
            StringDecoderNine.decode("", 488503767), StringDecoderNine.decode("", 1548837858),
            StringDecoderNine.decode("", 1615067701), StringDecoderNine.decode("", -427154131),
            StringDecoderNine.decode("", -2137310756), StringDecoderNine.decode("", -51891166),
            StringDecoderNine.decode("", 1513920850), StringDecoderNine.decode("", -1891065151),
            StringDecoderNine.decode("", 14522472), StringDecoderNine.decode("", -1961527335),
            StringDecoderNine.decode("", -1583030455), StringDecoderNine.decode("", -1370590645),
            StringDecoderNine.decode("", 52394809), StringDecoderNine.decode("", 678780867),
            StringDecoderNine.decode("", 271810983), StringDecoderNine.decode("", 1004809016),
            StringDecoderNine.decode("", -1569834715), StringDecoderNine.decode("", 1684745629),
            StringDecoderNine.decode("", 767404233), StringDecoderNine.decode("", -1437211182),
            StringDecoderNine.decode("", -1986624964), StringDecoderNine.decode("", 1432735624),
            StringDecoderNine.decode("", -653496261), StringDecoderNine.decode("", 340294660),
            StringDecoderNine.decode("", -1103459565), StringDecoderNine.decode("", 1629174987),
            StringDecoderNine.decode("", 1720582117), StringDecoderNine.decode("", -465465316),
            StringDecoderNine.decode("", 1087732457), StringDecoderNine.decode("", -1675842352),
            StringDecoderNine.decode("", -89899716), StringDecoderNine.decode("", 2067948460),
            StringDecoderNine.decode("", 505959782), StringDecoderNine.decode("", -1536862137),
            StringDecoderNine.decode("", -1738219943), StringDecoderNine.decode("", -365162521),
            StringDecoderNine.decode("", 407808163), StringDecoderNine.decode("", 444611511),
            StringDecoderNine.decode("", -94254044), StringDecoderNine.decode("", 1742745015),
            StringDecoderNine.decode("", -2140087051), StringDecoderNine.decode("", -2144132186),
            StringDecoderNine.decode("", 1637897344), StringDecoderNine.decode("", 486904641),
            StringDecoderNine.decode("", 547840521), StringDecoderNine.decode("", 643347801),
            StringDecoderNine.decode("", -1113468332), StringDecoderNine.decode("", 709360928),
            StringDecoderNine.decode("", -2072216149), StringDecoderNine.decode("", 2129039467),
            StringDecoderNine.decode("", 1518846421), StringDecoderNine.decode("", -1968361198),
            StringDecoderNine.decode("", -1754223426), StringDecoderNine.decode("", -365926504),
            StringDecoderNine.decode("", -404301944), StringDecoderNine.decode("", 330573170),
            StringDecoderNine.decode("", 1503695555), StringDecoderNine.decode("", 2039435876),
            StringDecoderNine.decode("", 548129338), StringDecoderNine.decode("", 1555410078),
            StringDecoderNine.decode("", -1426665368), StringDecoderNine.decode("", -1043055244),
            StringDecoderNine.decode("", -822732736), StringDecoderNine.decode("", -1588087690)};
    /**
     * Built from the namespace at STRINGS[8]. This identifier is the type of ServerDataPayload,
     * which carries JSON in both directions, and canSend on it is the test for whether the server
     * speaks this protocol.
     */
    private static final class_2960 commandChannel = class_2960.method_60655(STRINGS[8], STRINGS[193]);
    /**
     * Type of EchoPayload, used only for the fixed-size challenge exchange in handleEcho.
     */
    private static final class_2960 responseChannel = class_2960.method_60655(STRINGS[8], STRINGS[194]);
    /**
     * Written into every outgoing JSON under STRINGS[62]. The activation packet uses the same key,
     * and only the value 1 activates.
     */
    private static final byte PROTOCOL_VERSION = 1;
    private static final Gson gson = new Gson();
    /**
     * Upper bound in ServerDataPayload.decode. A larger body is skipped and handlePacket then
     * ignores the empty result.
     */
    private static final int MAX_PAYLOAD_SIZE = 512000;
    /**
     * Set in onInitializeClient. Each static hook below returns its neutral answer (false, null or
     * the unchanged screen) while this is null.
     */
    private static ModClient instance;
    /**
     * Becomes true once the server sends a valid ModeSelectPayload. Until then resetState falls
     * back to GRIDROSE and activation switches to UPGRADER. onDisconnectMain clears it.
     */
    private boolean modeSelected;
    private final ScreenModeManager screenModeManager = new ScreenModeManager();
    private final HudRenderer hudRenderer = new HudRenderer();
    /**
     * Four extra bindings that findSlotOfKey and findSlotOfMouse report as slot numbers 9 to 12,
     * after the three field_1852 slots 0 to 2.
     */
    private final class_304[] slotKeys = new class_304[4];
    private boolean active;
    private boolean overlayEnabled = true;
    /**
     * Counts ticks only while the command channel is usable, and resetState sets it back to 0. It
     * paces the tick loop through its modulo checks and drives the 100-tick grace window in
     * checkHudVisible.
     */
    private int tickCounter;

    /**
     * Time of the last accepted sendRequest. It is the only state behind the 75 ms limit shared by
     * all requests; sendEvent neither reads nor updates it.
     */
    private long lastSendTime;
    /**
     * Set whenever a new state snapshot is applied. Countdown values in `state` are offsets from
     * this moment, and timers finished before it count as expired.
     */
    private long joinTime;
    private long cooldownEnd;
    /**
     * Cooldown end in epoch ms for the crosshair element. Cue packets only extend it through
     * Math.max.
     */
    private long pauseUntil;
    private String lastMessage = STRINGS[0];
    /**
     * lastMessage is drawn by renderHud until this time passes.
     */
    private long lastMessageUntil;
    private String currentMode = STRINGS[0];
    private boolean wasUseHeld;
    /**
     * An action that sendRequest refused. The tick loop retries it until it is sent or its
     * conditions lapse.
     */
    private PendingAction pendingAction;
    /**
     * Dialog requests not yet sent. processDialogs sends them one at a time, in FIFO order.
     */
    private final ArrayDeque<DialogRequest> pendingDialogs = new ArrayDeque<>();
    /**
     * Sent dialog requests keyed by request id. Insertion order equals send order, which lets the
     * timeout sweep in onClientTick stop at the first entry still within 7 s.
     */
    private final Map<String, ActiveDialog> activeDialogs = new LinkedHashMap<>();
    private class_304 mainKey;
    private class_304 secondKey;
    private class_304 thirdKey;
    /**
     * The latest full snapshot from the server. It is replaced as a whole, never merged, and
     * readers go through JsonUtil getters so a missing key reads as a default.
     */
    private JsonObject state = new JsonObject();
    /**
     * Id of the last status request. Its response updates `state` but is not forwarded to an open
     * JsonUtil screen.
     */
    private String pendingId = STRINGS[0];
    /**
     * Queue items in arrival order. queueTotal is -1 while the total is unknown, and queuePage is
     * the next page index to ask for.
     */
    private final List<JsonObject> queue = new ArrayList<>();
    private int queueTotal = -1;
    private int queuePage;
    private String pendingQueueId = STRINGS[0];
    private long queueRequestTime;
    /**
     * Item pages by index in a TreeMap, so collectItems walks them in order. Page 0 comes from the
     * snapshot, later pages from page responses, at most 12 items each.
     */
    private final Map<Integer, List<JsonObject>> pages = new TreeMap<>();
    /**
     * Items kept from before the list last changed, keyed by id, so the merged list stays filled
     * while pages are fetched again.
     */
    private final Map<String, JsonObject> cachedItems = new LinkedHashMap<>();
    private int totalItems;
    /**
     * Next page index to request. It restarts at 1 because page 0 comes with the snapshot.
     */
    private int nextPage = 1;
    private long listVersion;
    private String pendingPageId = STRINGS[0];
    private long pageRequestTime;
    private long pageTime;
    private final Notifier notifier = new Notifier();
    /**
     * Timers sent to the server, keyed by request id. expiresAt stays 0 until the result arrives
     * and then holds the completion time.
     */
    private final Map<String, TimerEntry> timers = new LinkedHashMap<>();
    /**
     * Timers whose start request was refused. pruneTimers retries the head once per tick.
     */
    private final ArrayDeque<TimerEntry> pendingTimers = new ArrayDeque<>();
    /**
     * Ids started and not yet failed or cleared, so addTimer ignores duplicates and isSelectable
     * can exclude them.
     */
    private final Set<String> startedIds = new HashSet<>();
    private final DamageEffects damageEffects = new DamageEffects();
    private final ToggleListHud toggleList = new ToggleListHud();
    /**
     * Completed-hint ids per player UUID string. The map is written to the config file under
     * STRINGS[140].
     */
    private final Map<String, Set<String>> savedSets = new HashMap<>();

    /**
     * advanceStage ends the waiting stage only after both of these ids are in the current player's
     * set. SPECIAL_IDS are all marked at once by a special advance.
     */
    private static final List<String> OPTION_IDS = List.of(STRINGS[128], STRINGS[195]);
    private static final List<String> SPECIAL_IDS = List.of(STRINGS[128], STRINGS[195], STRINGS[196], STRINGS[197]);
    private boolean forceFlag;
    private boolean waiting;
    /**
     * A stage value waiting to be sent. The tick loop clears it only after sendRequest accepts it.
     */
    private String stage;
    private JsonUtil activeScreen;
    private String screenId = STRINGS[0];
    private long screenOpenTime;
    private JsonUtil queuedScreen;
    private String focusedId = STRINGS[0];
    private String focusedAlt = STRINGS[0];
    private JsonObject focusedData;
    /**
     * isIgnored returns true until this time. ignoreFor sets it 500 ms ahead.
     */
    private long ignoreUntil;
    private PathEffects.PathSound pathSound;
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Built once by getButtons. Entries hold the binding objects themselves, so later rebinding
     * shows through keyLabel without a rebuild.
     */
    private List<ButtonEntry> cachedButtons;
    /**
     * Set by a server packet. While it is true, remainingTime reports 0 for the STRINGS[168]
     * countdown.
     */
    private boolean autoFlag;

    /**
     * Supplier handed to PathSound so the sound reads the current sequence object after `state`
     * has been replaced.
     */
    private JsonObject getSequence() {
        return JsonUtil.getObject(state, STRINGS[31]);
    }

    /**
     * Entity ids rebuilt from `state` every tick, read by shouldHighlightEntity and the marker
     * renderer.
     */
    private final Set<Integer> highlightedEntities = new HashSet<>();
    private final DamageIndicator overlay = new DamageIndicator();

    private record SavedEntry(String id, boolean flag, long startTime, long endTime) {
    }

    private record TimerEntry(String id, String label, long value, long expiresAt) {
    }

    /**
     * startedIds.add returns false for a repeat id, so a second call with the same id does
     * nothing. If the start request is refused, the entry waits in pendingTimers; otherwise it is
     * keyed by the returned request id, and finishTimer matches the response against that key.
     */
    void addTimer(String id, String label, long value) {
        if (!startedIds.add(id)) {
            return;
        }
        TimerEntry entry = new TimerEntry(id, label, value, 0L);
        String result = sendRequest(STRINGS[1], Map.of(STRINGS[2], id));
        if (result.isEmpty()) {
            pendingTimers.add(entry);
        } else {
            timers.put(result, entry);
        }
    }

    boolean hasTimer(String id) {
        return startedIds.contains(id);
    }

    /**
     * Pending timers count in full. Sent timers count while unfinished (expiresAt 0) or when they
     * finished at or after joinTime. Example: values 30 (pending) and 50 (finished at 1000 ms with
     * joinTime 1500 ms) sum to 30.
     */
    long sumTimerValues() {
        long total = 0L;
        for (TimerEntry entry : pendingTimers) {
            total += entry.value();
        }
        for (TimerEntry entry : timers.values()) {
            if (entry.expiresAt() == 0L || entry.expiresAt() >= joinTime) {
                total += entry.value();
            }
        }
        return total;
    }

    /**
     * Returns true only when requestId belongs to a timer, so handlePacket stops routing that
     * response. On success it stores the value from STRINGS[3] (or the old value when body is
     * null), stamps the completion time, removes the item from the lists and asks for a status
     * refresh. On error it drops the timer and its started id so the same id can start again.
     */
    private boolean finishTimer(String requestId, JsonObject body, String errorMessage) {
        TimerEntry entry = timers.get(requestId);
        if (entry == null) {
            return false;
        }
        if (errorMessage == null) {
            long value = body == null ? entry.value() : JsonUtil.getLong(body, STRINGS[3]);
            timers.put(requestId, new TimerEntry(entry.id(), entry.label(), value, System.currentTimeMillis()));
            removeItem(entry.id());
            sendStatus(0, 0);
        } else {
            timers.remove(requestId);
            startedIds.remove(entry.id());
            notifier.show("" + entry.label() + "" + Notifier.formatError(errorMessage), Notifier.NoticeLevel.WARNING, true);
        }
        return true;
    }

    /**
     * Only the head of pendingTimers is retried per call, so a backlog drains one entry per tick
     * at most. Then it drops timers that finished before the current joinTime, meaning a newer
     * snapshot already includes them, and once both collections are empty startedIds is reset.
     */
    private void pruneTimers() {
        TimerEntry entry;
        if (!pendingTimers.isEmpty()) {
            entry = pendingTimers.peek();
            String result = sendRequest(STRINGS[1], Map.of(STRINGS[2], entry.id()));
            if (!result.isEmpty()) {
                timers.put(result, pendingTimers.poll());
            }
        }
        timers.values().removeIf(this::isExpired);
        if (timers.isEmpty() && pendingTimers.isEmpty()) {
            startedIds.clear();
        }
    }

    /**
     * Keyed by the UUID string of field_1724, or STRINGS[0] when there is none. The set is created
     * on first use, and callers change it in place, so changes reach the file on the next
     * saveConfig.
     */
    private Set<String> currentPlayerSet() {
        class_746 player = class_310.method_1551().field_1724;
        String uuid = player == null ? STRINGS[0] : player.method_5667().toString();
        return savedSets.computeIfAbsent(uuid, k -> new HashSet<>());
    }

    /**
     * Needs a player so ids are not filed under the fallback key. It saves only when the id is
     * new, which matters because the tick loop calls this every tick in auto mode.
     */
    void markDone(String id) {
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        if (currentPlayerSet().add(id)) {
            saveConfig();
        }
    }

    /**
     * False until the server has activated and `state` has STRINGS[4], and false once the current
     * player has seen the id. Otherwise forceFlag or the snapshot flag STRINGS[5] decides.
     */
    boolean shouldShow(String id) {
        if (!active || !state.has(STRINGS[4])) {
            return false;
        }
        if (currentPlayerSet().contains("" + id)) {
            return false;
        }
        return forceFlag || JsonUtil.getBoolean(state, STRINGS[5]);
    }

    /**
     * The first call sets waiting and queues STRINGS[6] for the tick loop to send. Later calls do
     * nothing until advanceStage ends the wait.
     */
    void lockStage() {
        if (waiting) {
            return;
        }
        waiting = true;
        stage = STRINGS[6];
    }

    /**
     * Marks the given id, or every SPECIAL_IDS entry when special is true, and saves through
     * markDone. The stage finishes only while waiting and once both OPTION_IDS are seen. It then
     * clears forceFlag and queues STRINGS[7].
     */
    void advanceStage(String id, boolean special) {
        if (special) {
            for (String specialId : SPECIAL_IDS) {
                markDone("" + specialId);
            }
        } else {
            markDone("" + id);
        }
        if (!waiting) {
            return;
        }
        if (!OPTION_IDS.stream().allMatch(this::isSeen)) {
            return;
        }
        waiting = false;
        forceFlag = false;
        stage = STRINGS[7];
    }

    /**
     * forceFlag keeps hints visible through shouldShow and renderHud even when the snapshot's
     * STRINGS[5] is false.
     */
    void resetPlayerSet() {
        currentPlayerSet().clear();
        forceFlag = true;
        saveConfig();
    }

    /**
     * Ignores ids with the STRINGS[192] prefix. renderHud shows the toggle hints only while this
     * count is below 3.
     */
    private int countSeen() {
        return (int) currentPlayerSet().stream().filter(s -> !s.startsWith(STRINGS[192])).count();
    }

    @Override
    public void onInitializeClient() {
        JarHasher.startHashThread();
        WorldRenderEvents.AFTER_ENTITIES.register(this::renderWorld);
        instance = this;
        ParryEffects.messageSender = this::sendMapEvent;
        ModController.init(this::canSendData);
        loadConfig();
        PayloadTypeRegistry.playC2S().register(EchoPayload.TYPE, EchoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EchoPayload.TYPE, EchoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModeSelectPayload.TYPE, ModeSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ModeSelectPayload.TYPE, ModeSelectPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(ModeSelectPayload.TYPE, (payload, context) -> handleModeSelect(payload, context));
        ClientPlayNetworking.registerGlobalReceiver(EchoPayload.TYPE, (payload, context) -> handleEcho(payload, context));
        PayloadTypeRegistry.playC2S().register(ServerDataPayload.TYPE, ServerDataPayload.CODEC);
        ReconnectManager.init();
        PayloadTypeRegistry.playS2C().register(ServerDataPayload.TYPE, ServerDataPayload.CODEC);
        // Keybinding category shared by all mod keys. Its id comes from the same namespace as the
        // channels.
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655(STRINGS[8], STRINGS[9]));
        // 85, 71 and 86 are the GLFW key codes for U, G and V.
        mainKey = KeyBindingHelper.registerKeyBinding(new class_304(STRINGS[10], 85, category));
        secondKey = KeyBindingHelper.registerKeyBinding(new class_304(STRINGS[11], 71, category));
        thirdKey = KeyBindingHelper.registerKeyBinding(new class_304(STRINGS[12], 86, category));
        // The slot keys start unbound (GLFW's unknown key); the player binds them in the key settings.
        int[] defaults = {-1, -1, -1, -1};
        for (int i = 0; i < slotKeys.length; i++) {
            // Slot keys are named "1" to "4". onClientStarted compares their current key names
            // against known older defaults.
            slotKeys[i] = KeyBindingHelper.registerKeyBinding(new class_304(String.valueOf(i + 1), defaults[i], category));
        }
        ClientPlayConnectionEvents.JOIN.register(this::onJoin);
        ClientPlayConnectionEvents.DISCONNECT.register(this::onDisconnect);
        ClientPlayNetworking.registerGlobalReceiver(ServerDataPayload.TYPE, (payload, context) -> onServerData(payload, context));
        ClientLifecycleEvents.CLIENT_STARTED.register(this::onClientStarted);
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
        // addFirst and addLast place these layers below or above the vanilla HUD. Each render
        // method checks its own activation condition.
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[13]), (context, tickDelta) -> renderFadeHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[14]), this::renderChargeHud);
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[15]), (context, tickDelta) -> renderOrbitHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[16]), (context, tickDelta) -> renderFlashHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[17]), (context, tickDelta) -> renderHitFeedbackHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[18]), (context, tickDelta) -> renderHitEffectHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[19]), (context, tickDelta) -> renderTotemHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[20]), (context, tickDelta) -> renderEffectHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[21]), (context, tickDelta) -> renderEntityHighlightsHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[22]), (context, tickDelta) -> renderShockwaveHud(context, tickDelta));
        HudElementRegistry.addLast(class_2960.method_60655(STRINGS[8], STRINGS[23]), (context, tickDelta) -> renderDirectionHud(context, tickDelta));
        HudElementRegistry.addLast(class_2960.method_60655(STRINGS[8], STRINGS[24]), (context, tickDelta) -> renderPingHud(context, tickDelta));
        HudElementRegistry.addFirst(class_2960.method_60655(STRINGS[8], STRINGS[25]), this::renderTrailOverlay);
        HudElementRegistry.addLast(class_2960.method_60655(STRINGS[8], STRINGS[26]), this::renderBeamFlash);
        HudElementRegistry.addLast(class_2960.method_60655(STRINGS[8], STRINGS[27]), this::renderCombatVignette);
        HudElementRegistry.addLast(class_2960.method_60655(STRINGS[8], STRINGS[28]), this::renderBottomBar);
        HudElementRegistry.addLast(class_2960.method_60655(STRINGS[8], STRINGS[29]), this::renderTimerHud);
        // Each listed vanilla element is wrapped so it draws only while checkHudVisible is false,
        // which leaves room for the mod's own HUD.
        for (class_2960 element : List.of(VanillaHudElements.HOTBAR, VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.ARMOR_BAR, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.HELD_ITEM_TOOLTIP)) {
            HudElementRegistry.replaceElement(element, this::hideWhileHudActive);
        }
        // The chat element is wrapped so it is shifted up while the mod HUD is shown (see
        // liftChat).
        HudElementRegistry.replaceElement(VanillaHudElements.CHAT, this::liftChat);
        HudElementRegistry.attachElementBefore(VanillaHudElements.CROSSHAIR, class_2960.method_60655(STRINGS[8], STRINGS[30]), this::renderCrosshair);
        ClientPreAttackCallback.EVENT.register(this::onAttack);
    }

    /**
     * Runs on join, on disconnect, and from the tick loop when the channel is lost while active.
     * It clears per-server state and the static effect classes, stops any path sound and replaces
     * `state` with an empty object. Timers, savedSets and autoFlag are left alone here.
     */
    private void resetState(class_310 minecraft) {
        if (!modeSelected) {
            screenModeManager.setMode(ScreenModeManager.ScreenMode.GRIDROSE);
        }
        AlertState.INSTANCE.reset();
        hudRenderer.reset();
        damageEffects.reset();
        LinkRenderer.reset();
        ChargeEffect.reset();
        TrackedPlayerState.reset();
        CombatOverlay.reset();
        PlayerMarkers.reset();
        ParryEffects.reset();
        EntityHighlighter.clear();
        BeamRenderer.clear();
        TrailRenderer2.clear();
        wasUseHeld = false;
        if (pathSound != null) {
            minecraft.method_1483().method_4870(pathSound);
            pathSound = null;
        }
        pendingDialogs.clear();
        activeDialogs.clear();
        active = false;
        overlay.clear();
        waiting = false;
        stage = null;
        tickCounter = 0;
        lastSendTime = 0L;
        joinTime = 0L;
        cooldownEnd = 0L;
        pauseUntil = 0L;
        lastMessageUntil = 0L;
        pendingAction = null;
        pendingId = STRINGS[0];
        clearQueue();
        pages.clear();
        cachedItems.clear();
        totalItems = 0;
        nextPage = 1;
        pendingPageId = STRINGS[0];
        pageTime = 0L;
        screenId = STRINGS[0];
        focusedId = STRINGS[0];
        activeScreen = null;
        queuedScreen = null;
        focusedAlt = STRINGS[0];
        focusedData = null;
        ignoreUntil = 0L;
        state = new JsonObject();
        // Closes the open screen only when it belongs to this mod, so a vanilla screen survives
        // the reset.
        if (minecraft.field_1755 instanceof JsonUtil || minecraft.field_1755 instanceof MainScreen) {
            minecraft.method_1507(null);
        }
    }

    /**
     * Keeps at most one PathSound. A playing sound is stopped when it no longer matches the
     * current sequence or its method_4793 returns true, and is otherwise left alone. A new one
     * starts only when active, with field_1687 present and PathEffects.isActive for the elapsed
     * time.
     */
    private void updateSequence(class_310 minecraft) {
        JsonObject sequence = JsonUtil.getObject(state, STRINGS[31]);
        if (pathSound != null) {
            if (!pathSound.matchesId(sequence) || pathSound.method_4793()) {
                minecraft.method_1483().method_4870(pathSound);
                pathSound = null;
            } else {
                return;
            }
        }

        if (active && minecraft.field_1687 != null && PathEffects.isActive(sequence, elapsedSinceJoin())) {
            pathSound = new PathEffects.PathSound(minecraft, JsonUtil.getString(sequence, STRINGS[32]), this::getSequence, this::elapsedSinceJoin);
            minecraft.method_1483().method_4873(pathSound);
        }
    }

    /**
     * Order matters: the reset and key draining come first, then sequence, targeting and effect
     * updates, timeouts, dialog and timer retries, stage and action sends, and finally at most one
     * status or paging request, each branch returning after it sends.
     */
    private void onClientTick(class_310 minecraft) {
        ReconnectManager.getInstance().tick(minecraft);
        EntityHighlights.applyLookInput(minecraft);
        // The remainder 1 means ticks 1, 41, 81 and so on of field_6012. Each time the client
        // tells the server it understands ModeSelectPayload by sending mode 0.
        if (minecraft.field_1724 != null && minecraft.field_1724.field_6012 % 40 == 1 && ClientPlayNetworking.canSend(ModeSelectPayload.TYPE)) {
            ClientPlayNetworking.send(new ModeSelectPayload((byte) 0));
        }
        GuiDrawCache.trimCaches();
        // Without a player or usable channel the loop resets once if active. The empty loops call
        // method_1436 until it returns false so presses made now are not acted on later.
        if (minecraft.field_1724 == null || !ClientPlayNetworking.canSend(commandChannel)) {
            if (active) {
                resetState(minecraft);
            }
            while (mainKey.method_1436()) {
            }
            while (secondKey.method_1436()) {
            }
            return;
        }
        updateSequence(minecraft);
        // Targeting settings come from the STRINGS[33] object of the selected slot's state. Range
        // values default to 0 when disabled or missing.
        JsonObject targetingData = JsonUtil.getObject(findSlotState(TrackedPlayerState.getSelectedSlot()), STRINGS[33]);
        boolean targetingEnabled = isActive() && isAuto() && targetingData.has(STRINGS[34]) && targetingData.get(STRINGS[34]).getAsBoolean();
        TargetRenderer.setConfig(targetingEnabled,
                targetingEnabled && targetingData.has(STRINGS[35]) ? targetingData.get(STRINGS[35]).getAsDouble() : 0.0,
                targetingEnabled && targetingData.has(STRINGS[36]) ? targetingData.get(STRINGS[36]).getAsDouble() : 0.0);
        this.currentMode = JsonUtil.getString(findSlotState(TrackedPlayerState.getSelectedSlot()), STRINGS[37]);
        ChargeEffect.setState(currentMode);
        CombatOverlay.setCurrentState(currentMode);
        CombatOverlay.spawnParticles(minecraft);
        ParryEffects.tick(minecraft);
        EntityHighlighter.tick(minecraft);
        boolean gameModeActive = false;
        // Any tracked entry whose STRINGS[37] equals STRINGS[39] turns on always-visible
        // highlighting, together with isActive and isAuto.
        for (JsonElement trackedEntry : JsonUtil.getArray(state, STRINGS[38])) {
            if (STRINGS[39].equals(JsonUtil.getString(trackedEntry.getAsJsonObject(), STRINGS[37]))) {
                gameModeActive = true;
            }
        }
        EntityHighlighter.setAlwaysVisible(gameModeActive && isActive() && isAuto());
        boolean useHeld = STRINGS[40].equals(currentMode) && isActive() && isAuto() && !TrackedPlayerState.isTrackingActive() && minecraft.field_1755 == null && minecraft.field_1690.field_1904.method_1434();
        // Sends true on the press edge and again every fourth tick while held, and a single false
        // on release. wasUseHeld keeps the edge.
        if (useHeld && (!wasUseHeld || minecraft.field_1724.field_6012 % 4 == 0)) {
            sendEvent(STRINGS[27], Map.of(STRINGS[41], true));
        } else if (!useHeld && wasUseHeld) {
            sendEvent(STRINGS[27], Map.of(STRINGS[41], false));
        }
        wasUseHeld = useHeld;
        if (active) {
            // damageEffects reads the STRINGS[31] sequence with the time since the last snapshot,
            // so effects follow the snapshot's clock.
            damageEffects.applyPacket(minecraft, JsonUtil.getObject(state, STRINGS[31]), elapsedSinceJoin());
        }
        highlightedEntities.clear();
        // Only entries carrying an STRINGS[43] id add to the set; others are skipped without
        // error.
        for (JsonElement entry : JsonUtil.getArray(state, STRINGS[42])) {
            JsonObject object = entry.getAsJsonObject();
            if (object.has(STRINGS[43])) {
                highlightedEntities.add(object.get(STRINGS[43]).getAsInt());
            }
        }
        long now = System.currentTimeMillis();
        if (queuedScreen != null && queuedScreen.isExpired(now)) {
            queuedScreen = null;
        }
        // A request registered through setScreen gets 7000 ms. After that the screen receives
        // STRINGS[44] as an error and the slot frees so processDialogs can continue.
        if (activeScreen != null && now - screenOpenTime > 7000L) {
            activeScreen.onError(screenId, STRINGS[44]);
            clearScreen();
        }
        // Entries are in send order, so the sweep stops at the first one still within 7000 ms.
        // Example: dialogs sent at 0 and 5000 ms with now at 8000 ms, the first gets error
        // STRINGS[45] and the second (3000 ms old) ends the loop.
        Iterator<ActiveDialog> it = activeDialogs.values().iterator();
        while (it.hasNext()) {
            ActiveDialog dialog = it.next();
            if (now - dialog.startTime() <= 7000L) {
                break;
            }
            it.remove();
            dialog.request().dialog().onRequestResult(dialog.request().dialogId(), null, STRINGS[45]);
        }
        processDialogs(now);
        pruneTimers();
        tickCounter++;
        // The stage is cleared only when sendRequest accepts it, so a rate-limited send is retried
        // next tick.
        if (active && stage != null && !sendRequest(STRINGS[5], Map.of(STRINGS[46], stage)).isEmpty()) {
            stage = null;
        }
        if (active && isAuto()) {
            markDone(STRINGS[47]);
        }
        // While inactive, STRINGS[48] is sent on ticks 1, 21, 41 and so on. The server's answer of
        // that type is the activation packet handled first in handlePacket.
        if (!active && tickCounter % 20 == 1) {
            sendRequest(STRINGS[48], Map.of());
        }
        // mainKey opens the main screen only with no screen open and tracking off. Extra presses
        // in one tick each try again, but the screen check stops them after the first.
        while (mainKey.method_1436()) {
            if (active && minecraft.field_1755 == null && !TrackedPlayerState.isTrackingActive()) {
                openMainScreen(minecraft);
            }
        }
        // These presses are consumed here; onKeyPress does the real handling of these keys before
        // the normal key path.
        while (secondKey.method_1436()) {
        }
        while (thirdKey.method_1436()) {
        }
        for (class_304 slot : slotKeys) {
            while (slot.method_1436()) {
            }
        }
        // A retried action is dropped when a screen opens, auto mode ends, its 170 ms window
        // passes, or the hotbar selection no longer matches the recorded slot. A slot of -1 skips
        // that last check.
        if (pendingAction != null) {
            PendingAction action = pendingAction;
            if (minecraft.field_1755 != null || !isAuto() || now > action.until() || action.selectedSlot() >= 0 && action.selectedSlot() != minecraft.field_1724.method_31548().method_67532()) {
                pendingAction = null;
            } else if (!sendRequest(STRINGS[49], Map.of(STRINGS[49], action.id())).isEmpty()) {
                pendingAction = null;
            }
        }
        // The status poll runs every 10 ticks, or at once when the snapshot lacks STRINGS[47] and
        // no status request is pending. It returns so that at most one polling or paging request
        // goes out per tick.
        if (active && (tickCounter % 10 == 0 || !state.has(STRINGS[47]) && pendingId.isEmpty())) {
            JsonUtil currentScreen = minecraft.field_1755 instanceof JsonUtil ? (JsonUtil) minecraft.field_1755 : null;
            sendStatus(currentScreen == null ? 0 : currentScreen.getPage(), currentScreen == null ? 0 : currentScreen.getTab());
            return;
        }
        // With MainScreen open only the item pages are fetched, every third tick.
        if (active && minecraft.field_1755 instanceof MainScreen && tickCounter % 3 == 0) {
            maybeRequestPage(now);
            return;
        }
        // With a JsonUtil screen open the queue loads first; pages follow once the queue is
        // complete.
        if (active && minecraft.field_1755 instanceof JsonUtil && tickCounter % 3 == 0) {
            if (isQueueFull()) {
                maybeRequestPage(now);
            } else {
                maybeRequestQueue(now);
            }
            return;
        }
        // With no screen open the same fetch runs every 20 ticks in auto mode and every 4
        // otherwise, and only once the snapshot has STRINGS[4].
        if (active && minecraft.field_1755 == null && tickCounter % (isAuto() ? 20 : 4) == 0 && state.has(STRINGS[4])) {
            if (isQueueFull()) {
                maybeRequestPage(now);
            } else {
                maybeRequestQueue(now);
            }
        }
    }

    /**
     * Prefers the queued screen, then the active request screen when a focus id is set, and builds
     * a new JsonUtil otherwise. prepare runs before the screen is shown, and the status request
     * reports the chosen page and tab.
     */
    private void openMainScreen(class_310 minecraft) {
        markDone(STRINGS[50]);
        JsonUtil screen;
        if (queuedScreen != null) {
            screen = queuedScreen;
        } else if (!focusedId.isEmpty() && activeScreen != null) {
            screen = activeScreen;
        } else {
            screen = new JsonUtil(this);
        }
        screen.prepare();
        minecraft.method_1507(screen);
        sendStatus(screen.getPage(), screen.getTab());
    }

    /**
     * Stops once nextPage times 12 covers totalItems. Example with 30 items: page 1 is requested
     * (12 < 30); a reply with 18 items consumes two pages, nextPage becomes 3, and 36 >= 30 ends
     * paging. A missing reply allows a new request after 2000 ms.
     */
    private void maybeRequestPage(long now) {
        if (nextPage * 12L >= totalItems) {
            return;
        }
        if (!pendingPageId.isEmpty() && now - pageRequestTime < 2000L) {
            return;
        }
        String result = sendRequest(STRINGS[51], Map.of(STRINGS[52], nextPage, STRINGS[53], 5));
        if (!result.isEmpty()) {
            pendingPageId = result;
            pageRequestTime = now;
        }
    }

    /**
     * Starts from cachedItems, lets page items overwrite entries with the same STRINGS[32] id in
     * page order, then removes ids listed in the snapshot's STRINGS[38] array. Returns an
     * unmodifiable copy.
     */
    List<JsonObject> collectItems() {
        Map<String, JsonObject> merged = new LinkedHashMap<>(cachedItems);
        for (List<JsonObject> page : pages.values()) {
            for (JsonObject item : page) {
                merged.put(JsonUtil.getString(item, STRINGS[32]), item);
            }
        }
        for (JsonElement removed : JsonUtil.getArray(state, STRINGS[38])) {
            merged.remove(JsonUtil.getString(removed.getAsJsonObject(), STRINGS[32]));
        }
        return List.copyOf(merged.values());
    }

    private List<JsonObject> parseItemList(JsonObject root, String key) {
        return JsonUtil.getArray(root, key).asList().stream().map(item -> item.getAsJsonObject()).toList();
    }

    /**
     * The list counts as changed when the total or version differs, page 0 is missing, or the
     * first page's ids differ. Then every known item is kept in cachedItems, cached ids now
     * covered by page 0 are dropped, removed ids are dropped, and paging restarts at page 1. The
     * new total, version and page 0 are stored either way.
     */
    private void applyListData(JsonObject root) {
        int newTotal = (int) JsonUtil.getLong(root, STRINGS[54]);
        List<JsonObject> firstPage = parseItemList(root, STRINGS[55]);
        List<JsonObject> currentFirst = pages.get(0);
        long version = JsonUtil.getLong(root, STRINGS[56]);
        if (totalItems != newTotal || listVersion != version || currentFirst == null
                || !idsOf(firstPage).equals(idsOf(currentFirst))) {
            for (JsonObject item : collectItems()) {
                cachedItems.put(JsonUtil.getString(item, STRINGS[32]), item);
            }
            if (!firstPage.isEmpty()) {
                // The cut uses string order: if the new first page ends with id "m", cached "c"
                // and "m" go and "x" stays until its page is fetched again.
                String boundary = JsonUtil.getString(firstPage.getLast(), STRINGS[32]);
                cachedItems.keySet().removeIf(key -> lessOrEqual(boundary, key));
            }
            for (JsonElement removed : JsonUtil.getArray(root, STRINGS[38])) {
                cachedItems.remove(JsonUtil.getString(removed.getAsJsonObject(), STRINGS[32]));
            }
            pages.clear();
            nextPage = 1;
            pendingPageId = STRINGS[0];
        }

        totalItems = newTotal;
        listVersion = version;
        pages.put(0, firstPage);
        // With 12 or fewer items page 0 holds the whole list, so the cache is no longer needed.
        if (newTotal <= 12) {
            cachedItems.clear();
        }
    }

    private List<String> idsOf(List<JsonObject> items) {
        return items.stream().map(ModClient::idOf).toList();
    }

    /**
     * Rewrites every page without the id and drops it from the cache. totalItems is not changed,
     * so paging bounds still use the server's count.
     */
    void removeItem(String id) {
        pages.replaceAll((index, page) -> filterOut(id, index, page));
        cachedItems.remove(id);
    }

    /**
     * Changes the page objects in place, so lists already returned by collectItems share the
     * change. Cached items are not updated.
     */
    void setItemFlag(String id, boolean value) {
        for (List<JsonObject> page : pages.values()) {
            for (JsonObject item : page) {
                if (id.equals(JsonUtil.getString(item, STRINGS[32]))) {
                    item.addProperty(STRINGS[57], value);
                }
            }
        }
    }

    /**
     * queueTotal -1 marks the total as unknown, which lets maybeRequestQueue and isQueueFull ask
     * again from page 0.
     */
    private void clearQueue() {
        queue.clear();
        queueTotal = -1;
        queuePage = 0;
        pendingQueueId = STRINGS[0];
    }

    /**
     * Nothing is sent once the known total is reached. A request with no reply may be repeated
     * after 2000 ms.
     */
    private void maybeRequestQueue(long now) {
        if (queueTotal >= 0 && queue.size() >= queueTotal) {
            return;
        }
        if (!pendingQueueId.isEmpty() && now - queueRequestTime < 2000L) {
            return;
        }
        String result = sendRequest(STRINGS[58], Map.of(STRINGS[59], queuePage, STRINGS[53], 5));
        if (!result.isEmpty()) {
            pendingQueueId = result;
            queueRequestTime = now;
        }
    }

    boolean isQueueFull() {
        return queueTotal >= 0 && queue.size() >= queueTotal;
    }

    /**
     * True only once a snapshot has arrived and every page up to totalItems has been loaded.
     */
    boolean hasAllPages() {
        return state.has(STRINGS[4]) && nextPage * 12L >= totalItems;
    }

    /**
     * Returns the live list, so callers see later additions and a clearQueue.
     */
    List<JsonObject> getQueue() {
        return queue;
    }

    /**
     * The response to this id still updates `state`, but handlePacket keeps it from the open
     * screen's onResult.
     */
    void sendStatus(int page, int tab) {
        String result = sendRequest(STRINGS[60], Map.of(STRINGS[59], page, STRINGS[52], tab));
        if (!result.isEmpty()) {
            pendingId = result;
        }
    }

    /**
     * A fire-and-forget message: no request id, no rate limit, and false only when the channel is
     * unusable. data must serialize to a JSON object, and the type and version keys are written
     * last so they override entries of the same name.
     */
    private boolean sendEvent(String type, Map<String, ?> data) {
        if (!ClientPlayNetworking.canSend(commandChannel)) {
            return false;
        }
        JsonObject json = gson.toJsonTree(data).getAsJsonObject();
        json.addProperty(STRINGS[61], type);
        json.addProperty(STRINGS[62], PROTOCOL_VERSION);
        ClientPlayNetworking.send(new ServerDataPayload(gson.toJson(json).getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /**
     * All requests share one 75 ms limit, so two calls in the same tick send only the first. The
     * random UUID is the correlation id that handlePacket matches against pendingId,
     * pendingPageId, pendingQueueId, screenId, dialogs and timers. lastSendTime moves only when
     * something is sent.
     */
    String sendRequest(String type, Map<String, ?> data) {
        long now = System.currentTimeMillis();
        if (now - lastSendTime < 75L) {
            return STRINGS[0];
        }
        if (!ClientPlayNetworking.canSend(commandChannel)) {
            return STRINGS[0];
        }
        JsonObject json = gson.toJsonTree(data).getAsJsonObject();
        String requestId = UUID.randomUUID().toString();
        json.addProperty(STRINGS[61], type);
        json.addProperty(STRINGS[62], PROTOCOL_VERSION);
        json.addProperty(STRINGS[63], requestId);
        ClientPlayNetworking.send(new ServerDataPayload(gson.toJson(json).getBytes(StandardCharsets.UTF_8)));
        lastSendTime = now;
        return requestId;
    }

    /**
     * Any RuntimeException, from bad JSON, a missing key or a wrong type, ends handling silently.
     * Changes made before the failure stay in place.
     */
    private void handlePacket(class_310 minecraft, ServerDataPayload payload) {
        if (payload.data().length == 0) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(new String(payload.data(), StandardCharsets.UTF_8)).getAsJsonObject();
            String type = json.get(STRINGS[61]).getAsString();
            // The activation packet is the only type handled while inactive. Activation needs
            // STRINGS[62] equal to 1 and STRINGS[64] equal to the local player's UUID string. On
            // the rising edge the overlay setting is applied, the fallback mode is set and a chat
            // line names the main key.
            if (type.equals(STRINGS[48])) {
                boolean wasActive = active;
                active = json.get(STRINGS[62]).getAsInt() == 1
                        && minecraft.field_1724 != null
                        && minecraft.field_1724.method_5667().toString().equals(json.get(STRINGS[64]).getAsString());
                if (active && !wasActive) {
                    JsonUtil.setOverlayEnabled(overlayEnabled);
                    if (!modeSelected) {
                        screenModeManager.setMode(ScreenModeManager.ScreenMode.UPGRADER);
                    }
                    class_5250 keyName = mainKey.method_1415() ? class_2561.method_43471(STRINGS[65]) : class_2561.method_43469(STRINGS[66], mainKey.method_16007());
                    minecraft.field_1705.method_1743().method_1812(class_2561.method_43470(STRINGS[67]).method_54663(16740766)
                            .method_10852(class_2561.method_43470(STRINGS[68]).method_54663(7824504))
                            .method_10852(keyName.method_54663(16773856)));
                }
                return;
            }
            // Every other type is ignored until activation.
            if (!active) {
                return;
            }
            // A full state push replaces the snapshot, restarts the countdown clock and opens the
            // main screen.
            if (type.equals(STRINGS[69])) {
                state = json.getAsJsonObject(STRINGS[70]);
                applyListData(state);
                joinTime = System.currentTimeMillis();
                openMainScreen(minecraft);
                return;
            }
            if (type.equals(STRINGS[71])) {
                overlay.addHit(json.get(STRINGS[43]).getAsInt(), json.get(STRINGS[72]).getAsDouble(), json.has(STRINGS[73]) && json.get(STRINGS[73]).getAsBoolean(), json.has(STRINGS[74]) && json.get(STRINGS[74]).getAsBoolean());
                return;
            }
            if (type.equals(STRINGS[75])) {
                hudRenderer.showCombo(json.get(STRINGS[75]).getAsInt());
                return;
            }
            // A missing or unknown tone falls through to SUCCESS.
            if (type.equals(STRINGS[76])) {
                String tone = json.has(STRINGS[37]) ? json.get(STRINGS[37]).getAsString() : STRINGS[0];
                String message = json.get(STRINGS[77]).getAsString();
                Notifier.NoticeLevel level;
                if (tone.equals(STRINGS[78])) {
                    level = Notifier.NoticeLevel.COIN;
                } else if (tone.equals(STRINGS[79])) {
                    level = Notifier.NoticeLevel.GOLD;
                } else if (tone.equals(STRINGS[80])) {
                    level = Notifier.NoticeLevel.WARNING;
                } else if (tone.equals(STRINGS[81])) {
                    level = Notifier.NoticeLevel.SAVE;
                } else if (tone.equals(STRINGS[82])) {
                    level = Notifier.NoticeLevel.INFO;
                } else {
                    level = Notifier.NoticeLevel.SUCCESS;
                }
                notifier.show(message, level, true);
                return;
            }
            // Zeroes STRINGS[84] in the local snapshot without waiting for a new one.
            if (type.equals(STRINGS[83])) {
                state.addProperty(STRINGS[84], 0);
                notify(STRINGS[85], false);
                return;
            }
            // The first matching branch wins. The startsWith checks on STRINGS[99] and
            // STRINGS[104] catch every type with those prefixes, so an exact type placed after
            // them that shares a prefix is never reached.
            if (type.equals(STRINGS[17])) {
                HitFeedbackRenderer.onHitPacket(json);
            } else if (type.equals(STRINGS[26])) {
                BeamRenderer.applyUpdate(json);
            } else if (type.equals(STRINGS[86])) {
                TrailRenderer2.loadTrail(json);
            } else if (type.equals(STRINGS[87])) {
                ParryEffects.recordHit(json);
            } else if (type.equals(STRINGS[88])) {
                ParryEffects.recordEffectWindow(json);
            } else if (type.equals(STRINGS[89])) {
                EntityHighlighter.applyConfig(json);
            } else if (type.equals(STRINGS[90])) {
                PlayerMarkers.loadPlayers(json);
            } else if (type.equals(STRINGS[91])) {
                PlayerMarkers.applyPing(json);
            } else if (type.equals(STRINGS[27])) {
                CombatOverlay.applyStateUpdate(json);
            } else if (type.equals(STRINGS[92])) {
                AlertState.INSTANCE.loadFade(json);
            } else if (type.equals(STRINGS[93])) {
                autoFlag = json.get(STRINGS[41]).getAsBoolean();
            } else if (type.equals(STRINGS[94])) {
                AlertState.INSTANCE.loadUuids(json);
            } else if (type.equals(STRINGS[95])) {
                AlertState.INSTANCE.loadEffect(json);
            } else if (type.equals(STRINGS[96])) {
                CombatOverlay.applyCooldownUpdate(json);
            } else if (type.equals(STRINGS[97])) {
                TrackedPlayerState.load(json);
            } else if (type.equals(STRINGS[98])) {
                ChargeEffect.load(json);
            } else if (type.startsWith(STRINGS[99])) {
                PingOverlay.handleMessage(json);
            } else if (type.equals(STRINGS[100])) {
                DirectionIndicator.applyUpdate(json);
            } else if (type.equals(STRINGS[101]) || type.equals(STRINGS[102])) {
                WaveEffects.spawn(json);
            } else if (type.equals(STRINGS[103])) {
                ShockwaveEffects.addWave(json);
            } else if (type.startsWith(STRINGS[104])) {
                EffectRenderer.handleEffectPacket(json);
            } else if (type.equals(STRINGS[105])) {
                EntityHighlights.registerFromJson(json);
            } else if (type.equals(STRINGS[106])) {
                WingEffect.register(json);
            } else if (type.equals(STRINGS[20]) || type.equals(STRINGS[107])) {
                CombatEffects.handleEvent(json);
            } else if (type.equals(STRINGS[108]) || type.equals(STRINGS[109])) {
                TotemEffects.onTotemEvent(json);
            } else if (type.equals(STRINGS[18]) || type.equals(STRINGS[110])) {
                HitEffectRenderer.handleHitPacket(json);
            } else if (type.equals(STRINGS[111])) {
                HitFeedbackRenderer.onComboPacket(json);
            } else if (type.equals(STRINGS[112])) {
                LinkRenderer.updateLink(json);
            } else if (type.equals(STRINGS[113])) {
                TrailRenderer.loadTrail(json);
            } else if (type.equals(STRINGS[114])) {
                // The display end is clamped to between 100 and 10000 ms from now, and
                // STRINGS[116] only pushes pauseUntil later. Prefixed cues pass the unclamped
                // duration and the number after the first colon, so a cue ending in ":3" gives 3
                // and one without a colon gives 1; a non-numeric suffix throws and the outer catch
                // ends handling. Any other cue becomes the message line until the clamped end.
                String cue = json.get(STRINGS[32]).getAsString();
                long serverEnd = System.currentTimeMillis() + Math.clamp(json.get(STRINGS[115]).getAsInt(), 100, 10000);
                if (cue.equals(STRINGS[116])) {
                    pauseUntil = Math.max(pauseUntil, serverEnd);
                } else if (cue.startsWith(STRINGS[16])) {
                    FlashOverlay.start(cue.indexOf(':') > 0 ? Integer.parseInt(cue.substring(cue.indexOf(':') + 1)) : 1, json.get(STRINGS[115]).getAsInt());
                } else if (cue.startsWith(STRINGS[117])) {
                    OrbitOverlay.start(cue.indexOf(':') > 0 ? Integer.parseInt(cue.substring(cue.indexOf(':') + 1)) : 1, json.get(STRINGS[115]).getAsInt());
                } else {
                    lastMessage = cue;
                    lastMessageUntil = serverEnd;
                }
            } else {
                // Responses without STRINGS[63] get STRINGS[0] as their id.
                String requestId = json.has(STRINGS[63]) ? json.get(STRINGS[63]).getAsString() : STRINGS[0];
                if (type.equals(STRINGS[118]) && json.get(STRINGS[119]).isJsonObject()) {
                    JsonObject data = json.getAsJsonObject(STRINGS[119]);
                    // Accepted only for the outstanding page id. pendingPageId is cleared before
                    // the checks, so a stale reply still frees the slot, and a reply for another
                    // page index or total is dropped.
                    if (data.has(STRINGS[120]) && requestId.equals(pendingPageId)) {
                        pendingPageId = STRINGS[0];
                        int pageIndex = (int) JsonUtil.getLong(data, STRINGS[120]);
                        if (pageIndex != nextPage || totalItems != JsonUtil.getLong(data, STRINGS[54])) {
                            return;
                        }
                        List<JsonObject> items = parseItemList(data, STRINGS[121]);
                        // One reply may fill several pages: 25 items arriving for page 3 give (25
                        // + 11) / 12 = 3 pages, namely page 3 with items 0-11, page 4 with 12-23
                        // and page 5 with item 24, and nextPage becomes 6. An empty reply still
                        // uses one page.
                        int consumed = Math.max(1, (items.size() + 12 - 1) / 12);
                        for (int i = 0; i < consumed; i++) {
                            pages.put(pageIndex + i, items.subList(Math.min(items.size(), i * 12), Math.min(items.size(), i * 12 + 12)));
                        }
                        nextPage += consumed;
                        // Once every page is loaded, the pages cover the whole list and the cache
                        // can go.
                        if (nextPage * 12L >= totalItems) {
                            cachedItems.clear();
                        }
                        return;
                    }
                    // A changed total resets the queue before the page check. After that reset
                    // queuePage is 0, so a reply that started at page 0 is still accepted.
                    if (data.has(STRINGS[122]) && requestId.equals(pendingQueueId)) {
                        pendingQueueId = STRINGS[0];
                        int total = (int) JsonUtil.getLong(data, STRINGS[123]);
                        if (queueTotal >= 0 && queueTotal != total) {
                            clearQueue();
                        }
                        if (queuePage != JsonUtil.getLong(data, STRINGS[122])) {
                            return;
                        }
                        queueTotal = total;
                        JsonArray items = JsonUtil.getArray(data, STRINGS[124]);
                        for (JsonElement item : items) {
                            queue.add(item.getAsJsonObject());
                        }
                        // The queue advances by whole pages of 12 as pages do, with a minimum of
                        // one so an empty reply cannot repeat the same page forever.
                        queuePage += Math.max(1, (items.size() + 12 - 1) / 12);
                        return;
                    }
                    // A reply carrying STRINGS[4] is a new snapshot. It resets the queue if its
                    // STRINGS[125] total differs, then replaces `state`, updates tracked and list
                    // data and restarts the countdown clock.
                    if (data.has(STRINGS[4])) {
                        if (queueTotal >= 0 && data.has(STRINGS[125]) && queueTotal != JsonUtil.getLong(data, STRINGS[125])) {
                            clearQueue();
                        }
                        hudRenderer.syncArtifacts(data);
                        state = data;
                        TrackedPlayerState.applyState(data);
                        applyListData(data);
                        joinTime = System.currentTimeMillis();
                    }
                    // Every response is also offered to the dialog and timer maps, which do
                    // nothing for ids they do not hold. A timer match ends routing; otherwise the
                    // result goes to the screen registered for screenId, or else to an open
                    // JsonUtil screen unless it answers the status request.
                    completeDialog(requestId, data, null);
                    if (finishTimer(requestId, data, null)) {
                        return;
                    }
                    if (!screenId.isEmpty() && requestId.equals(screenId)) {
                        activeScreen.onResult(requestId, data);
                        clearScreen();
                    } else if (minecraft.field_1755 instanceof JsonUtil screen && !requestId.equals(pendingId)) {
                        screen.onResult(requestId, data);
                    }
                } else if (type.equals(STRINGS[126])) {
                    // Error replies follow the same routing with the text from STRINGS[127]. Here
                    // the open screen gets every unmatched error, including one for the status
                    // request.
                    String error = json.get(STRINGS[127]).getAsString();
                    completeDialog(requestId, null, error);
                    if (finishTimer(requestId, null, error)) {
                        return;
                    }
                    if (!screenId.isEmpty() && requestId.equals(screenId)) {
                        activeScreen.onError(requestId, error);
                        clearScreen();
                    } else if (minecraft.field_1755 instanceof JsonUtil screen) {
                        screen.onError(requestId, error);
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The screen receives the result through handlePacket or an error from the tick loop after
     * 7000 ms. While it is set, processDialogs holds back queued dialogs.
     */
    void setScreen(String requestId, JsonUtil screen) {
        screenId = requestId;
        screenOpenTime = System.currentTimeMillis();
        activeScreen = screen;
    }

    boolean hasPending() {
        return activeScreen != null || !pendingDialogs.isEmpty() || !activeDialogs.isEmpty();
    }

    /**
     * Tries to send right away, and the tick loop retries if the rate limit or a waiting screen
     * request blocks it.
     */
    void enqueueDialog(MainScreen dialog, String dialogId, String type, Map<String, ?> data) {
        pendingDialogs.addLast(new DialogRequest(dialog, dialogId, type, data));
        processDialogs(System.currentTimeMillis());
    }

    /**
     * Sends only the head, so dialogs go out in the order queued. It waits while a setScreen
     * request is outstanding, and a refused send leaves the head in place for the next tick.
     */
    private void processDialogs(long now) {
        DialogRequest request = pendingDialogs.peekFirst();
        if (request == null || activeScreen != null) {
            return;
        }
        String requestId = sendRequest(request.type(), request.data());
        if (!requestId.isEmpty()) {
            pendingDialogs.removeFirst();
            activeDialogs.put(requestId, new ActiveDialog(request, now));
        }
    }

    /**
     * Removing the entry first means a late reply after the timeout sweep, or a second reply,
     * finds nothing and is ignored.
     */
    private void completeDialog(String requestId, JsonObject data, String error) {
        ActiveDialog active = activeDialogs.remove(requestId);
        if (active == null) {
            return;
        }
        DialogRequest req = active.request();
        req.dialog().onRequestResult(req.dialogId(), data, error);
    }

    private record DialogRequest(MainScreen dialog, String dialogId, String type, Map<String, ?> data) {
    }

    private record ActiveDialog(DialogRequest request, long startTime) {
    }

    /**
     * Static hook for screen changes. While active, a class_490 or class_481 screen is replaced by
     * the mod's MainScreen and STRINGS[128] is marked seen; any other screen passes through
     * unchanged.
     */
    public static class_437 wrapScreen(class_437 screen) {
        if (instance != null && instance.isActive() && (screen instanceof class_490 || screen instanceof class_481)) {
            instance.markDone(STRINGS[128]);
            return new MainScreen(instance);
        }
        return screen;
    }

    /**
     * The first three field_1852 bindings give slots 0 to 2 and the slot keys give 9 to 12, unless
     * the input also matches field_1822, which takes priority. -1 means no match.
     */
    int findSlotOfKey(class_11908 input) {
        class_315 options = class_310.method_1551().field_1690;
        for (int i = 0; i < 3; i++) {
            if (options.field_1852[i].method_1417(input)) {
                return i;
            }
        }
        for (int i = 0; i < slotKeys.length; i++) {
            if (slotKeys[i].method_1417(input) && !options.field_1822.method_1417(input)) {
                return 9 + i;
            }
        }
        return -1;
    }

    int findSlotOfMouse(class_11909 click) {
        for (int i = 0; i < slotKeys.length; i++) {
            if (slotKeys[i].method_1433(click)) {
                return 9 + i;
            }
        }
        return -1;
    }

    /**
     * Expects a slot from findSlotOfKey or findSlotOfMouse: 0 to 2 or 9 to 12.
     */
    String slotLabel(int slot) {
        class_315 options = class_310.method_1551().field_1690;
        if (slot < 3) {
            return keyLabel(options.field_1852[slot]);
        }
        return keyLabel(slotKeys[slot - 9]);
    }

    void setQueuedScreen(JsonUtil screen) {
        queuedScreen = screen;
    }

    boolean hasQueuedScreen() {
        return queuedScreen != null;
    }

    boolean isIgnored(long now) {
        return now < ignoreUntil;
    }

    void setFocus(String id, JsonObject data) {
        focusedId = id;
        focusedAlt = STRINGS[0];
        focusedData = data;
    }

    /**
     * Returns the item as is unless it is the focused item. For the focused item it returns a deep
     * copy holding the three extra fields from focusedData, so the stored item stays unchanged.
     */
    JsonObject withFocusData(JsonObject item) {
        if (focusedData == null || !JsonUtil.getString(focusedData, STRINGS[32]).equals(JsonUtil.getString(item, STRINGS[32]))) {
            return item;
        }
        JsonObject copy = item.deepCopy();
        for (String extra : List.of(STRINGS[129], STRINGS[130], STRINGS[131])) {
            copy.add(extra, focusedData.get(extra));
        }
        return copy;
    }

    void updateFocusAlt(String id, String altId) {
        if (focusedId.equals(id)) {
            focusedAlt = altId;
        }
    }

    /**
     * An id is selectable when it has no started timer and is not the alternate chosen for the
     * current focus.
     */
    boolean isSelectable(String id) {
        return !startedIds.contains(id) && (focusedAlt.isEmpty() || !focusedAlt.equals(id));
    }

    boolean isNotFocused(String id) {
        return focusedId.isEmpty() || !focusedId.equals(id);
    }

    void clearFocus(String id) {
        if (focusedId.equals(id)) {
            focusedId = STRINGS[0];
            focusedAlt = STRINGS[0];
            focusedData = null;
        }
    }

    /**
     * Clears the focus for this id and starts a 500 ms window counted from the given time, not
     * from now.
     */
    void ignoreFor(String id, long time) {
        clearFocus(id);
        ignoreUntil = time + 500L;
    }

    private void clearScreen() {
        screenId = STRINGS[0];
        activeScreen = null;
    }

    void notify(String message, boolean warning) {
        notifyStyled(message, warning, true);
    }

    /**
     * A warning wins, then the keyword checks run in order on a Locale.ROOT lowercase copy, so
     * results do not depend on the user's locale. COIN needs STRINGS[134] plus STRINGS[135] or
     * STRINGS[136]; anything else is SUCCESS.
     */
    void notifyStyled(String message, boolean warning, boolean idleAnimation) {
        String lower = message.toLowerCase(Locale.ROOT);
        Notifier.NoticeLevel style = warning ? Notifier.NoticeLevel.WARNING
                : lower.contains(STRINGS[132]) ? Notifier.NoticeLevel.SAVE
                : lower.contains(STRINGS[133]) ? Notifier.NoticeLevel.GOLD
                : lower.contains(STRINGS[134]) && (lower.contains(STRINGS[135]) || lower.contains(STRINGS[136]))
                ? Notifier.NoticeLevel.COIN : Notifier.NoticeLevel.SUCCESS;
        notifier.show(message, style, idleAnimation);
    }

    void notifyWithLevel(String message, Notifier.NoticeLevel style) {
        notifier.show(message, style, true);
    }

    void renderNotices(class_332 context, int y) {
        notifier.render(context, y);
    }

    private Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(STRINGS[137]);
    }

    /**
     * A missing file keeps the defaults, and each key is optional. A read or parse failure is
     * logged, and values applied before it stay.
     */
    private void loadConfig() {
        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            if (json.has(STRINGS[138])) {
                overlayEnabled = json.get(STRINGS[138]).getAsBoolean();
            }
            if (json.has(STRINGS[139])) {
                AnimationUtils.disabled = json.get(STRINGS[139]).getAsBoolean();
            }
            if (json.has(STRINGS[140])) {
                // Each entry maps a player UUID string to an array of seen ids and replaces any
                // set already held for that player.
                for (var entry : json.getAsJsonObject(STRINGS[140]).entrySet()) {
                    Set<String> set = new HashSet<>();
                    for (var ids : entry.getValue().getAsJsonArray()) {
                        set.add(ids.getAsString());
                    }
                    savedSets.put(entry.getKey(), set);
                }
            }
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger(STRINGS[141]).warn(STRINGS[142], e);
        }
    }

    boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    void toggleOverlay() {
        overlayEnabled = !overlayEnabled;
        saveConfig();
    }

    boolean areAnimationsDisabled() {
        return AnimationUtils.disabled;
    }

    void toggleAnimations() {
        AnimationUtils.disabled = !AnimationUtils.disabled;
        saveConfig();
    }

    /**
     * Rewrites the whole file from the current overlay flag, animation flag and all player sets. A
     * write failure is logged and the in-memory values stay as they are.
     */
    private void saveConfig() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, gson.toJson(Map.of(STRINGS[138], overlayEnabled, STRINGS[139], AnimationUtils.disabled, STRINGS[140], savedSets)));
        } catch (IOException e) {
            LoggerFactory.getLogger(STRINGS[141]).warn(STRINGS[143], e);
        }
    }

    /**
     * If all four slot keys currently match either of the two stored key-name sets, each is reset
     * to its method_1429 default and the options are saved. Any other combination is left as the
     * player set it.
     */
    private void onClientStarted(class_310 minecraft) {
        String[][] oldDefaults = {
                {STRINGS[144], STRINGS[145], STRINGS[146], STRINGS[147]},
                {STRINGS[144], STRINGS[146], STRINGS[147], STRINGS[148]}
        };
        boolean matched = false;
        for (String[] defaults : oldDefaults) {
            boolean allMatch = true;
            for (int i = 0; i < defaults.length; i++) {
                allMatch &= slotKeys[i].method_1428().equals(defaults[i]);
            }
            matched |= allMatch;
        }
        if (!matched) {
            return;
        }
        for (class_304 slot : slotKeys) {
            slot.method_1422(slot.method_1429());
        }
        class_304.method_1426();
        minecraft.field_1690.method_1640();
    }

    /**
     * The list is built once. It holds the main key, field_1822, the second and third keys,
     * field_1869, the three field_1852 slots and the four slot keys, and the final flag marks
     * entries allowed to share a key with field_1869.
     */
    List<ButtonEntry> getButtons() {
        if (cachedButtons == null) {
            class_315 options = class_310.method_1551().field_1690;
            List<ButtonEntry> builder = new ArrayList<>();
            builder.add(new ButtonEntry(STRINGS[50], STRINGS[149], STRINGS[150], STRINGS[50], mainKey, false));
            builder.add(new ButtonEntry(STRINGS[128], STRINGS[151], STRINGS[152], STRINGS[153], options.field_1822, false));
            builder.add(new ButtonEntry(STRINGS[154], STRINGS[155], STRINGS[156], STRINGS[157], secondKey, true));
            builder.add(new ButtonEntry(STRINGS[158], STRINGS[159], STRINGS[160], STRINGS[161], thirdKey, true));
            builder.add(new ButtonEntry(STRINGS[162], STRINGS[163], STRINGS[164], STRINGS[162], options.field_1869, false));
            for (int i = 0; i < 3; i++) {
                builder.add(new ButtonEntry(String.valueOf(i), String.valueOf(i + 1), STRINGS[165], STRINGS[157], options.field_1852[i], false));
            }
            for (int i = 0; i < slotKeys.length; i++) {
                builder.add(new ButtonEntry(String.valueOf(i), String.valueOf(i + 1), STRINGS[166], STRINGS[167], slotKeys[i], true));
            }
            cachedButtons = List.copyOf(builder);
        }
        return cachedButtons;
    }

    String buttonLabel(ButtonEntry entry) {
        return keyLabel(entry.key());
    }

    /**
     * Returns the translated name of the first other binding that uses the same key name, or null
     * when the key is free. field_16237 never conflicts, field_1831 is never checked, and
     * secondary entries may also share with field_1869.
     */
    class_2561 checkBindConflict(ButtonEntry selected, class_315 options, class_3675.class_306 key) {
        if (key.equals(class_3675.field_16237)) {
            return null;
        }
        for (class_304 other : options.field_1839) {
            if (other == selected.key() || other == options.field_1831) {
                continue;
            }
            if (selected.isSecondary() && other == options.field_1869) {
                continue;
            }
            if (other.method_1428().equals(key.method_1441())) {
                return class_2561.method_43471(other.method_1431());
            }
        }
        return null;
    }

    /**
     * Every apply path, and resetBinds and onClientStarted too, calls class_304.method_1426 after
     * changing a key and then method_1640 on the options.
     */
    void applyBind(ButtonEntry selected, class_315 options, class_3675.class_306 key) {
        selected.key().method_1422(key);
        class_304.method_1426();
        options.method_1640();
    }

    void resetBinds(class_315 options) {
        for (ButtonEntry button : getButtons()) {
            button.key().method_1422(button.key().method_1429());
        }
        class_304.method_1426();
        options.method_1640();
    }

    /**
     * Like checkBindConflict, except that slot keys may always share a key with field_1869 and
     * field_1831.
     */
    class_2561 checkSlotConflict(int slot, class_315 options, class_3675.class_306 key) {
        for (class_304 other : options.field_1839) {
            if (other == slotKeys[slot] || other == options.field_1869 || other == options.field_1831) {
                continue;
            }
            if (other.method_1428().equals(key.method_1441())) {
                return class_2561.method_43471(other.method_1431());
            }
        }
        return null;
    }

    void applySlotBind(int slot, class_315 options, class_3675.class_306 key) {
        slotKeys[slot].method_1422(key);
        class_304.method_1426();
        options.method_1640();
    }

    class_2561 getMainKeyLabel() {
        return mainKey.method_16007();
    }

    class_3675.class_306 getMainKeyMode() {
        return mainKey.method_1429();
    }

    class_2561 checkMainConflict(class_315 options, class_3675.class_306 key) {
        for (class_304 other : options.field_1839) {
            if (other == mainKey) {
                continue;
            }
            if (other.method_1428().equals(key.method_1441())) {
                return class_2561.method_43471(other.method_1431());
            }
        }
        return null;
    }

    void applyMainBind(class_315 options, class_3675.class_306 key) {
        mainKey.method_1422(key);
        class_304.method_1426();
        options.method_1640();
    }

    JsonObject getState() {
        return state;
    }

    boolean isAutoFlag() {
        return autoFlag;
    }

    /**
     * Stored values are millisecond offsets from joinTime. Example: 5000 with 1200 ms since the
     * snapshot leaves 3800, and after 6000 ms Math.max gives 0. autoFlag forces 0 for the
     * STRINGS[168] key only.
     */
    long remainingTime(JsonObject item, String key) {
        if (autoFlag && key.equals(STRINGS[168])) {
            return 0L;
        }
        return Math.max(0L, JsonUtil.getLong(item, key) - (System.currentTimeMillis() - joinTime));
    }

    Set<Integer> getHighlighted() {
        return highlightedEntities;
    }

    DamageIndicator getOverlay() {
        return overlay;
    }

    /**
     * Static hook. Needs the instance, server activation, auto mode and an id in the per-tick set;
     * entities reported by TrackedPlayerState are never highlighted.
     */
    public static boolean shouldHighlightEntity(class_1297 entity) {
        ModClient modClient = instance;
        return modClient != null && modClient.active && modClient.isAuto() && !TrackedPlayerState.isTrackedEntity(entity) && modClient.highlightedEntities.contains(entity.method_5628());
    }

    public static int getHighlightColor() {
        return 16735370;
    }

    public static int getHudMode() {
        class_437 screen = class_310.method_1551().field_1755;
        // Mod screens report 3 and everything else 1.
        return screen instanceof JsonUtil || screen instanceof MainScreen ? 3 : 1;
    }

    public static boolean animationsDisabled() {
        return AnimationUtils.disabled;
    }

    public static boolean isHudActive() {
        return instance != null && instance.checkHudVisible();
    }

    /**
     * Tracking mode shows the HUD even when player.method_7325 is true. Otherwise method_7325 or
     * the abilities flag field_7477 hides it. While the channel works, the HUD also shows for the
     * first 100 counted ticks before activation.
     */
    private boolean checkHudVisible() {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && TrackedPlayerState.isTrackingActive() && isActive()) {
            return true;
        }
        if (player == null || player.method_7325() || player.method_31549().field_7477) {
            return false;
        }
        if (isActive()) {
            return true;
        }
        return ClientPlayNetworking.canSend(commandChannel) && tickCounter < 100;
    }

    private boolean isSeen(String id) {
        return currentPlayerSet().contains("" + id);
    }

    /**
     * Static hook: true whenever the server speaks the protocol and auto mode is off, even before
     * activation.
     */
    public static boolean shouldCancelPlayerPush() {
        return instance != null && ClientPlayNetworking.canSend(commandChannel) && !instance.isAuto();
    }

    /**
     * A timer finished before the current snapshot is expired. A running timer (expiresAt 0) never
     * is.
     */
    private boolean isExpired(TimerEntry timer) {
        return timer.expiresAt() != 0L && timer.expiresAt() < joinTime;
    }

    /**
     * Stricter than the `active` field: it also needs a snapshot with STRINGS[47], a player, no
     * method_7325 unless tracking is on, and no field_7477.
     */
    private boolean isActive() {
        class_746 player = class_310.method_1551().field_1724;
        return active && state.has(STRINGS[47]) && player != null && (!player.method_7325() || TrackedPlayerState.isTrackingActive()) && !player.method_31549().field_7477;
    }

    private boolean isAuto() {
        return state.has(STRINGS[47]) && state.get(STRINGS[47]).getAsBoolean();
    }

    /**
     * Returns the first STRINGS[38] entry whose STRINGS[169] equals slot, or a new empty object,
     * so callers can read keys from the result without null checks.
     */
    private JsonObject findSlotState(int slot) {
        for (JsonElement value : JsonUtil.getArray(state, STRINGS[38])) {
            JsonObject object = value.getAsJsonObject();
            if (object.has(STRINGS[169]) && JsonUtil.getLong(object, STRINGS[169]) == slot) {
                return object;
            }
        }
        return new JsonObject();
    }

    long elapsedSinceJoin() {
        return Math.max(0L, System.currentTimeMillis() - joinTime);
    }

    String[] slotLabels() {
        String[] labels = new String[slotKeys.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = slotLabel(9 + i);
        }
        return labels;
    }

    String getSecondKeyLabel() {
        return keyLabel(secondKey);
    }

    String getThirdKeyLabel() {
        return keyLabel(thirdKey);
    }

    /**
     * Unbound keys show STRINGS[170]. Names matching the STRINGS[171] pattern show their last
     * character in upper case; any other key shows its display text in upper case.
     */
    private String keyLabel(class_304 key) {
        if (key.method_1415()) {
            return STRINGS[170];
        }
        String name = key.method_1428();
        if (name.matches(STRINGS[171])) {
            return name.substring(name.length() - 1).toUpperCase(Locale.ROOT);
        }
        return key.method_16007().getString().toUpperCase(Locale.ROOT);
    }

    /**
     * Static input hook: returning true consumes the key. It works only through instanceFor, and
     * action 0 (GLFW release) is never consumed. field_1822 opens MainScreen on press and also
     * consumes repeats. Slot keys come next, then field_1869 sends STRINGS[172] on press in auto
     * mode.
     */
    public static boolean onKeyPress(long windowId, int action, class_11908 input) {
        ModClient modClient = instanceFor(windowId);
        if (modClient == null || action == 0) {
            return false;
        }
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690.field_1822.method_1417(input)) {
            if (action == 1) {
                modClient.markDone(STRINGS[128]);
                minecraft.method_1507(new MainScreen(modClient));
                modClient.sendStatus(0, 0);
            }
            return true;
        }
        int key = input.comp_4795();
        if (modClient.handleSlots(k -> matchKey(input, k), action)) {
            return true;
        }
        if (minecraft.field_1690.field_1869.method_1417(input)) {
            if (action == 1 && modClient.isAuto()) {
                modClient.sendRequest(STRINGS[172], Map.of());
            }
            return true;
        }
        // Number-row keys 4 to 9 are swallowed while the mode is active
        if (key >= 52 && key <= 57) {
            return true;
        }
        return false;
    }

    /**
     * The click is built at position 0,0 only to test which binding the button matches.
     */
    public static boolean onMouseClick(long windowId, int action, class_11910 button) {
        ModClient modClient = instanceFor(windowId);
        if (modClient == null || action == 0) {
            return false;
        }
        class_11909 click = new class_11909(0.0, 0.0, button);
        return modClient.handleSlots(k -> matchMouse(click, k), action);
    }

    /**
     * Limits hotbar scrolling to slots 0 to 2 with wraparound. From 2, scrolling down gives
     * floorMod(3, 3) = 0; from 0, scrolling up gives 2. A selection above 2 is first clamped to 2.
     */
    public static boolean onScroll(long windowId, double vertical) {
        if (vertical == 0.0 || instanceFor(windowId) == null) {
            return false;
        }
        class_1661 inventory = class_310.method_1551().field_1724.method_31548();
        inventory.method_61496(Math.floorMod(Math.clamp(inventory.method_67532(), 0, 2) + (vertical > 0.0 ? -1 : 1), 3));
        return true;
    }

    /**
     * Input is handled only for the main window id, with no screen open, while active and with
     * tracking off.
     */
    private static ModClient instanceFor(long windowId) {
        class_310 minecraft = class_310.method_1551();
        return instance != null && windowId == minecraft.method_22683().method_4490() && minecraft.field_1755 == null && instance.isActive() && !TrackedPlayerState.isTrackingActive() ? instance : null;
    }

    /**
     * Slot keys are checked first. A slot whose state has an STRINGS[154] object with STRINGS[173]
     * consumes the input and, on press, notifies hudRenderer. An empty slot lets the input fall
     * through to the third key (ability) and then the second key, which acts on the selected
     * hotbar slot under id STRINGS[174].
     */
    private boolean handleSlots(Predicate<class_304> binding, int action) {
        for (int i = 0; i < slotKeys.length; i++) {
            if (!binding.test(slotKeys[i])) {
                continue;
            }
            JsonObject state = findSlotState(9 + i);
            if (JsonUtil.getObject(state, STRINGS[154]).has(STRINGS[173])) {
                if (action == 1) {
                    hudRenderer.trackArtifact(i, state, canUse(state));
                }
                return handleObject(state, String.valueOf(i), action);
            }
        }
        if (binding.test(thirdKey)) {
            return handleAbilityKey(action);
        }
        return binding.test(secondKey)
                && handleObject(findSlotState(class_310.method_1551().field_1724.method_31548().method_67532()), STRINGS[174], action);
    }

    /**
     * Consumes the key only when the ability data has STRINGS[173] and the STRINGS[177] flag is
     * true. It acts on press in auto mode once the STRINGS[168] countdown reaches 0.
     */
    private boolean handleAbilityKey(int action) {
        JsonObject ability = JsonUtil.getObject(state, STRINGS[175]);
        JsonObject data = JsonUtil.getObject(ability, STRINGS[176]);
        if (!data.has(STRINGS[173]) || !ability.has(STRINGS[177]) || !ability.get(STRINGS[177]).getAsBoolean()) {
            return false;
        }
        if (action == 1 && isAuto() && remainingTime(data, STRINGS[168]) == 0L) {
            useAction(STRINGS[158]);
        }
        return true;
    }

    /**
     * The slot counts as handled, and the input is consumed, even when canUse refuses the action.
     */
    private boolean handleObject(JsonObject state, String id, int action) {
        if (!JsonUtil.getObject(state, STRINGS[154]).has(STRINGS[173])) {
            return false;
        }
        if (action == 1 && canUse(state)) {
            useAction(id);
        }
        return true;
    }

    /**
     * Needs auto mode, a finished STRINGS[168] countdown, and either no STRINGS[178] count or a
     * positive one: 0 blocks, 2 allows.
     */
    private boolean canUse(JsonObject state) {
        return isAuto() && remainingTime(state, STRINGS[168]) == 0L && (!state.has(STRINGS[178]) || JsonUtil.getLong(state, STRINGS[178]) > 0L);
    }

    /**
     * Any older pending action is dropped. A refused send is kept for about 170 ms, roughly three
     * ticks. Ids starting with STRINGS[179] and the ability id STRINGS[158] retry whatever the
     * hotbar selection; others record the current slot and stop if the player switches.
     */
    private void useAction(String id) {
        pendingAction = null;
        if (!sendRequest(STRINGS[49], Map.of(STRINGS[49], id)).isEmpty()) {
            return;
        }
        // Not sent yet (rate limit): keep it pending so the tick loop retries it shortly
        int selectedSlot = id.startsWith(STRINGS[179]) || id.equals(STRINGS[158])
                ? -1 : class_310.method_1551().field_1724.method_31548().method_67532();
        pendingAction = new PendingAction(id, selectedSlot, System.currentTimeMillis() + 170L);
    }

    private record PendingAction(String id, int selectedSlot, long until) {
    }

    /**
     * Hidden when not active, when a screen other than class_408 is open, or when field_1842 is
     * set. With class_408 open the notices move up by HudRenderer.getBottomPadding.
     */
    private void renderHud(class_332 context, float tickDelta) {
        class_310 minecraft = class_310.method_1551();
        boolean chatHud = minecraft.field_1755 instanceof class_408;
        if (!isActive() || (minecraft.field_1755 != null && !chatHud) || minecraft.field_1690.field_1842) {
            return;
        }
        float scale = HudRenderer.getScale(context);
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale);
        damageEffects.renderOverlay(new HudBarRenderer(context), minecraft,
                Math.round(context.method_51421() / scale), Math.round(context.method_51443() / scale));
        context.method_51448().popMatrix();
        hudRenderer.renderHud(context, this, minecraft, !chatHud);
        int extra = chatHud ? HudRenderer.getBottomPadding(scale) : 0;
        renderNotices(context, context.method_51443() - Math.round((45 + extra + 8) * scale));
        int y = Math.max(48, hudRenderer.getStatusHeight());
        int statusOffset = Math.round(y * scale);
        // Toggle hints stack below the status area, and statusOffset grows by their scaled height
        // so the message label comes next.
        Set<String> seen = currentPlayerSet();
        if ((JsonUtil.getBoolean(state, STRINGS[5]) || forceFlag) && countSeen() < 3) {
            class_315 options = minecraft.field_1690;
            List<ToggleListHud.ToggleEntry> toggles = List.of(
                    new ToggleListHud.ToggleEntry(STRINGS[50], STRINGS[180], keyLabel(mainKey)),
                    new ToggleListHud.ToggleEntry(STRINGS[128], STRINGS[181], keyLabel(options.field_1822)),
                    new ToggleListHud.ToggleEntry(STRINGS[47], STRINGS[182], STRINGS[0])
            );
            context.method_51448().pushMatrix();
            context.method_51448().scale(scale);
            int height = toggleList.render(new HudBarRenderer(context), toggles, seen, y);
            context.method_51448().popMatrix();
            statusOffset += Math.round(height * scale);
        }
        if (System.currentTimeMillis() < lastMessageUntil) {
            renderLabel(context, statusOffset, lastMessage, -9058);
        }
        // Each STRINGS[183] target is drawn as a floating card above its entity. It must exist,
        // pass method_6057, lie in front of the camera (positive dot product with the look vector)
        // and have a clear ray to 0.15 above its position.
        for (JsonElement value : JsonUtil.getArray(state, STRINGS[183])) {
            JsonObject target = value.getAsJsonObject();
            class_1297 entity = minecraft.field_1687 == null ? null : minecraft.field_1687.method_8469((int) JsonUtil.getLong(target, STRINGS[43]));
            if (entity == null || !minecraft.field_1724.method_6057(entity)) {
                continue;
            }
            class_4184 camera = minecraft.field_1773.method_19418();
            class_243 worldPos = entity.method_30950(tickDelta).method_1031(0.0, 0.9, 0.0);
            class_243 offset = entity.method_30950(tickDelta).method_1020(camera.method_71156());
            Vector3fc look = camera.method_19335();
            // Skip targets behind the camera or hidden behind blocks
            if (offset.field_1352 * look.x() + offset.field_1351 * look.y() + offset.field_1350 * look.z() <= 0.0
                    || minecraft.field_1687.method_17742(new class_3959(camera.method_71156(), entity.method_30950(tickDelta).method_1031(0.0, 0.15, 0.0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, minecraft.field_1724)).method_17783() != class_239.class_240.field_1333) {
                continue;
            }
            // Projection gives normalized coordinates; values outside -1 to 1 or non-finite ones
            // are off screen.
            class_243 screen = minecraft.field_1773.method_70778(worldPos);
            if (!Double.isFinite(screen.field_1352) || !Double.isFinite(screen.field_1351) || Math.abs(screen.field_1352) > 1.0 || Math.abs(screen.field_1351) > 1.0) {
                continue;
            }
            long targetRemaining = remainingTime(target, STRINGS[184]);
            if (targetRemaining <= 0) {
                continue;
            }
            // Maps -1..1 to pixels with y flipped: x = 0.5 on an 800-wide screen gives 600, and y
            // = 0.5 on a 600-high screen gives 150.
            int midX = (int) ((screen.field_1352 + 1.0) * context.method_51421() / 2.0);
            int midY = (int) ((1.0 - screen.field_1351) * context.method_51443() / 2.0);
            HudPainter drawer = new HudPainter(context);
            String title = drawer.trimText(JsonUtil.getString(target, STRINGS[173]), 11, true, 151);
            // Whole seconds rounded up: 1001 ms shows as (1001 + 999) / 1000 = 2.
            String info = (target.has(STRINGS[185]) && target.get(STRINGS[185]).getAsBoolean()
                    ? STRINGS[186] : STRINGS[187]) + ((targetRemaining + 999) / 1000) + "";
            int width = Math.max((int) Math.ceil(drawer.textWidth(title, 11, true)), (int) Math.ceil(drawer.textWidth(info, 9, false))) + 20;
            int left = midX - width / 2;
            int top = midY - 16;
            int accent = (int) JsonUtil.getLong(target, STRINGS[188]);
            drawer.drawTiled(left, top, width, 31, 7, -10997693, -299625954);
            drawer.drawTextCentered(title, midX, top + 4, 11, -3338, true);
            drawer.drawTextCentered(info, midX, top + 18, 9, accent, false);
            // Between method_44379 and method_44380, fillBox lands only in a 2-pixel strip whose
            // width is remaining over 35000 ms: 17500 ms gives half the card width, and 35000 ms
            // or more gives the full width.
            context.method_44379(left, top + 29, left + (int) Math.ceil(width * Math.min(1.0, targetRemaining / 35000.0)), top + 31);
            drawer.fillBox(left, top, width, 31, 7, accent);
            context.method_44380();
        }
        overlay.render(context, tickDelta);
    }

    /**
     * Width is capped at 220, with the text trimmed to fit. Returns the y for a label placed below
     * this one.
     */
    private int renderLabel(class_332 context, int y, String message, int color) {
        HudBarRenderer drawer = new HudBarRenderer(context);
        int width = Math.min(220, (int) Math.ceil(drawer.textRenderer.textWidth(message, 10, true)) + 16);
        int x = Math.round(12.0f * HudRenderer.getScale(context));
        drawer.drawBorderedBox(x, y, width, 17, 5, -1267774623, false);
        drawer.textRenderer.drawText(drawer.textRenderer.trimText(message, 10, true, width - 15), x + 7, y + 4, 10, color, true);
        return y + 20;
    }

    private static boolean matchMouse(class_11909 click, class_304 binding) {
        return binding.method_1433(click);
    }

    private static boolean matchKey(class_11908 input, class_304 binding) {
        return binding.method_1417(input);
    }

    /**
     * index is unused but needed to match Map.replaceAll's function.
     */
    private static List<JsonObject> filterOut(String id, int index, List<JsonObject> entries) {
        return entries.stream().filter(item -> notMatchId(id, item)).toList();
    }

    private static boolean notMatchId(String removedId, JsonObject item) {
        return !removedId.equals(JsonUtil.getString(item, STRINGS[32]));
    }

    private static String idOf(JsonObject item) {
        return JsonUtil.getString(item, STRINGS[32]);
    }

    /**
     * Plain String order, not numeric: "10" sorts before "9".
     */
    private static boolean lessOrEqual(String boundary, String key) {
        return key.compareTo(boundary) <= 0;
    }

    /**
     * isSecondary lets checkBindConflict accept a key already bound to field_1869.
     */
    record ButtonEntry(String label, String hint, String subtitle, String tooltip, class_304 key, boolean isSecondary) {
    }

    /**
     * Returning true cancels the vanilla attack. Nothing is cancelled outside active auto mode,
     * with a screen open or while tracking.
     */
    private boolean onAttack(class_310 client, class_746 player, int clickCount) {
        if (clickCount <= 0 || !isActive() || client.field_1755 != null || !isAuto() || TrackedPlayerState.isTrackingActive()) {
            return false;
        }
        // In mode STRINGS[189] every swing is cancelled. Inside the parry window nothing else
        // happens; otherwise the window starts and the swing fields on the player are set
        // directly.
        if (STRINGS[189].equals(this.currentMode)) {
            if (ParryEffects.withinWindow()) {
                return true;
            }
            ParryEffects.onSwing();
            player.field_6266 = class_1268.field_5808;
            player.field_6279 = -1;
            player.field_6252 = true;
            return true;
        }
        JsonObject targetingData = JsonUtil.getObject(findSlotState(player.method_31548().method_67532()), STRINGS[33]);
        if (!targetingData.has(STRINGS[34]) || !targetingData.get(STRINGS[34]).getAsBoolean()) {
            return false;
        }
        // A direct hit on a class_1657 is left to the normal attack. Otherwise the nearest target
        // found by TargetRenderer is sent as an STRINGS[190] event, and the attack is cancelled
        // only if the event went out.
        if (client.field_1765 instanceof class_3966 entityHit && entityHit.method_17782() instanceof class_1657) {
            return false;
        }
        class_1657 target = TargetRenderer.findTarget(client, client.method_61966().method_60637(false));
        if (target != null && sendEvent(STRINGS[190], Map.of(STRINGS[191], target.method_5628()))) {
            player.method_6104(class_1268.field_5808);
            player.method_7350();
            return true;
        }
        return false;
    }

    private void renderCrosshair(class_332 context, class_9779 tickCounter) {
        if (isActive()) {
            // Passes the remaining milliseconds, which turn negative once the pause is over.
            hudRenderer.renderCooldown(context, pauseUntil - System.currentTimeMillis());
        }
    }

    /**
     * The matrix is pushed and popped on every frame, so the shift cannot leak into later
     * elements. Chat moves up 55 units, or 103 when the STRINGS[175] object has an STRINGS[32] id,
     * times the HUD scale.
     */
    private HudElement liftChat(HudElement element) {
        return (context, tickCounter) -> {
            context.method_51448().pushMatrix();
            if (isActive() && class_310.method_1551().field_1755 == null) {
                float offset = 55.0f;
                if (JsonUtil.getObject(getState(), STRINGS[175]).has(STRINGS[32])) {
                    offset = Math.max(offset, 103.0f);
                }
                context.method_51448().translate(0.0f, -offset * HudRenderer.getScale(context));
            }
            element.render(context, tickCounter);
            context.method_51448().popMatrix();
        };
    }

    private HudElement hideWhileHudActive(HudElement element) {
        return (context, tickCounter) -> renderUnlessHudActive(element, context, tickCounter);
    }

    private void renderUnlessHudActive(HudElement element, class_332 context, class_9779 tickCounter) {
        if (!checkHudVisible()) {
            element.render(context, tickCounter);
        }
    }

    /**
     * In these render methods the tickCounter parameter is the class_9779 frame counter, not the
     * int field of the same name; it supplies the partial tick for projection.
     */
    private void renderTimerHud(class_332 context, class_9779 tickCounter) {
        renderHud(context, tickCounter.method_60637(false));
    }

    private void renderBottomBar(class_332 context, class_9779 tickCounter) {
        if (isActive() && isAuto()) {
            ChargeEffect.renderBottom(context);
        }
    }

    private void renderCombatVignette(class_332 context, class_9779 tickCounter) {
        if (isActive() && isAuto()) {
            CombatOverlay.renderVignette(context, currentMode);
        }
    }

    private void renderBeamFlash(class_332 context, class_9779 tickCounter) {
        if (isActive()) {
            BeamRenderer.renderFlash(context);
        }
    }

    private void renderTrailOverlay(class_332 context, class_9779 tickCounter) {
        if (isActive()) {
            TrailRenderer2.renderOverlay(context);
        }
    }

    private static void renderPingHud(class_332 context, class_9779 tickCounter) {
        PingOverlay.renderHud(context);
    }

    private static void renderDirectionHud(class_332 context, class_9779 tickCounter) {
        DirectionIndicator.render(context);
    }

    private static void renderShockwaveHud(class_332 context, class_9779 tickCounter) {
        ShockwaveEffects.renderOverlay(context);
    }

    private static void renderEntityHighlightsHud(class_332 context, class_9779 tickCounter) {
        EntityHighlights.renderOverlay(context);
    }

    private static void renderEffectHud(class_332 context, class_9779 tickCounter) {
        CombatEffects.renderOverlay(context);
    }

    private static void renderTotemHud(class_332 context, class_9779 tickCounter) {
        TotemEffects.renderOverlay(context);
    }

    private static void renderHitEffectHud(class_332 context, class_9779 tickCounter) {
        HitEffectRenderer.renderOverlay(context);
    }

    private static void renderHitFeedbackHud(class_332 context, class_9779 tickCounter) {
        HitFeedbackRenderer.renderHudOverlay(context);
    }

    private static void renderOrbitHud(class_332 context, class_9779 tickCounter) {
        OrbitOverlay.render(context);
    }

    private static void renderFlashHud(class_332 context, class_9779 tickCounter) {
        FlashOverlay.render(context);
    }

    private void renderChargeHud(class_332 context, class_9779 tickCounter) {
        if (isActive()) {
            ChargeEffect.renderHud(context);
        }
    }

    private static void renderFadeHud(class_332 context, class_9779 tickCounter) {
        FadeOverlay.render(context);
    }

    private void onServerData(ServerDataPayload payload, net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.Context context) {
        handlePacket(context.client(), payload);
    }

    private void onDisconnect(class_634 handler, class_310 client) {
        // The reset is run through client.execute rather than inline in the connection callback.
        client.execute(() -> onDisconnectMain(client));
    }

    /**
     * Besides resetState, a disconnect forgets the server-chosen mode, alert state and autoFlag,
     * which a join keeps.
     */
    private void onDisconnectMain(class_310 client) {
        this.modeSelected = false;
        this.screenModeManager.setMode(ScreenModeManager.ScreenMode.GRIDROSE);
        AlertState.INSTANCE.reset();
        autoFlag = false;
        resetState(client);
    }

    private void onJoin(class_634 handler, PacketSender sender, class_310 client) {
        client.execute(() -> onJoinMain(client));
    }

    private void onJoinMain(class_310 client) {
        resetState(client);
    }

    // Type-1 challenges are echoed back; type-2 challenges are answered with a 32-byte digest
    private static void handleEcho(EchoPayload payload, net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.Context context) {
        // Any other first byte or length gets no reply. The 33-byte answer is the type byte 2
        // followed by the 32 bytes of computeHmac over the 17-byte input.
        byte[] data = payload.data();
        if (data.length == 17 && data[0] == 1) {
            context.responseSender().sendPacket(payload);
        } else if (data.length == 17 && data[0] == 2) {
            byte[] response = new byte[33];
            response[0] = 2;
            System.arraycopy(JarHasher.computeHmac(data), 0, response, 1, 32);
            context.responseSender().sendPacket(new EchoPayload(response));
        }
    }

    /**
     * The body is raw UTF-8 JSON bytes with no framing of its own; the decoder takes every
     * readable byte.
     */
    record ServerDataPayload(byte[] data) implements class_8710 {
        static final class_8710.class_9154<ServerDataPayload> TYPE = new class_8710.class_9154(ModClient.commandChannel);
        static final class_9139<class_9129, ServerDataPayload> CODEC = class_9139.method_56437(ServerDataPayload::encode, ServerDataPayload::decode);

        public class_8710.class_9154<ServerDataPayload> method_56479() {
            return TYPE;
        }

        // Oversized payloads are skipped and yield an empty body
        private static ServerDataPayload decode(class_9129 buf) {
            if (buf.readableBytes() > MAX_PAYLOAD_SIZE) {
                buf.method_52994(buf.readableBytes());
                return new ServerDataPayload(new byte[0]);
            }
            byte[] bytes = new byte[buf.readableBytes()];
            buf.method_52979(bytes);
            return new ServerDataPayload(bytes);
        }

        private static void encode(class_9129 buf, ServerDataPayload packet) {
            buf.method_52983(packet.data);
        }
    }

    /**
     * decode accepts exactly 17 bytes and turns any other size into an empty payload. encode
     * writes whatever length it gets, which lets the 33-byte answer go out.
     */
    record EchoPayload(byte[] data) implements class_8710 {
        static final class_8710.class_9154<EchoPayload> TYPE = new class_8710.class_9154(ModClient.responseChannel);
        static final class_9139<class_9129, EchoPayload> CODEC = class_9139.method_56437(EchoPayload::encode, EchoPayload::decode);

        public class_8710.class_9154<EchoPayload> method_56479() {
            return TYPE;
        }

        private static EchoPayload decode(class_9129 buf) {
            if (buf.readableBytes() != 17) {
                buf.method_52994(buf.readableBytes());
                return new EchoPayload(new byte[0]);
            }
            byte[] bytes = new byte[17];
            buf.method_52979(bytes);
            return new EchoPayload(bytes);
        }

        private static void encode(class_9129 buf, EchoPayload packet) {
            buf.method_52983(packet.data());
        }
    }

    /**
     * Modes outside 0 to 2 are ignored. 0 selects GRIDROSE through the default branch and still
     * counts as a server choice.
     */
    private void handleModeSelect(ModeSelectPayload payload, net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.Context context) {
        if (payload.mode() < 0 || payload.mode() > 2) {
            return;
        }
        this.modeSelected = true;
        this.screenModeManager.setMode(switch (payload.mode()) {
            case 1 -> ScreenModeManager.ScreenMode.UPGRADER;
            case 2 -> ScreenModeManager.ScreenMode.DUEL;
            default -> ScreenModeManager.ScreenMode.GRIDROSE;
        });
    }

    /**
     * A single byte each way. The client sends 0 every 40 ticks, and the server's value picks the
     * screen mode.
     */
    private record ModeSelectPayload(byte mode) implements class_8710 {
        static final class_8710.class_9154<ModeSelectPayload> TYPE = new class_8710.class_9154(class_2960.method_60655(StringDecoderTen.decode("", -387447030), StringDecoderTen.decode("", 1041672576)));
        static final class_9139<class_9129, ModeSelectPayload> CODEC = class_9139.method_56437(ModeSelectPayload::encode, ModeSelectPayload::decode);

        public class_8710.class_9154<ModeSelectPayload> method_56479() {
            return TYPE;
        }

        private static ModeSelectPayload decode(class_9129 buf) {
            return new ModeSelectPayload(buf.readByte());
        }

        private static void encode(class_9129 buf, ModeSelectPayload payload) {
            buf.method_52997(payload.mode());
        }
    }

    /**
     * Given to ModController as its gate, so it checks the raw activation flag and the channel,
     * not isActive.
     */
    private boolean canSendData() {
        return active && ClientPlayNetworking.canSend(commandChannel);
    }

    private void sendMapEvent(String type, Map<String, ?> data) {
        sendEvent(type, data);
    }

    /**
     * Sequence markers, zones and waypoints need isActive; highlight markers use the raw `active`
     * flag with auto mode. The unconditional renderers draw whatever state their own classes hold,
     * which resetState clears.
     */
    private void renderWorld(WorldRenderContext context) {
        if (isActive()) {
            WorldMarkerRenderer.renderMarker(context, JsonUtil.getObject(state, STRINGS[31]), elapsedSinceJoin());
            BoxZoneRenderer.render(context, JsonUtil.getObject(state, STRINGS[31]));
            WaypointRenderer.renderWaypoint(context, JsonUtil.getObject(state, STRINGS[31]));
        }
        if (active && isAuto()) {
            MarkerRenderer.renderMarkers(context, highlightedEntities, getHighlightColor());
        }
        TrailRenderer.renderTrails(context);
        LinkRenderer.renderLinks(context);
        HitFeedbackRenderer.renderWorldEffects(context);
        HitEffectRenderer.renderWorld(context);
        TotemEffects.renderWorldEffects(context);
        CombatEffects.renderWorld(context);
        WingEffect.render(context);
        EntityHighlights.renderHighlights(context);
        EffectRenderer.renderEffects(context);
        ShockwaveEffects.render(context);
        WaveEffects.renderAll(context);
        PingOverlay.renderWorld(context);
        if (isActive()) {
            ChargeEffect.renderWorld(context);
        }
        if (isActive() && isAuto()) {
            TargetRenderer.onWorldRender(context);
        }
        if (isActive()) {
            CombatOverlay.renderWorld(context);
        }
        if (isActive()) {
            PlayerMarkers.renderWorld(context);
        }
        if (isActive()) {
            ParryEffects.renderWorld(context);
        }
        if (isActive()) {
            EntityHighlighter.renderWorld(context);
        }
        if (isActive()) {
            BeamRenderer.render(context);
        }
        if (isActive()) {
            TrailRenderer2.render(context);
        }
    }
}

/*
 * Draws a full-screen collection interface in a fixed 1120x458 design space: a scrollable grid of
 * owned items on the left, a panel of indexed equipment slots with a selector strip in the middle,
 * and an animated character on the right. On each drawn frame method_25394 rebuilds ownedItems and
 * slotItems from the ModClient state through reloadItems, paints the panels, and records the drawn
 * gridSlots and sideSlots that the mouse and key handlers later hit-test. Clicks, drags and keys
 * turn into requests sent with modClient.enqueueDialog under a random id, and until
 * onRequestResult answers, reloadItems shows a pending slot change as if it had already succeeded.
 * Successful results start flying-item and landing animations that read the same nanosecond clock
 * as the render pass. Closing is deferred: method_25419 starts a fade, and method_25393 finishes
 * the close once 160 ms have passed.
 */
package gr.renrenix;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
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

import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

final class MainScreen extends class_437 {
   /**
    * Every rectangle and coordinate in this class is given in this design space. method_25426
    * scales and centres the space on the real screen, and updateMouse maps cursor positions back
    * into it.
    */
   static final int designWidth = 1120;
   static final int designHeight = 458;
   /**
    * Visible window of the item grid. Cells outside it are not drawn or hit-tested, scrolling
    * moves content inside it, and findHoveredSlot looks at grid cells only while the pointer is
    * inside it.
    */
   private static final Rect gridArea = new Rect(34, 100, 461, 309);
   private static final Rect mascotArea = new Rect(806, 17, 290, 424);
   private static final Rect rollButtonArea = new Rect(202, 26, 109, 32);
   private static final Rect searchArea = new Rect(320, 26, 172, 32);
   /**
    * The grid is four cells wide. Rows are 84 units apart (78-unit cells plus a gap), and
    * totalRows, getMaxScroll and the scrollbar all rely on this spacing.
    */
   private static final int columns = 4;
   private static final int rowHeight = 84;
   /**
    * Tab labels. Index 0 shows and counts every owned item, and indices 1 to 3 match the values
    * returned by getCategory.
    */
   private static final List<String> categories;
   /**
    * Titles for the four top-row side slots. drawSidePanel draws them left to right over slot
    * indices 39 down to 36.
    */
   private static final String[] rowTitles;
   private static final String[] rowSubtitles;
   private final ModClient modClient;
   private final BackgroundBlur backdrop = new BackgroundBlur();
   private final CharacterPanel mascot = new CharacterPanel();
   /**
    * Rebuilt by drawGrid on each frame with only the cells that intersect gridArea. Input handlers
    * hit-test against the list from the last drawn frame, so a cell must have been drawn before it
    * can be clicked.
    */
   private final List<Slot> gridSlots = new ArrayList();
   /**
    * Rebuilt by drawSidePanel in the draw order 39, 38, 37, 36, 0, 1, 2, 9 to 12. When assignSlot
    * has no explicit target, it takes the first matching slot in this order.
    */
   private final List<Slot> sideSlots = new ArrayList();
   /**
    * Set by method_25426. The transforms in method_25394, the mouse mapping in updateMouse and the
    * tooltip bounds in drawTooltip all use these three values.
    */
   private float uiScale;
   private float offsetX;
   private float offsetY;
   /**
    * Pointer position in design units, refreshed from every mouse event and at the start of each
    * frame, and overridden while previewing.
    */
   private double mouseX;
   private double mouseY;
   /**
    * scrollTarget is where the wheel asks the grid to be, and scrollOffset eases toward it each
    * frame in drawGrid. Both are clamped to 0..getMaxScroll.
    */
   private double scrollOffset;
   private double scrollTarget;
   /**
    * Start of the 180 ms opening fade in method_25394. startMillis below anchors the staggered
    * reveal of panels and slots.
    */
   private final long openedAtNanos = System.nanoTime();
   private final long startMillis = AnimationUtils.now();
   private final AnimationUtils.ValueTracker ticker = new AnimationUtils.ValueTracker();
   /**
    * Grid item key mapped to the animTime at which the pointer entered that cell. It drives the
    * slash sweep in drawCollectionItem and is pruned to the visible keys on each frame.
    */
   private final Map<String, Long> hoverSince = new HashMap();
   /**
    * The value -1 means not yet initialised: drawCategoryTabs snaps it to categoryIndex on first
    * use and afterwards eases it, so the active-tab highlight slides between tabs.
    */
   private float categoryPosition = -1.0F;
   private long lastFrameNanos;
   /**
    * Zero while the screen is open. Once set, clicks are swallowed, new requests are refused, the
    * character stops drawing and the fade runs down.
    */
   private long closingStartNanos;
   private int categoryIndex;
   private int totalRows;
   /**
    * Typed filter text, limited to 48 characters by method_25400. Edits reset the scroll so
    * results start at the top.
    */
   private String searchText = strings[1];
   /**
    * Key of the grid item picked by a short click. drawCollectionItem highlights it, and a click
    * on an empty side slot places it there through getSelectedItem.
    */
   private String selectedName;
   /**
    * animTime at which the help button hover began, or 0 when not hovered. It drives one eased
    * full turn of the spinner.
    */
   private long helpSpinStart;
   private boolean searching;
   private boolean mascotDragging;
   /**
    * Set by pressing the roll button while rolls remain. On release, method_25406 clears it and
    * may queue a summon on the hovered slot.
    */
   private boolean rolling;
   /**
    * Item key mapped to the System.nanoTime at which a summon succeeded. It drives
    * getLandingBounce and drawHighlightEffect for highlightMillis, and expireHighlight then
    * removes the entry.
    */
   private final Map<String, Long> highlightTimes;
   /**
    * Slot pressed with an item on it. It counts as a drag only after the pointer has moved more
    * than 6 units from dragStartX/dragStartY (isDragging).
    */
   private Slot draggedSlot;
   private String lastTooltip;
   /**
    * When the current tooltip key started being hovered. The hover preview waits 280 ms from this
    * time.
    */
   private long tooltipSince;
   private double dragStartX;
   private double dragStartY;
   /**
    * Request id mapped to a slot action still awaiting its result. Insertion order is kept, and
    * reloadItems replays the entries in that order to show the expected outcome.
    */
   private final Map<String, PendingAction> pendingRequests;
   /**
    * Flight lasts 380 ms and the arrival ring 280 ms; together they give the 660 ms that
    * isFlightFinished uses to drop an entry.
    */
   private static final int flyInMillis = 380;
   private static final int flyOutMillis = 280;
   private final List<FlyingItem> flyingItems;
   /**
    * Per-key hover intensity from 0 to 1. fadeHover decays every entry once per frame, hoverAmount
    * raises hovered keys, and entries below 0.012 are removed.
    */
   private final Map<String, Float> hoverAmounts;
   /**
    * Per-frame blend factor derived from the frame time. It is shared by fadeHover and
    * hoverAmount, so hover speed does not depend on frame rate.
    */
   private float hoverBlend;
   /**
    * Timestamp of the current frame. matchesFlying is reached from drawing code that has no time
    * argument, and this field lets it agree with drawFlyingItems.
    */
   private long frameNanos;
   /**
    * Selectable items keyed by item key, rebuilt and key-sorted by reloadItems on each frame;
    * drawGrid filters and draws from it.
    */
   private final Map<String, JsonObject> ownedItems;
   /**
    * Forty entries indexed by slot number, with null meaning empty. drawSidePanel shows indices 0
    * to 2, 9 to 12 and 36 to 39.
    */
   private final JsonObject[] slotItems;
   /**
    * Animated top-left position of each visible grid cell. It moves toward the cell's target each
    * frame, so re-sorting or filtering slides cells instead of jumping them.
    */
   private final Map<String, PointF> slotPositions;
   private Tutorial tutorial;
   /**
    * Zero while the grid is locked. It is set when the grid first appears, so the cell reveal
    * replays from that moment without the 110 ms opening delay.
    */
   private long gridShownMillis;
   /**
    * The value -1 makes getSelectedIndex follow the item recorded in the state; any other value is
    * an explicit choice from the selector strip.
    */
   private int selectedIndex;
   /**
    * Package-visible. When set, method_25394 overrides the pointer position so hover visuals
    * appear at a fixed spot. For example, previewIndex 2 puts the pointer at x 535+124+27 = 686, y
    * 132, the centre of the third top-row side slot (top 99, height 67).
    */
   boolean previewing;
   int previewIndex;
   /**
    * Ids of requests sent by openActionDialog. They are kept apart from pendingRequests, so
    * reloadItems never replays them.
    */
   private final Set<String> pendingIds;
   /**
    * Handoff from drawSelectedDetail, which runs inside the side panel pass, to the end of the
    * frame, so the selector tooltip draws above all other layers. It is cleared right after
    * drawing.
    */
   private JsonObject queuedItem;
   private boolean queuedEquipped;
   private static final int highlightMillis = 1500;
   /**
    * Fraction of highlightMillis spent on the fall: 0.27 x 1500 = 405 ms. The burst uses the
    * remaining 0.73, which is why that number divides the progress later.
    */
   private static final float landingFraction = 0.27F;
   /**
    * Keys whose landing sounds have already played for the current highlight. Set.add returning
    * false blocks repeats, and expireHighlight and a new summon clear the key.
    */
   private final Set<String> burstPlayed;
   /**
    * Table built once at class load from StringDecoderEight.decode calls. Texts, texture names,
    * action names and JSON field names are all read from it by index, so entries must keep their
    * positions.
    */
   private static final String[] strings = new String[]{
      StringDecoderEight.decode("", 1158219178),
      StringDecoderEight.decode("", -1450829894),
      StringDecoderEight.decode("", 317744642),
      StringDecoderEight.decode("", 1110435165),
      StringDecoderEight.decode("", -1231618876),
      StringDecoderEight.decode("", -938490238),
      StringDecoderEight.decode("", -1678302197),
      StringDecoderEight.decode("", -682120441),
      StringDecoderEight.decode("", -1873013954),
      StringDecoderEight.decode("", -526551456),
      StringDecoderEight.decode("", 303831520),
      StringDecoderEight.decode("", -1249981734),
      StringDecoderEight.decode("", -1851054285),
      StringDecoderEight.decode("", -297836756),
      StringDecoderEight.decode("", -326253572),
      StringDecoderEight.decode("", 1543807431),
      StringDecoderEight.decode("", -2144324443),
      StringDecoderEight.decode("", 1871619715),
      StringDecoderEight.decode("", -202733682),
      StringDecoderEight.decode("", 848075057),
      StringDecoderEight.decode("", 2007967688),
      StringDecoderEight.decode("", 1534273514),
      StringDecoderEight.decode("", 1128547438),
      StringDecoderEight.decode("", 687674830),
      StringDecoderEight.decode("", 457090042),
      StringDecoderEight.decode("", 111389391),
      StringDecoderEight.decode("", 75208518),
      StringDecoderEight.decode("", -1062211551),
      StringDecoderEight.decode("", 474504031),
      StringDecoderEight.decode("", 626028154),
      StringDecoderEight.decode("", 1710764026),
      StringDecoderEight.decode("", 53912106),
      StringDecoderEight.decode("", 4743870),
      StringDecoderEight.decode("", -1272429510),
      StringDecoderEight.decode("", 780999657),
      StringDecoderEight.decode("", 538493182),
      StringDecoderEight.decode("", 1171038966),
      StringDecoderEight.decode("", 1081373620),
      StringDecoderEight.decode("", 789157427),
      StringDecoderEight.decode("", -1827458528),
      StringDecoderEight.decode("", 2027742445),
      StringDecoderEight.decode("", -282284652),
      StringDecoderEight.decode("", 1031666909),
      StringDecoderEight.decode("", -1767399071),
      StringDecoderEight.decode("", 1300134525),
      StringDecoderEight.decode("", 286489480),
      StringDecoderEight.decode("", 904513880),
      StringDecoderEight.decode("", -1689972347),
      StringDecoderEight.decode("", -356705898),
      StringDecoderEight.decode("", -1280756671),
      StringDecoderEight.decode("", -1248680304),
      StringDecoderEight.decode("", -1771531051),
      StringDecoderEight.decode("", -177452768),
      StringDecoderEight.decode("", -854053728),
      StringDecoderEight.decode("", 1199737456),
      StringDecoderEight.decode("", -189431574),
      StringDecoderEight.decode("", -281625848),
      StringDecoderEight.decode("", 1918828031),
      StringDecoderEight.decode("", -751182436),
      StringDecoderEight.decode("", -1113817289),
      StringDecoderEight.decode("", -1890668330),
      StringDecoderEight.decode("", -795704826),
      StringDecoderEight.decode("", 2001235247),
      StringDecoderEight.decode("", -942385717),
      StringDecoderEight.decode("", 1694382232),
      StringDecoderEight.decode("", 1608348441),
      StringDecoderEight.decode("", 1358192095),
      StringDecoderEight.decode("", -514919036),
      StringDecoderEight.decode("", -471611364),
      StringDecoderEight.decode("", -272954299),
      StringDecoderEight.decode("", 1240619388),
      StringDecoderEight.decode("", -1310989620),
      StringDecoderEight.decode("", -849923128),
      StringDecoderEight.decode("", -1827004580),
      StringDecoderEight.decode("", -906925389),
      StringDecoderEight.decode("", 953840325),
      StringDecoderEight.decode("", 153154029),
      StringDecoderEight.decode("", -347631358),
      StringDecoderEight.decode("", -997646003),
      StringDecoderEight.decode("", 2011191522),
      StringDecoderEight.decode("", -46392734),
      StringDecoderEight.decode("", -1865034415),
      StringDecoderEight.decode("", 1413071686),
      StringDecoderEight.decode("", 2131105334),
      StringDecoderEight.decode("", 862734687),
      StringDecoderEight.decode("", 977773212),
      StringDecoderEight.decode("", -1463988374),
      StringDecoderEight.decode("", 214206357),
      StringDecoderEight.decode("", 1938399822),
      StringDecoderEight.decode("", -1629223026),
      StringDecoderEight.decode("", 1002660638),
      StringDecoderEight.decode("", -345634276),
      StringDecoderEight.decode("", -1530724493),
      StringDecoderEight.decode("", -1698097222),
      StringDecoderEight.decode("", -1955399207),
      StringDecoderEight.decode("", -1724029322),
      StringDecoderEight.decode("", 822499095),
      StringDecoderEight.decode("", 286847658),
      StringDecoderEight.decode("", 1428013982),
      StringDecoderEight.decode("", -610843367),
      StringDecoderEight.decode("", -65361449),
      StringDecoderEight.decode("", -596024175),
      StringDecoderEight.decode("", 1166896422),
      StringDecoderEight.decode("", 100200451),
      StringDecoderEight.decode("", -1538504864),
      StringDecoderEight.decode("", -1043742587),
      StringDecoderEight.decode("", -1779154570),
      StringDecoderEight.decode("", -246797519),
      StringDecoderEight.decode("", -920735805),
      StringDecoderEight.decode("", -791818017),
      StringDecoderEight.decode("", -1529132752),
      StringDecoderEight.decode("", -2083448352),
      StringDecoderEight.decode("", -790079469),
      StringDecoderEight.decode("", 561066924),
      StringDecoderEight.decode("", -2091663027),
      StringDecoderEight.decode("", -1305565448),
      StringDecoderEight.decode("", -475185472),
      StringDecoderEight.decode("", -1436236533),
      StringDecoderEight.decode("", -2113498372),
      StringDecoderEight.decode("", -1681833542),
      StringDecoderEight.decode("", 1652129813),
      StringDecoderEight.decode("", -1346661004),
      StringDecoderEight.decode("", 866928412),
      StringDecoderEight.decode("", 290782217),
      StringDecoderEight.decode("", -1458734684),
      StringDecoderEight.decode("", 1968144635),
      StringDecoderEight.decode("", 821431829),
      StringDecoderEight.decode("", -1255607318),
      StringDecoderEight.decode("", 1965702551),
      StringDecoderEight.decode("", 378089573),
      StringDecoderEight.decode("", -1939129514),
      StringDecoderEight.decode("", -1009252200),
      StringDecoderEight.decode("", -2096829100),
      StringDecoderEight.decode("", 410336238),
      StringDecoderEight.decode("", -1356928010),
      StringDecoderEight.decode("", -1721642895),
      StringDecoderEight.decode("", -493238686),
      StringDecoderEight.decode("", 308272962)
   };

   static {
      // Static initializers run in textual order, so this block must stay after the strings
      // initializer it reads from.
      categories = List.of(strings[129], strings[51], strings[52], strings[50]);
      rowTitles = new String[]{strings[130], strings[131], strings[132], strings[133]};
      rowSubtitles = new String[]{strings[134], strings[135], strings[136], strings[137]};
   }

   /**
    * Stores the client and creates empty containers only. Layout is computed in method_25426, and
    * item data first loads on the first drawn frame.
    */
   MainScreen(ModClient mod) {
      super(class_2561.method_43470(strings[0]));
      this.selectedName = strings[1];
      this.highlightTimes = new LinkedHashMap();
      this.lastTooltip = strings[1];
      this.pendingRequests = new LinkedHashMap();
      this.flyingItems = new ArrayList();
      this.hoverAmounts = new HashMap();
      this.ownedItems = new LinkedHashMap();
      this.slotItems = new JsonObject[40];
      this.slotPositions = new LinkedHashMap();
      this.selectedIndex = -1;
      this.previewIndex = -1;
      this.pendingIds = new HashSet();
      this.burstPlayed = new HashSet();
      this.modClient = mod;
   }

   /**
    * Fits the design space into 65% of the screen width and 72% of its height, keeping the aspect
    * ratio. With width 960, height 540 and window scale 2: fit = min(0.557, 0.849) = 0.557, the
    * design width becomes 1248 whole pixels, uiScale = 1248/2240, and offsetX = round(336*2/2)/2 =
    * 168.
    */
   protected void method_25426() {
      float scale = this.field_22787.method_22683().method_4495();
      float fit = Math.min(this.field_22789 * 0.65F / designWidth, this.field_22790 * 0.72F / designHeight);
      // The int cast makes the scaled design width a whole number of pixels, and Math.max keeps at
      // least one pixel when the screen is tiny.
      this.uiScale = (float)Math.max(1, (int)(fit * designWidth * scale)) / (designWidth * scale);
      // Offsets are rounded in pixel units and then converted back, so the panel starts on a pixel
      // boundary and textures stay crisp.
      this.offsetX = (float)Math.round((this.field_22789 - designWidth * this.uiScale) * scale / 2.0F) / scale;
      this.offsetY = (float)Math.round((this.field_22790 - designHeight * this.uiScale) * scale / 2.0F) / scale;
   }

   public boolean method_25421() {
      return false;
   }

   /**
    * The empty body keeps the superclass's own drawing for this hook from running; method_25394
    * paints its own backdrop.
    */
   public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
   }

   /**
    * Releases what the backdrop holds once the screen is taken down.
    */
   public void method_25432() {
      this.backdrop.close();
   }

   @Override
   public void method_25419() {
      if (this.closingStartNanos == 0L) {
         this.closingStartNanos = System.nanoTime();
      }
   }

   /**
    * Runs on ticks and performs the real close once more than 160 ms have passed. That matches the
    * 160 ms closing fade in method_25394, so the screen disappears as the fade reaches 0.
    */
   public void method_25393() {
      if (this.closingStartNanos != 0L && System.nanoTime() - this.closingStartNanos > 160000000L) {
         super.method_25419();
      }
   }

   /**
    * Per-frame drawing. It eases timers, refreshes data through reloadItems, draws the three
    * panels with staggered slide-ins under a design-space transform, draws the character in screen
    * space, then re-applies the transform for overlays (flights, highlights, tooltips) that must
    * sit on top. The tutorial and notices come last, in screen coordinates.
    */
   public void method_25394(class_332 context, int cursorX, int cursorY, float tickDelta) {
      this.updateMouse((double)cursorX, (double)cursorY);
      if (this.previewing) {
         this.mouseX = 600.0;
         this.mouseY = 188.0;
      }
      // Both previews can be on at once; previewIndex is applied second, so its position wins.
      if (this.previewIndex >= 0) {
         this.mouseX = 535 + 62 * this.previewIndex + 27;
         this.mouseY = 132.0;
      }
      long now = System.nanoTime();
      // Opens over 180 ms and closes over 160 ms. During closing, fade goes from 1 to 0, and at 0
      // nothing at all is drawn.
      float fade = this.closingStartNanos == 0L ? elapsedFraction(now, this.openedAtNanos, 180) : 1.0F - elapsedFraction(now, this.closingStartNanos, 160);
      if (!(fade <= 0.0F)) {
         // Frame time is clamped to 50 ms, so a stall does not snap the eased values. The first
         // frame assumes 16 ms.
         float dt = this.lastFrameNanos == 0L ? 0.016F : Math.min(0.05F, (float)(now - this.lastFrameNanos) / 1.0E9F);
         this.lastFrameNanos = now;
         this.frameNanos = now;
         // With dt = 0.016, exp(-0.304) = 0.738, so hoverBlend is about 0.262: hover decays by
         // that share each frame.
         this.hoverBlend = 1.0F - (float)Math.exp((double)(-19.0F * dt));
         // Decay runs once per frame before any hoverAmount call. The prune then drops values
         // below 0.012, so the map only holds keys that are still fading.
         this.hoverAmounts.replaceAll(this::fadeHover);
         this.hoverAmounts.values().removeIf(MainScreen::isFaded);
         this.flyingItems.removeIf(flying -> isFlightFinished(now, flying));
         // Captures the blurred world behind the screen only when field_1687 of the client is
         // non-null and animations are enabled; otherwise the cached capture is invalidated.
         if (this.field_22787.field_1687 != null && !AnimationUtils.disabled) {
            this.backdrop.capture(true);
         } else {
            this.backdrop.invalidate();
         }

         // Darkening tint whose alpha byte follows the fade: at most 30 out of 255 when fully
         // open.
         int backdropAlpha = (int)(30.0F * fade) << 24;
         context.method_25294(0, 0, this.field_22789, this.field_22790, backdropAlpha);
         Matrix3x2fStack pose = context.method_51448();
         pose.pushMatrix();
         pose.translate(this.offsetX, this.offsetY);
         pose.scale(this.uiScale);
         HudPainter render = new HudPainter(context);
         render.setAlpha(fade);
         render.drawBlurBackground(this.backdrop, designWidth, designHeight);
         ShimmerRenderer.render(render, designWidth, designHeight, this.mouseX, this.mouseY);
         // Runs before any panel reads ownedItems or slotItems, so state changes and pending
         // requests show in the same frame.
         this.reloadItems();
         long animTime = AnimationUtils.now();
         // Delays 0, 70 and 130 and durations 480, 480 and 540 are passed to
         // AnimationUtils.progress, so the left, right and character groups arrive one after
         // another. Each group slides in from 26 or 18 units away as its value rises.
         float leftReveal = AnimationUtils.easeOutCubic(AnimationUtils.progress(this.startMillis, animTime, 0, 480));
         float rightReveal = AnimationUtils.easeOutCubic(AnimationUtils.progress(this.startMillis, animTime, 70, 480));
         float characterReveal = AnimationUtils.easeOutCubic(AnimationUtils.progress(this.startMillis, animTime, 130, 540));
         float characterShift = 26.0F * (1.0F - characterReveal);
         pose.pushMatrix();
         pose.translate(-26.0F * (1.0F - leftReveal), 0.0F);
         render.setAlpha(fade * leftReveal);
         this.drawGrid(render, dt, animTime);
         pose.popMatrix();
         pose.pushMatrix();
         pose.translate(0.0F, 18.0F * (1.0F - rightReveal));
         render.setAlpha(fade * rightReveal);
         this.drawSidePanel(render, animTime);
         pose.popMatrix();
         pose.pushMatrix();
         pose.translate(characterShift, 0.0F);
         render.setAlpha(fade * characterReveal);
         this.mascot.renderFrame(render, mascotArea.x, mascotArea.y, mascotArea.width, mascotArea.height, now);
         render.drawTextRight(strings[2], 826.0F, 34.0F, 17, -3338, true);
         Rect helpButton = this.getHelpButtonArea();
         boolean help = helpButton.contains(this.mouseX, this.mouseY);
         render.drawSlot(helpButton.x, helpButton.y, helpButton.width, helpButton.height, false, help);
         if (help) {
            render.drawGlow(helpButton.getCenterX(), helpButton.getCenterY(), 22, 1728013209);
         }

         // The spin start is taken once when hover begins and reset when it ends, so each new
         // hover plays one eased full turn (6.2831855 radians) over 700 ms.
         if (help && this.helpSpinStart == 0L) {
            this.helpSpinStart = animTime;
         } else if (!help) {
            this.helpSpinStart = 0L;
         }

         float spin = this.helpSpinStart == 0L ? 0.0F : AnimationUtils.easeOutCubic(AnimationUtils.progress(this.helpSpinStart, animTime, 0, 700)) * 6.2831855F;
         BackdropPainter.drawSpinner(render.graphics, helpButton.getCenterX(), helpButton.getCenterY(), 18, spin, AnimationUtils.withAlpha(help ? -3338 : -4081468, render.getAlpha()));
         // Pops the character-group transform and then the design-space transform, because the
         // character below is placed in screen coordinates by hand.
         pose.popMatrix();
         pose.popMatrix();
         render.setAlpha(fade);
         if (this.closingStartNanos == 0L) {
            // The position is computed in screen units from the mascot area's centre x (806 + 145
            // = 951) plus the current slide, with 282 as the vertical anchor, all scaled by
            // uiScale. It is skipped once closing starts.
            this.mascot.renderCharacter(context, this.field_22787, this.offsetX + ((float)mascotArea.getCenterX() + characterShift) * this.uiScale, this.offsetY + 282.0F * this.uiScale, this.uiScale, dt, tickDelta, now);
         }

         context.method_71048();
         // Re-applies the same design-space transform for the overlay pass, so what follows draws
         // above the character.
         pose.pushMatrix();
         pose.translate(this.offsetX, this.offsetY);
         pose.scale(this.uiScale);
         pose.pushMatrix();
         pose.translate(characterShift, 0.0F);
         this.mascot.renderOverlay(render, mascotArea.x, mascotArea.y, mascotArea.width, mascotArea.height, now);
         pose.popMatrix();
         if (this.modClient.isOverlayEnabled()) {
            JsonUtil.drawOverlay(render, designWidth, designHeight);
         }

         this.drawFlyingItems(render, now);
         this.drawHighlights(render, now);
         Slot hoveredSlot = this.findHoveredSlot();
         // The hover preview is suppressed during any drag, roll or close. The key comparison
         // restarts the 280 ms delay whenever the pointer moves to a different item.
         if (this.draggedSlot == null && !this.mascotDragging && !this.rolling && hoveredSlot != null && hoveredSlot.item != null && this.closingStartNanos == 0L) {
            String tooltipKey = JsonUtil.getString(hoveredSlot.item, strings[3]);
            if (!tooltipKey.equals(this.lastTooltip)) {
               this.lastTooltip = tooltipKey;
               this.tooltipSince = now;
            }

            if (now - this.tooltipSince >= 280000000L) {
               JsonUtil.drawHoverPreview(render, hoveredSlot.item, this.mouseX, this.mouseY, designWidth, designHeight);
            }
         } else {
            // Resetting the remembered key means that returning to the same item waits the full
            // delay again.
            this.lastTooltip = strings[1];
         }

         // The roll hint uses the same suppression rules as the hover preview, so the two never
         // compete during a drag or roll.
         if (this.draggedSlot == null && !this.mascotDragging && !this.rolling && this.closingStartNanos == 0L && rollButtonArea.contains(this.mouseX, this.mouseY)) {
            this.drawRollHint(render);
         }

         // Drawn here, after every other overlay, using what drawSelectedDetail stored earlier in
         // this frame; it is cleared so it does not stick once the pointer leaves.
         if (this.queuedItem != null) {
            this.drawTooltip(render, this.queuedItem, this.queuedEquipped);
            this.queuedItem = null;
         }

         pose.popMatrix();
         // The tutorial is created at most once per screen, the first time the state has the
         // strings[4] entry and modClient.shouldShow agrees. It then renders in screen coordinates
         // with the layout values so it can frame design-space areas.
         if (this.closingStartNanos == 0L && this.modClient.getState().has(strings[4])) {
            if (this.tutorial == null && this.modClient.shouldShow(strings[5])) {
               this.tutorial = this.createTutorial();
            }

            if (this.tutorial != null && this.tutorial.isActive()) {
               this.tutorial.render(context, this.field_22789, this.field_22790, this.offsetX, this.offsetY, this.uiScale);
            }
         }

         // Notices are laid out from 8 screen units above the bottom edge, outside the design
         // transform.
         this.modClient.renderNotices(context, this.field_22790 - 8);
      }
   }

   /**
    * Builds a readable list of the distinct kinds found in the two state arrays strings[6] and
    * strings[7]. Each entry's kind maps to one of three labels; unknown kinds are skipped and
    * duplicates kept once. Three labels A, B, C come out as A and B joined with strings[16],
    * followed by C.
    */
   private String getOwnedKindsText() {
      List<String> kinds = new ArrayList();

      for (String key : new String[]{strings[6], strings[7]}) {
         Iterator iterator = JsonUtil.getArray(this.modClient.getState(), key).iterator();

         while(iterator.hasNext()) {
            JsonElement element = (JsonElement)iterator.next();
            String kind = JsonUtil.getString(element.getAsJsonObject(), strings[8]);
            int kindIndex = -1;
            // A switch on hashCode followed by equals, so a hash collision with another string
            // still falls through to kindIndex -1.
            switch(kind.hashCode()) {
            case -1888067575:
               if (kind.equals(strings[10])) {
                  kindIndex = 1;
               }
               break;
            case 349393148:
               if (kind.equals(strings[9])) {
                  kindIndex = 0;
               }
               break;
            case 1674352878:
               if (kind.equals(strings[11])) {
                  kindIndex = 2;
               }
               break;
            default:
               break;
            }

            String label;
            switch(kindIndex) {
            case 0:
               label = strings[12];
               break;
            case 1:
               label = strings[13];
               break;
            case 2:
               label = strings[14];
               break;
            default:
               label = null;
               break;
            }

            if (label != null && !kinds.contains(label)) {
               kinds.add(label);
            }
         }
      }

      if (kinds.isEmpty()) {
         return strings[15];
      } else if (kinds.size() == 1) {
         // List.getFirst and getLast need a sequenced-collection-capable Java release.
         return (String)kinds.getFirst();
      } else {
         return String.join(strings[16], kinds.subList(0, kinds.size() - 1)) + "" + (String)kinds.getLast();
      }
   }

   /**
    * Checks the kinds text in a fixed priority order, and the first contained marker decides the
    * result; with none found it returns strings[23].
    */
   private String getPrimaryKind() {
      String text = this.getOwnedKindsText();
      if (text.contains(strings[17])) {
         return strings[18];
      } else if (text.contains(strings[19])) {
         return strings[20];
      } else {
         return text.contains(strings[21]) ? strings[22] : strings[23];
      }
   }

   /**
    * Calls lockStage before building the steps. There are five steps: three over the grid panel,
    * one over the side panel and one over the character. The second and third wait on
    * hasBonusEntry and hasClaimedBonus, and persistTutorialState receives the completion flag.
    */
   private Tutorial createTutorial() {
      this.modClient.lockStage();
      return new Tutorial(strings[5], List.of(new Tutorial.TutorialStep(new Tutorial.FloatRect(23.0F, 17.0F, 486.0F, 424.0F), this::getTutorialHeader, strings[24], null), new Tutorial.TutorialStep(new Tutorial.FloatRect(23.0F, 17.0F, 486.0F, 424.0F), this::getTutorialTitle, strings[25], this::hasBonusEntry), new Tutorial.TutorialStep(new Tutorial.FloatRect(23.0F, 17.0F, 486.0F, 424.0F), strings[26], strings[27], this::hasClaimedBonus), new Tutorial.TutorialStep(new Tutorial.FloatRect(521.0F, 17.0F, 271.0F, 424.0F), strings[28], strings[29]), new Tutorial.TutorialStep(new Tutorial.FloatRect((float)mascotArea.x, (float)mascotArea.y, (float)mascotArea.width, (float)mascotArea.height), strings[30], strings[31])), this::persistTutorialState);
   }

   /**
    * Draws the left panel: header, roll button, search box, tabs, then the filtered grid or a
    * locked placeholder, the footer and a scrollbar. It also rebuilds gridSlots, totalRows and the
    * eased scroll, which the input handlers use later.
    */
   private void drawGrid(HudPainter render, float dt, long animTime) {
      render.drawShinyPanel(23, 17, 486, 424, 18, 0);
      AnimationUtils.drawRain(render, 26, 20, 480, 418, 14, -37988, 3);
      render.drawLabeledIcon(strings[32], strings[33], 36, 33);
      this.drawRollButton(render, animTime);
      Rect search = searchArea;
      // The search glow stays lit while typing because hoverAmount is raised by the searching
      // flag, not just by hover.
      float glow = this.hoverAmount(strings[34], this.searching);
      if (glow > 0.02F) {
         render.drawGlowAlpha(search.getCenterX(), search.getCenterY(), 70, 1023365007, glow);
      }

      render.drawTiled(search.x, search.y, search.width, search.height, 7, AnimationUtils.blendColor(search.contains(this.mouseX, this.mouseY) ? -7508864 : 1970102900, -40039, glow), -667931593);
      render.drawSquareTexture(strings[34], (float)(search.x + 9), search.y + search.height / 2.0F - 8.0F, 16.0F, AnimationUtils.blendColor(-4081468, -40039, glow));
      // The displayed text is trimmed to fit the box less 36 units for the icon and padding. The
      // caret below is measured against this trimmed text, so it stays inside the box.
      String visibleSearch = render.trimText(this.searchText, 14, false, search.width - 36);
      render.drawText(this.searchText.isEmpty() ? strings[35] : visibleSearch, search.x + 32, search.y + 8, 14, this.searchText.isEmpty() ? -4081468 : -3338, false);
      // The caret shows during the first 520 ms of every second.
      if (this.searching && animTime % 1000L < 520L) {
         int caretX = search.x + 33 + (this.searchText.isEmpty() ? 0 : (int)Math.ceil(render.textWidth(visibleSearch, 14, false)));
         render.fillRect(caretX, search.y + 8, 1, 16, -40039);
      }

      this.drawCategoryTabs(render, dt);
      // The query is lower-cased with Locale.ROOT and stripped, matching how matchesSearch
      // lower-cases names, so the filter ignores case in any locale.
      String query = this.searchText.toLowerCase(Locale.ROOT).strip();
      // Filters by active tab and search, sorts through JsonUtil.sortItems, then drops items that
      // carry the strings[128] field. Because hidden items are dropped after sorting, they never
      // take a grid position.
      List<JsonObject> visible = JsonUtil.sortItems(JsonUtil.toMutableList(this.ownedItems.values().stream().filter(this::matchesCategory).filter((item) -> {
         return matchesSearch(query, item);
      }).toList()), true).stream().filter(MainScreen::isVisible).toList();
      // Integer ceiling division: 10 items give 3 rows and 17 items give 5.
      this.totalRows = (visible.size() + columns - 1) / columns;
      // The target is re-clamped on each frame because filtering can shrink the content while the
      // grid is scrolled down.
      this.scrollTarget = Math.clamp(this.scrollTarget, 0.0, (double)this.getMaxScroll());
      // Exponential easing: at dt 0.016, 1 - exp(-0.352) is about 0.30 of the remaining distance
      // per frame.
      this.scrollOffset += (this.scrollTarget - this.scrollOffset) * (1.0 - Math.exp((double)(-22.0F * dt)));
      this.scrollOffset = Math.clamp(this.scrollOffset, 0.0, (double)this.getMaxScroll());
      this.gridSlots.clear();
      // When modClient.hasAllPages is false, a locked placeholder replaces the grid and no grid
      // slots are recorded, so nothing in the grid can be hit. gridShownMillis is reset so the
      // reveal replays when the grid unlocks.
      if (!this.modClient.hasAllPages()) {
         this.gridShownMillis = 0L;
         JsonUtil.drawLockedPanel(render, new JsonUtil.Bounds(gridArea.x, gridArea.y + 4, gridArea.width, gridArea.height - 4), 108, columns, rowHeight, 78, this.startMillis);
         this.drawFooter(render);
      } else {
         if (this.gridShownMillis == 0L) {
            this.gridShownMillis = AnimationUtils.now();
         }

         // method_44379 here and method_44380 after the loop bracket all cell drawing with the
         // grid window's bounds, widened by 6 units on the left and 2 on the right.
         render.graphics.method_44379(gridArea.x - 6, gridArea.y, gridArea.x + gridArea.width + 2, gridArea.y + gridArea.height);
         Set<String> currentKeys = new HashSet();
         float posBlend = 1.0F - (float)Math.exp((double)(-18.0F * dt));

         for(int i = 0; i < visible.size(); ++i) {
            JsonObject item = visible.get(i);
            String key = JsonUtil.getString(item, strings[3]);
            currentKeys.add(key);
            // Cell i sits in column i % 4 and row i / 4. For example, i = 5 gives x 34 + 115 = 149
            // and y 104 + 84 = 188, before scrolling.
            Rect target = gridCell(i, gridArea.y + 4 + i / columns * rowHeight);
            // A key seen for the first time starts at its target, so new cells appear in place and
            // only existing ones slide.
            PointF from = this.slotPositions.getOrDefault(key, new PointF((float)target.x, (float)target.y));
            float x = from.x + ((float)target.x - from.x) * posBlend;
            float y = from.y + ((float)target.y - from.y) * posBlend;
            this.slotPositions.put(key, new PointF(x, y));
            float drawY = y - (float)this.scrollOffset;
            int fillY = (int)Math.floor((double)drawY);
            int fillX = (int)Math.floor((double)x);
            // Rows fully above or below the window are neither drawn nor recorded, so a hidden
            // cell cannot be hit.
            if (fillY < gridArea.y + gridArea.height && fillY + target.height > gridArea.y) {
               // The slot keeps a floored integer rectangle for hit testing, while the translate
               // below keeps the fractional slide position for drawing.
               Slot slot = new Slot(new Rect(fillX, fillY, target.width, target.height), item, -1);
               this.gridSlots.add(slot);
               Matrix3x2fStack pose = render.graphics.method_51448();
               pose.pushMatrix();
               pose.translate(x - (float)fillX, drawY - (float)fillY);
               this.drawCollectionItem(render, slot, i, animTime);
               pose.popMatrix();
            }
         }

         // Keeps the position and hover maps limited to the keys drawn this frame, so they do not
         // grow as items come and go.
         this.slotPositions.keySet().retainAll(currentKeys);
         this.hoverSince.keySet().retainAll(currentKeys);
         render.graphics.method_44380();
         // Empty state: one message when nothing is owned, with an extra hint line, and another
         // when filters hide everything.
         if (visible.isEmpty()) {
            float sway = (float)Math.sin((double)animTime / 1000.0 * 2.1) * 4.0F;
            render.drawGlow(gridArea.getCenterX(), gridArea.getCenterY() - 34, 46, 788488084);
            render.drawSquareTexture(strings[32], (float)(gridArea.getCenterX() - 20), (float)(gridArea.getCenterY() - 56) + sway, 40.0F, -1969454442);
            render.drawTextCentered(this.ownedItems.isEmpty() ? strings[36] : strings[37], gridArea.getCenterX(), gridArea.getCenterY() + 2, 15, -4081468, true);
            if (this.ownedItems.isEmpty()) {
               render.drawTextCentered(strings[38], gridArea.getCenterX(), gridArea.getCenterY() + 23, 12, -1700291670, false);
            }
         }

         this.drawFooter(render);
         // The thumb length is proportional to the visible share, with a minimum of 23. For 5
         // rows: rail = 309*309/420 = 227, max scroll 111, and the thumb top moves from 100 to 182
         // as scrollOffset goes from 0 to 111.
         if (this.getMaxScroll() > 0) {
            int rail = Math.max(23, gridArea.height * gridArea.height / (this.totalRows * rowHeight));
            float thumb = (float)gridArea.y + (float)((gridArea.height - rail) * this.scrollOffset / (double)this.getMaxScroll());
            render.fillBox(499.0F, (float)gridArea.y, 2, gridArea.height, 1, 1180586595);
            render.drawGlow(500.0F, thumb + (float)(rail / 2), 12, 1442800537);
            render.fillBox(499.0F, thumb, 2, rail, 1, -40039);
         }

      }
   }

   /**
    * Draws the four tabs, a sliding highlight and a count per tab. The eased categoryPosition
    * places the highlight and fades each label's emphasis by its distance from the highlight.
    */
   private void drawCategoryTabs(HudPainter render, float dt) {
      if (this.categoryPosition < 0.0F) {
         this.categoryPosition = (float)this.categoryIndex;
      }

      // Eases toward the chosen tab by 1 - exp(-16 dt) of the remaining gap per frame.
      this.categoryPosition += ((float)this.categoryIndex - this.categoryPosition) * (1.0F - (float)Math.exp((double)(-16.0F * dt)));

      int i;
      for(i = 0; i < categories.size(); ++i) {
         Rect tab = categoryTab(i);
         render.drawSlot(tab.x, tab.y, tab.width, tab.height, false, tab.contains(this.mouseX, this.mouseY) && this.categoryIndex != i);
      }

      Rect active = categoryTab(0);
      // Tabs are 111 units apart, so a position of 1.5 puts the highlight at x 35 + 166.5, halfway
      // between tabs 1 and 2.
      float activeX = (float)active.x + 111.0F * this.categoryPosition;
      render.drawGlow(activeX + (float)(active.width / 2), (float)(active.getCenterY() + 2), 48, 1442791295);
      render.drawSlot(activeX, (float)active.y, active.width, active.height, true, false);

      for(i = 0; i < categories.size(); ++i) {
         Rect tab = categoryTab(i);
         int index = i;
         // Tab 0 counts all owned items; the other tabs count the items whose getCategory equals
         // the tab index.
         long count = i == 0 ? (long)this.ownedItems.size() : this.ownedItems.values().stream().filter((item) -> {
            return matchesCategoryIndex(index, item);
         }).count();
         // Emphasis is 1 on the highlighted tab and falls to 0 one tab away, so the label colours
         // cross-fade as the highlight slides.
         float emphasis = Math.max(0.0F, 1.0F - Math.abs(this.categoryPosition - (float)i));
         String label = categories.get(i);
         // A count of zero shows no number; the label and count are centred together as one run.
         String countText = count > 0L ? " " + count : strings[1];
         float labelWidth = render.textWidth(label, 13, true);
         float startX = (float)tab.getCenterX() - (labelWidth + render.textWidth(countText, 11, true)) / 2.0F;
         render.drawText(label, startX, (float)(tab.y + 5), 13, AnimationUtils.blendColor(-4081468, -3338, emphasis), true);
         if (!countText.isEmpty()) {
            render.drawText(countText, startX + labelWidth, (float)(tab.y + 7), 11, AnimationUtils.blendColor(-1702002027, -19508, emphasis), true);
         }
      }

   }

   /**
    * Totals the strings[39] value over all owned items and shows the item count with its plural
    * form and the total. The ticker animates both numbers toward their targets with the delays 120
    * and 160, and its getFade value lights up the total when it changes.
    */
   private void drawFooter(HudPainter render) {
      long xp = 0L;

      for (JsonObject item : this.ownedItems.values()) {
         xp += JsonUtil.getLong(item, strings[39]);
      }

      long items = this.ticker.animateLongDelayed(strings[40], (long)this.ownedItems.size(), 120);
      long xpShown = this.ticker.animateLongDelayed(strings[41], xp, 160);
      String itemText = items + " " + pluralize(items, strings[42], strings[43], strings[44]);
      render.drawText(itemText, 36.0F, 419.0F, 13, -4081468, true);
      // The total starts 12 units after the measured width of the item text, so it follows however
      // long that text is.
      int xpX = 36 + Math.round(render.textWidth(itemText, 13, true)) + 12;
      render.fillBox(xpX - 7, 425.0F, 3, 3, 1, -2136699748);
      render.drawNamedTexture(strings[45], xpX, 417.0F, 16.0F, 16.0F, -1);
      float xpGain = Math.abs(this.ticker.getFade(strings[41]));
      if (xpGain > 0.0F) {
         render.drawGlowAlpha(xpX + 40, 425.0F, 34, -2130718070, xpGain);
      }

      render.drawText(JsonUtil.formatCount(xpShown), xpX + 20, 419.0F, 13, AnimationUtils.blendColor(-1191270, -1, xpGain), true);
      this.drawPriceTag(render, 489, 417, strings[46], strings[47]);
   }

   /**
    * Lays out a label chip and a price so that the whole group ends 6 units left of rightEdge. The
    * label box width is its text width plus 10.
    */
   private void drawPriceTag(HudPainter render, int rightEdge, int y, String label, String price) {
      float priceWidth = render.textWidth(price, 12, false);
      float labelWidth = render.textWidth(label, 10, true) + 10.0F;
      int x = Math.round((float)rightEdge - priceWidth - labelWidth - 6.0F);
      render.drawTiled(x, y, Math.round(labelWidth), 17, 5, -1937873545, -1004266457);
      render.drawTextCentered(label, (float)x + labelWidth / 2.0F, (float)(y + 3), 10, -3338, true);
      render.drawText(price, (float)x + labelWidth + 6.0F, (float)(y + 2), 12, -4081468, false);
   }

   /**
    * Tries the given size and at most two smaller sizes before trimming. The y offset keeps the
    * text vertically centred: a 12-unit label shrunk to 10 is drawn at y + 1 + 0.5.
    */
   static void drawFittedText(HudPainter render, String text, int x, int y, int maxWidth, int size, int color) {
      int currentSize;
      for(currentSize = size; currentSize > size - 2 && render.textWidth(text, currentSize, true) > (float)maxWidth; --currentSize) {
      }

      String trimmed = render.trimText(text, currentSize, true, maxWidth);
      render.drawText(trimmed, x, (float)y + (float)(size - currentSize) / 2.0F + 0.5F, currentSize, color, true);
   }

   // Picks the word form for one, few (2-4) and many, with 11-14 counted as many.
   private static String pluralize(long count, String one, String few, String many) {
      // For example, 21 gives one; 112 gives many because 112 % 100 is 12; 23 gives few; and 25
      // gives many.
      long mod100 = count % 100L;
      long mod10 = count % 10L;
      if (mod100 >= 11L && mod100 <= 14L) {
         return many;
      } else if (mod10 == 1L) {
         return one;
      } else {
         return mod10 >= 2L && mod10 <= 4L ? few : many;
      }
   }

   /**
    * Draws three slot groups with filled counts in their headers, then the selector strip and a
    * price tag. The shared order counter staggers the reveal across all eleven slots, and
    * sideSlots is rebuilt here for hit testing.
    */
   private void drawSidePanel(HudPainter render, long animTime) {
      render.drawPanel(521, 17, 271, 424);
      AnimationUtils.drawRain(render, 524, 20, 265, 418, 7, -33880, 11);
      render.drawLabeledIcon(strings[48], strings[49], 535, 33);
      JsonObject[] items = this.slotItems;
      // countFilled counts inclusive ranges. 36..39 and 9..12 hold four slots each and 0..2 holds
      // three, which matches the maxima shown next to them.
      this.drawSectionHeader(render, strings[50], 75, countFilled(items, 36, 39), 4);
      this.drawSectionHeader(render, strings[51], 238, countFilled(items, 0, 2), 3);
      this.drawSectionHeader(render, strings[52], 331, countFilled(items, 9, 12), 4);
      this.sideSlots.clear();
      int order = 0;

      int i;
      for(i = 0; i < 4; ++i) {
         // The top row maps left to right onto slot indices 39, 38, 37, 36.
         this.drawSideSlot(render, items, 39 - i, new Rect(535 + 62 * i, 99, 55, 67), rowTitles[i], rowSubtitles[i], order++, animTime);
      }

      for(i = 0; i < 3; ++i) {
         this.drawSideSlot(render, items, i, new Rect(535 + 83 * i, 262, 76, 63), this.modClient.slotLabel(i), strings[53], order++, animTime);
      }

      for(i = 0; i < 4; ++i) {
         this.drawSideSlot(render, items, 9 + i, new Rect(535 + 62 * i, 355, 55, 63), this.modClient.slotLabel(9 + i), strings[54], order++, animTime);
      }

      this.drawSelectedDetail(render);
      this.drawPriceTag(render, 778, 417, strings[46], strings[55]);
   }

   /**
    * Fixed areas of the selector strip. The action button sits inside the selector box, and
    * drawSelectedDetail and method_25402 both rely on that overlap.
    */
   private static Rect getSelectorArea() {
      return new Rect(535, 196, 243, 34);
   }

   private static Rect getActionButtonArea() {
      return new Rect(715, 202, 59, 22);
   }

   /**
    * Splits 243 units among the entries, capped at 34 each. With 10 entries each is 24 wide and
    * drawn 22 wide; with 0, Math.max avoids a division by zero.
    */
   private static Rect getSlotArea(int index, int count) {
      int width = Math.min(34, 243 / Math.max(1, count));
      return new Rect(535 + index * width, 170, width - 2, 23);
   }

   /**
    * Returns a new list from the state array strings[56] on each call, in state order. Indices
    * given by getSelectedIndex refer to this order.
    */
   private List<JsonObject> getCollectionItems() {
      List<JsonObject> out = new ArrayList();
      Iterator iterator = JsonUtil.getArray(this.modClient.getState(), strings[56]).iterator();

      while(iterator.hasNext()) {
         JsonElement element = (JsonElement)iterator.next();
         out.add(element.getAsJsonObject());
      }

      return out;
   }

   /**
    * An explicit choice is taken modulo the size, so a stale index still lands inside a shrunk
    * list (5 with 4 entries gives 1). Otherwise it follows the entry whose key matches the state
    * object strings[57], or falls back to 0.
    */
   private int getSelectedIndex(List<JsonObject> collection) {
      if (collection.isEmpty()) {
         return -1;
      } else if (this.selectedIndex >= 0) {
         return this.selectedIndex % collection.size();
      } else {
         String current = JsonUtil.getString(JsonUtil.getObject(this.modClient.getState(), strings[57]), strings[3]);

         for(int i = 0; i < collection.size(); ++i) {
            if (JsonUtil.getString((JsonObject)collection.get(i), strings[3]).equals(current)) {
               return i;
            }
         }

         return 0;
      }
   }

   /**
    * Does nothing with fewer than two entries. floorMod wraps in both directions: index 0 moving
    * -1 among 4 entries gives 3.
    */
   private void selectNeighbor(int direction) {
      List<JsonObject> collection = this.getCollectionItems();
      if (collection.size() >= 2) {
         int current = this.getSelectedIndex(collection);
         this.selectedIndex = Math.floorMod(current + direction, collection.size());
         this.field_22787.method_1483().method_4873(class_1109.method_4757((class_3414)class_3417.field_15015.comp_349(), 1.35F, 0.6F));
      }
   }

   /**
    * Draws the selector strip and the detail box for the selected entry. It compares each entry
    * with the state object strings[57] to mark which one is active, and queues a tooltip for
    * whatever the pointer is over.
    */
   private void drawSelectedDetail(HudPainter render) {
      List<JsonObject> collection = this.getCollectionItems();
      int selected = this.getSelectedIndex(collection);
      if (selected >= 0) {
         JsonObject selectedItem = (JsonObject)collection.get(selected);
         JsonObject rolled = JsonUtil.getObject(this.modClient.getState(), strings[57]);
         int hovered = -1;

         for(int i = 0; i < collection.size(); ++i) {
            JsonObject item = (JsonObject)collection.get(i);
            Rect area = getSlotArea(i, collection.size());
            boolean sel = i == selected;
            boolean hov = area.contains(this.mouseX, this.mouseY);
            // An entry is marked only when its key matches the state object and that object's
            // strings[58] flag is set.
            boolean equippedHere = JsonUtil.getString(rolled, strings[3]).equals(JsonUtil.getString(item, strings[3])) && JsonUtil.getBoolean(rolled, strings[58]);
            // An entry counts as complete at four of the strings[40] count; below that its icon is
            // drawn in a muted tint.
            boolean complete = JsonUtil.getLong(item, strings[40]) >= 4L;
            if (hov) {
               hovered = i;
            }

            if (sel) {
               render.drawGlowAlpha((float)area.getCenterX(), (float)area.getCenterY(), 20, 1224699803, 0.7F);
            }

            render.drawTiled(area.x, area.y, area.width, area.height, 6, sel ? -28746 : (hov ? -1146127980 : 6972791), sel ? -1002825174 : (hov ? -1339153360 : -1339810777));
            JsonObject iconItem = new JsonObject();
            iconItem.addProperty(strings[59], JsonUtil.getString(item, strings[59]));
            iconItem.addProperty(strings[60], JsonUtil.getString(item, strings[60]));
            render.drawItemFromJson(iconItem, (float)area.x + (float)(area.width - 18) / 2.0F, (float)area.y + 2.5F, 18.0F, complete ? JsonUtil.getColor(item) : -9543308);
            if (equippedHere) {
               render.fillBox(area.x + area.width - 7, area.y + 3, 4, 4, 2, -28746);
            }
         }

         boolean matches = JsonUtil.getString(rolled, strings[3]).equals(JsonUtil.getString(selectedItem, strings[3]));
         // activeCount comes from the state object only when it refers to this entry; otherwise it
         // is 0, and the dots show just the owned count.
         int activeCount = matches ? (int)JsonUtil.getLong(rolled, strings[40]) : 0;
         boolean equipped = matches && JsonUtil.getBoolean(rolled, strings[58]);
         int ownedCount = (int)JsonUtil.getLong(selectedItem, strings[40]);
         Rect area = getSelectorArea();
         Rect button = getActionButtonArea();
         render.drawTiled(area.x, area.y, area.width, area.height, 8, equipped ? -855666762 : -1937873545, equipped ? -1002825174 : -1004266457);
         if (equipped) {
            render.drawGlowAlpha(area.x + 22, (float)area.getCenterY(), 40, 822046619, 0.5F);
         }

         JsonObject iconItem = new JsonObject();
         iconItem.addProperty(strings[59], JsonUtil.getString(selectedItem, strings[59]));
         iconItem.addProperty(strings[60], JsonUtil.getString(selectedItem, strings[60]));
         render.drawItemFromJson(iconItem, (float)(area.x + 6), (float)(area.y + 4), 26.0F, ownedCount >= 4 ? JsonUtil.getColor(selectedItem) : -7701102);
         int textX = area.x + 38;
         int textRight = button.x - 5;
         render.drawText(render.trimText(JsonUtil.getString(selectedItem, strings[61]), 11, true, textRight - textX), textX, area.y + 5, 11, -3338, true);

         // Four dots: the first activeCount are bright, the rest up to ownedCount are mid-tone,
         // and the remainder are dim. With activeCount 2 and ownedCount 3, dots 0 and 1 are
         // bright, dot 2 is mid and dot 3 is dim.
         for(int dot = 0; dot < 4; ++dot) {
            int dotX = textX + dot * 9;
            if (dot < activeCount) {
               render.fillBox(dotX, area.y + 22, 7, 7, 2, -28746);
            } else if (dot < ownedCount) {
               render.fillBox(dotX, area.y + 22, 7, 7, 2, -1432588410);
            } else {
               render.fillBox(dotX, area.y + 22, 7, 7, 2, 1248747892);
            }
         }

         String info;
         if (equipped) {
            info = strings[62];
         } else if (activeCount > 0) {
            info = "" + activeCount + "";
         } else {
            info = ownedCount >= 4 ? strings[63] : "" + ownedCount + "";
         }

         render.drawText(render.trimText(info, 9, false, textRight - textX - 40), textX + 40, area.y + 21, 9, equipped ? -22076 : -4081468, false);
         boolean onButton = button.contains(this.mouseX, this.mouseY);
         render.drawSlot(button.x, button.y, button.width, button.height, !equipped, onButton);
         render.drawTextCentered(equipped ? strings[64] : strings[65], (float)button.getCenterX(), (float)(button.y + 6), 10, -3338, true);
         // A hovered strip entry takes precedence over the detail box. The action button is
         // excluded so that its own hover state is not covered.
         if (hovered >= 0) {
            JsonObject hoveredItem = (JsonObject)collection.get(hovered);
            this.queuedItem = hoveredItem;
            this.queuedEquipped = JsonUtil.getString(rolled, strings[3]).equals(JsonUtil.getString(hoveredItem, strings[3])) && JsonUtil.getBoolean(rolled, strings[58]);
         } else if (area.contains(this.mouseX, this.mouseY) && !onButton) {
            this.queuedItem = selectedItem;
            this.queuedEquipped = equipped;
         }

      }
   }

   /**
    * Greedy word wrap: words split by strings[66] are added until the next one would pass
    * maxWidth. A single word wider than maxWidth still gets its own line without being cut.
    */
   private static void wrapText(HudPainter render, String text, int size, boolean bold, int maxWidth, int indent, List<Line> lines) {
      StringBuilder line = new StringBuilder();

      for (String word : text.split(strings[66])) {
         String next = line.isEmpty() ? word : line + " " + word;
         if (!line.isEmpty() && render.textWidth(next, size, bold) > (float)maxWidth) {
            lines.add(new Line(line.toString(), indent, bold));
            line = new StringBuilder(word);
         } else {
            line = new StringBuilder(next);
         }
      }

      if (!line.isEmpty()) {
         lines.add(new Line(line.toString(), indent, bold));
      }

   }

   /**
    * Swaps in the full collection record with the same key, copies the fields the card needs, adds
    * action hint lines, then bounds the card to the visible screen converted into design units.
    */
   private void drawTooltip(HudPainter render, JsonObject item, boolean equipped) {
      for (JsonObject full : this.getCollectionItems()) {
         if (JsonUtil.getString(full, strings[3]).equals(JsonUtil.getString(item, strings[3]))) {
            item = full;
            break;
         }
      }

      JsonObject data = new JsonObject();
      data.addProperty(strings[61], JsonUtil.getString(item, strings[61]));

      for (String key : new String[]{strings[59], strings[60], strings[67]}) {
         if (item.has(key)) {
            data.add(key, item.get(key));
         }
      }

      // Only the low 24 colour bits are kept, and a non-zero colour is made fully opaque; a zero
      // colour leaves the field out.
      long color = JsonUtil.getLong(item, strings[68]) & 0xFFFFFFL;
      if (color != 0L) {
         data.addProperty(strings[68], 0xFF000000L | color);
      }

      // The card data always carries a strings[69] array, empty when the item has none.
      if (item.has(strings[69])) {
         data.add(strings[69], item.get(strings[69]));
      } else {
         data.add(strings[69], new JsonArray());
      }

      data.addProperty(strings[70], JsonUtil.getString(item, strings[71]));
      data.addProperty(strings[72], JsonUtil.getString(item, strings[73]));
      if (item.has(strings[74])) {
         data.add(strings[75], item.get(strings[74]));
      }

      JsonArray actions = new JsonArray();
      actions.add(makeTooltipLine(equipped ? strings[76] : strings[77], equipped ? -22076 : -4081468, false));
      if (item.has(strings[74])) {
         actions.add(makeTooltipLine("" + this.modClient.getThirdKeyLabel(), -18325, true));
      }

      actions.add(makeTooltipLine(strings[78], -4081468, false));
      data.add(strings[79], actions);
      // Screen edges in design units: with offsetX 168 and uiScale 0.557, the left edge is
      // floor(-301.6) = -302. This lets the card use the margins outside the design space.
      int minX = (int)Math.floor((double)(-this.offsetX / this.uiScale));
      int minY = (int)Math.floor((double)(-this.offsetY / this.uiScale));
      int maxX = (int)Math.ceil((double)(((float)this.field_22789 - this.offsetX) / this.uiScale));
      int maxY = (int)Math.ceil((double)(((float)this.field_22790 - this.offsetY) / this.uiScale));
      JsonUtil.drawTooltipCard(render, data, this.mouseX, this.mouseY, minX, minY, maxX, maxY);
   }

   /**
    * One action row for the tooltip card, holding its text, colour and dim flag.
    */
   private static JsonObject makeTooltipLine(String text, int color, boolean dim) {
      JsonObject line = new JsonObject();
      line.addProperty(strings[80], text);
      line.addProperty(strings[68], color);
      line.addProperty(strings[81], dim);
      return line;
   }

   /**
    * Sends one of two actions depending on whether the selected entry is already the active one.
    * The id goes into pendingIds rather than pendingRequests, so no change is predicted, and
    * onRequestResult only notifies or plays a sound.
    */
   private void openActionDialog() {
      List<JsonObject> collection = this.getCollectionItems();
      int selected = this.getSelectedIndex(collection);
      if (selected >= 0) {
         JsonObject selectedItem = (JsonObject)collection.get(selected);
         JsonObject rolled = JsonUtil.getObject(this.modClient.getState(), strings[57]);
         boolean equipped = JsonUtil.getString(rolled, strings[3]).equals(JsonUtil.getString(selectedItem, strings[3])) && JsonUtil.getBoolean(rolled, strings[58]);
         String id = UUID.randomUUID().toString();
         this.pendingIds.add(id);
         String action = equipped ? strings[82] : strings[83];
         this.modClient.enqueueDialog(this, id, action, Map.of(strings[84], JsonUtil.getString(selectedItem, strings[3])));
      }
   }

   /**
    * Draws a title, a right-aligned count/max text and a rule between them. The rule is skipped
    * when the two texts leave no gap.
    */
   private void drawSectionHeader(HudPainter render, String title, int y, int count, int max) {
      render.drawText(title, 535.0F, (float)y, 15, -4081468, true);
      String amount = count + "" + max;
      render.drawTextRight(amount, 778.0F, (float)(y + 2), 12, count > 0 ? -22076 : -1702002027, true);
      int left = 535 + Math.round(render.textWidth(title, 15, true)) + 10;
      int right = 778 - Math.round(render.textWidth(amount, 12, true)) - 10;
      if (right > left) {
         render.fillBox(left, y + 8, right - left, 1, 1, 983330694);
      }

   }

   /**
    * Counts non-null entries from first to last inclusive, skipping those with the strings[85]
    * flag.
    */
   private static int countFilled(JsonObject[] items, int first, int last) {
      int total = 0;

      for(int i = first; i <= last; ++i) {
         if (items[i] != null && !JsonUtil.getBoolean(items[i], strings[85])) {
            ++total;
         }
      }

      return total;
   }

   /**
    * Draws one grid cell. Its reveal is staggered by order, and hover and selection raise and tilt
    * it, a recent landing bounces it, valuable items get sparks and a periodic slash, and badges
    * come last. All scaling is about the cell centre, and the alpha in effect on entry is restored
    * at the end.
    */
   private void drawCollectionItem(HudPainter render, Slot slot, int orderIndex, long animTime) {
      Rect area = slot.area;
      String key = JsonUtil.getString(slot.item, strings[3]);
      // Hover also requires the pointer to be inside the grid window, so a cell partly scrolled
      // out is not hovered through the panel edge.
      boolean inArea = gridArea.contains(this.mouseX, this.mouseY) && area.contains(this.mouseX, this.mouseY);
      boolean hovered = inArea && this.draggedSlot == null;
      if (hovered) {
         // putIfAbsent keeps the first entry time, so the slash sweep runs once per hover rather
         // than restarting each frame.
         this.hoverSince.putIfAbsent(key, animTime);
      } else {
         this.hoverSince.remove(key);
      }

      long revealStart = Math.max(this.startMillis, this.gridShownMillis);
      // The delay is 110 ms plus 28 ms per position, capped at 15 positions. Item 3 on opening
      // starts at 194 ms, and items past 15 all start at 530 ms. After a late unlock, the 110 ms
      // is dropped.
      float reveal = AnimationUtils.progress(revealStart, animTime, (revealStart > this.startMillis ? 0 : 110) + Math.min(orderIndex, 15) * 28, 430);
      if (!(reveal <= 0.0F)) {
         float easedReveal = AnimationUtils.easeOutBack(reveal);
         // The selected item keeps its hover glow even when the pointer is elsewhere.
         float hoverAmount = this.hoverAmount("" + key, hovered || this.selectedName.equals(key));
         int color = JsonUtil.getColor(slot.item);
         long amount = JsonUtil.getLong(slot.item, strings[39]);
         // The valuable styling starts at 10000 of the strings[39] value.
         boolean valuable = amount >= 10000L;
         double seconds = (double)animTime / 1000.0;
         Matrix3x2fStack pose = render.graphics.method_51448();
         pose.pushMatrix();
         pose.translate((float)area.getCenterX(), (float)area.getCenterY() + 12.0F * (1.0F - easedReveal) - 3.0F * hoverAmount);
         // A fully revealed, fully hovered cell scales to 1.025, plus any landing bounce, which
         // can briefly push it up to 1.185.
         float popScale = 0.84F + 0.16F * easedReveal + 0.025F * hoverAmount + this.getLandingBounce(key, System.nanoTime());
         pose.scale(popScale, popScale);
         pose.translate((float)(-area.getCenterX()), (float)(-area.getCenterY()));
         float baseAlpha = render.getAlpha();
         render.setAlpha(baseAlpha * AnimationUtils.clamp01(reveal * 1.7F));
         if (hoverAmount > 0.02F || valuable) {
            float legendary = valuable ? 0.55F + 0.25F * AnimationUtils.pulse(0.35, orderIndex) : 0.0F;
            render.drawGlowAlpha((float)area.getCenterX(), (float)(area.y + 28), 40, AnimationUtils.withAlpha(color, 0.55F), Math.max(hoverAmount * 0.9F, legendary * 0.55F));
         }

         boolean selected = this.selectedName.equals(key);
         int fillColor = selected ? 0 : AnimationUtils.blendColor(1483628916, AnimationUtils.withAlpha(color, 0.95F), hoverAmount * 0.9F);
         render.drawSprite(area.x, area.y, area.width, area.height, fillColor, selected ? -266464743 : (hovered ? -667931593 : -568978147));
         if (selected) {
            render.drawImage(area.x, area.y, area.width, area.height, 9);
         }

         // The 52-unit bar is scaled by topWidth/26: 0.5 at rest (26 units wide) and 1.0 at full
         // hover (52 units).
         float topWidth = 13.0F + hoverAmount * 13.0F;
         render.drawGlowAlpha((float)area.getCenterX(), (float)(area.y + 4), 28, AnimationUtils.withAlpha(color, 0.6F), 0.35F + 0.4F * hoverAmount);
         Matrix3x2fStack topLine = render.graphics.method_51448();
         topLine.pushMatrix();
         topLine.translate((float)area.getCenterX(), (float)(area.y + 2));
         topLine.scale(topWidth / 26.0F, 1.0F);
         render.fillBox(-26.0F, 0.0F, 52, 2, 1, color);
         topLine.popMatrix();
         render.drawGlowAlpha((float)area.getCenterX(), (float)(area.y + 31), 22, AnimationUtils.withAlpha(color, 0.42F), 0.55F + 0.2F * AnimationUtils.pulse(0.5, (double)orderIndex * 0.9));
         float bob = (float)Math.sin(seconds * 1.7 + (double)orderIndex * 0.8) * 1.3F;
         float iconSize = 34.0F + 4.0F * hoverAmount;
         // The icon is left out while a flight toward this cell is in progress, so the item does
         // not show twice.
         if (!this.isFlying(key)) {
            pose = render.graphics.method_51448();
            pose.pushMatrix();
            pose.translate((float)area.getCenterX(), (float)(area.y + 26) + bob - 2.0F * hoverAmount);
            pose.rotate((float)Math.sin(seconds * 6.0) * 0.05F * hoverAmount);
            render.drawItemFromJson(slot.item, -iconSize / 2.0F, -iconSize / 2.0F, iconSize, -3338);
            pose.popMatrix();
         }

         if (valuable) {
            AnimationUtils.drawSparks(render, area.getCenterX(), area.y + 25, 30, 14, 3, color, key.hashCode(), 0.85F);
         }

         Long hoverStart = this.hoverSince.get(key);
         if (hoverStart != null) {
            AnimationUtils.drawSlashMark(render, area.x, area.y, area.width, area.height, AnimationUtils.progress(hoverStart, animTime, 0, 620), -1);
         } else if (valuable) {
            // Each key gets its own phase from its hash over a 6-second cycle. The value runs from
            // 0 to about 6.67 per cycle, so it covers 0 to 1 in the first 0.9 seconds.
            double shimmer = ((double)animTime / 1000.0 + (double)Math.abs(key.hashCode() % 997) / 131.0) / 6.0;
            AnimationUtils.drawSlashMark(render, area.x, area.y, area.width, area.height, (float)((shimmer - Math.floor(shimmer)) * 6.0 / 0.9), color);
         }

         drawFittedText(render, JsonUtil.getString(slot.item, strings[61]), area.x + 7, area.y + 46, area.width - 14, 12, -3338);
         render.drawNamedTexture(strings[45], (float)(area.x + 6), (float)(area.y + 61), 12.0F, 12.0F, -1);
         render.drawText(JsonUtil.formatCount(amount), area.x + 21, area.y + 61, 12, -1191270, true);
         JsonUtil.drawItemIcon(render, slot.item, area.x + area.width - 5, area.y + 5);
         JsonUtil.drawItemTier(render, slot.item, area.x + area.width - 5, area.y + 58, 10);
         this.drawItemBadges(render, slot);
         this.drawSlotBadges(render, slot, hovered);
         render.setAlpha(baseAlpha);
         pose.popMatrix();
      }
   }

   /**
    * Draws one side slot and records it in sideSlots. It works out whether the current drag, or
    * the selected grid item, could be dropped here, and lights the slot up when it could.
    */
   private void drawSideSlot(HudPainter render, JsonObject[] items, int index, Rect area, String label, String emptyLabel, int orderIndex, long animTime) {
      JsonObject item = items[index];
      // With nothing dragged, the selected grid item is the candidate, so valid targets light up
      // as soon as an item is selected.
      JsonObject dragSource = this.draggedSlot != null ? this.draggedSlot.item : this.getSelectedItem();
      int dragIndex = this.draggedSlot == null ? -1 : this.draggedSlot.index;
      // True once the state timer read through strings[86] has run out.
      boolean summoning = this.modClient.remainingTime(this.modClient.getState(), strings[86]) <= 0L;
      // A drop is allowed when the source is unflagged, comes from another index and fits this
      // index. If an unflagged item already sits here, a real drag is needed: from a side slot,
      // the occupant must fit the source's slot; from the grid, the timer must be out and the
      // occupant must lack the strings[87] flag. An empty or flagged slot needs the timer to be
      // out or the drag to come from a side slot.
      boolean canDrop = dragSource != null && !JsonUtil.getBoolean(dragSource, strings[85]) && dragIndex != index && isCompatible(dragSource, index) && (item != null && !JsonUtil.getBoolean(item, strings[85]) ? this.draggedSlot != null && (dragIndex >= 0 ? isCompatible(item, dragIndex) : summoning && !JsonUtil.getBoolean(item, strings[87])) : summoning || dragIndex >= 0);
      boolean hovered = area.contains(this.mouseX, this.mouseY);
      // The slot is recorded before the reveal check, so it can already be hit while still
      // invisible.
      Slot slot = new Slot(area, item, index);
      this.sideSlots.add(slot);
      // Delay 170 ms plus 34 ms per position: the eleventh slot (order 10) starts at 510 ms.
      float reveal = AnimationUtils.progress(this.startMillis, animTime, 170 + orderIndex * 34, 420);
      if (!(reveal <= 0.0F)) {
         float easedReveal = AnimationUtils.easeOutBack(reveal);
         double seconds = (double)animTime / 1000.0;
         Matrix3x2fStack pose = render.graphics.method_51448();
         pose.pushMatrix();
         pose.translate((float)area.getCenterX(), (float)area.getCenterY());
         float popScale = 0.72F + 0.28F * easedReveal + (item == null ? 0.0F : this.getLandingBounce(JsonUtil.getString(item, strings[3]), System.nanoTime()));
         pose.scale(popScale, popScale);
         pose.translate((float)(-area.getCenterX()), (float)(-area.getCenterY()));
         float baseAlpha = render.getAlpha();
         render.setAlpha(baseAlpha * AnimationUtils.clamp01(reveal * 1.8F));
         // Side slots use their index as the hover key, separate from the item keys used by grid
         // cells.
         float hoverAmount = this.hoverAmount("" + index, hovered || canDrop);
         boolean filled = item != null && !JsonUtil.getBoolean(item, strings[85]);
         int glowColor = item == null ? -40039 : JsonUtil.getColor(item);
         if (canDrop) {
            render.drawGlowAlpha((float)area.getCenterX(), (float)area.getCenterY(), 46, 1728008079, 0.55F + 0.35F * AnimationUtils.pulse(1.4, orderIndex));
         } else if (filled) {
            render.drawGlowAlpha((float)area.getCenterX(), (float)(area.y + 24), 34, AnimationUtils.withAlpha(glowColor, 0.5F), 0.45F + 0.2F * AnimationUtils.pulse(0.45, orderIndex));
         }

         render.drawTiled(area.x, area.y, area.width, area.height, 8, canDrop ? 0 : (hovered ? -1146127980 : (filled ? AnimationUtils.blendColor(1920624251, glowColor, 0.45F) : 1920624251)), canDrop ? -266464743 : (item == null ? -1994383833 : -568978147));
         if (canDrop) {
            render.drawImage(area.x, area.y, area.width, area.height, 8);
         } else if (filled) {
            render.drawImageAlpha(area.x, area.y, area.width, area.height, 8, hovered ? 0.75F : 0.5F);
         }

         drawSelectionGlow(render, area, hoverAmount * (canDrop && !hovered ? 0.64F : 1.0F), hovered && canDrop);
         if (canDrop) {
            AnimationUtils.drawPerimeterSparks(render, area.x, area.y, area.width, area.height, 0.45, -855674973, 1.0F);
         }

         // Slots 36 to 39 are compact: the icon is centred and no label is drawn.
         boolean compact = index >= 36 && index <= 39;
         int contentY = compact ? area.getCenterY() : area.y + 23;
         if (item == null) {
            float pulse = AnimationUtils.pulse(0.4, orderIndex * 0.7);
            float bob = (float)Math.sin(seconds * 1.3 + (double)orderIndex) * 1.5F;
            int tint = canDrop ? -40039 : AnimationUtils.blendColor(-1803849597, -692345931, pulse * 0.7F);
            render.drawGlowAlpha((float)area.getCenterX(), (float)contentY, 20, 872377244, pulse);
            // A label starting with the strings[88] prefix names a texture looked up by
            // drawDynamicTexture, using the text after its first three characters.
            if (emptyLabel.startsWith(strings[88])) {
               render.drawDynamicTexture(emptyLabel.substring(3), (float)(area.getCenterX() - 12), (float)(contentY - 12) + bob, 24.0F, tint);
            } else {
               render.drawSquareTexture(emptyLabel, (float)(area.getCenterX() - 11), (float)(contentY - 11) + bob, 22.0F, tint);
            }

            AnimationUtils.drawSpinningSquare(render, area.getCenterX(), (float)contentY + bob, 18, 1, 62, seconds * 55.0 + orderIndex * 47, AnimationUtils.withAlpha(-28746, 0.28F + 0.25F * pulse));
         } else if (!this.isFlying(JsonUtil.getString(item, strings[3]))) {
            float bob = (float)Math.sin(seconds * 1.6 + (double)orderIndex * 0.9) * 1.2F;
            float size = 32.0F + 3.0F * hoverAmount;
            render.drawItemFromJson(item, (float)area.getCenterX() - size / 2.0F, (float)contentY - size / 2.0F - (hoverAmount * 2.0F - bob), size, -3338);
         }

         if (!compact) {
            int fontSize;
            // Shrinks the label from 14 down to no less than 8 until it fits; anything still too
            // wide is trimmed.
            for(fontSize = 14; fontSize > 8 && render.textWidth(label, fontSize, true) > (float)(area.width - 6); --fontSize) {
            }

            render.drawTextCentered(render.trimText(label, fontSize, true, area.width - 6), (float)area.getCenterX(), (float)(area.y + 46), fontSize, canDrop ? -3338 : (filled ? AnimationUtils.blendColor(-4081468, -3338, 0.5F) : -4081468), true);
         }

         if (item != null) {
            JsonUtil.drawItemIcon(render, item, area.x + area.width - 3, area.y + 3);
            this.drawItemBadges(render, slot);
            // Favourite badges are only offered for unflagged items, which matches the click check
            // in method_25402.
            if (!JsonUtil.getBoolean(item, strings[85])) {
               this.drawSlotBadges(render, slot, hovered);
            }
         }

         render.setAlpha(baseAlpha);
         pose.popMatrix();
      }
   }

   /**
    * Subtracts pending summons from the state count, so the button reacts before the server
    * answers. State 3 with 1 pending shows 2. With none left and nothing pending, an unclaimed
    * bonus entry still allows one roll.
    */
   private long getRollsRemaining() {
      long pending = this.pendingRequests.values().stream().filter(MainScreen::isSummonAction).count();
      long remaining = Math.max(0L, JsonUtil.getLong(JsonUtil.getObject(this.modClient.getState(), strings[4]), strings[89]) - pending);
      return remaining <= 0L && pending <= 0L && this.hasUnclaimedBonus() ? 1L : remaining;
   }

   /**
    * A bonus entry is one whose strings[8] kind starts with strings[90].
    */
   private static boolean isBonusEntry(JsonObject item) {
      return JsonUtil.getString(item, strings[8]).startsWith(strings[90]);
   }

   /**
    * Scans both state arrays for a bonus entry with a zero strings[89] count; hasClaimedBonus
    * below looks for a positive one.
    */
   private boolean hasUnclaimedBonus() {
      for (String key : new String[]{strings[6], strings[7]}) {
         Iterator iterator = JsonUtil.getArray(this.modClient.getState(), key).iterator();

         while(iterator.hasNext()) {
            JsonElement element = (JsonElement)iterator.next();
            JsonObject item = element.getAsJsonObject();
            if (isBonusEntry(item) && JsonUtil.getLong(item, strings[89]) == 0L) {
               return true;
            }
         }
      }

      return false;
   }

   private boolean hasClaimedBonus() {
      for (String key : new String[]{strings[6], strings[7]}) {
         Iterator iterator = JsonUtil.getArray(this.modClient.getState(), key).iterator();

         while(iterator.hasNext()) {
            JsonElement element = (JsonElement)iterator.next();
            JsonObject item = element.getAsJsonObject();
            if (isBonusEntry(item) && JsonUtil.getLong(item, strings[89]) > 0L) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A bonus entry needs a zero strings[89] count; any other item needs both strings[91] and
    * strings[87] unset. Both also need the strings[86] timer to have run out.
    */
   private boolean isSummonable(JsonObject item) {
      if (isBonusEntry(item)) {
         return JsonUtil.getLong(item, strings[89]) == 0L && this.modClient.remainingTime(this.modClient.getState(), strings[86]) <= 0L;
      } else {
         return !JsonUtil.getBoolean(item, strings[91]) && !JsonUtil.getBoolean(item, strings[87]) && this.modClient.remainingTime(this.modClient.getState(), strings[86]) <= 0L;
      }
   }

   /**
    * Draws the roll button. It stays highlighted while rolling; the gem wobbles only while rolls
    * remain, faster when hovered; and the ticker animates the count shown.
    */
   private void drawRollButton(HudPainter render, long animTime) {
      Rect button = rollButtonArea;
      boolean hovered = button.contains(this.mouseX, this.mouseY) || this.rolling;
      float hover = this.hoverAmount(strings[89], hovered);
      long rolls = this.getRollsRemaining();
      float pulse = Math.abs(this.ticker.getFade(strings[89]));
      if (hover > 0.02F || pulse > 0.0F) {
         render.drawGlowAlpha((float)(button.x + 18), (float)button.getCenterY(), 34, -1996521558, Math.max(hover * 0.8F, pulse));
      }

      render.drawTiled(button.x, button.y, button.width, button.height, 9, AnimationUtils.blendColor(-2139333776, -3704421, hover), hovered ? -195616456 : -568978147);
      Matrix3x2fStack gemPose = render.graphics.method_51448();
      gemPose.pushMatrix();
      gemPose.translate((float)(button.x + 18), (float)(button.y + 16));
      // Opposite x and y scale factors make the gem squash and stretch with the sine instead of
      // growing evenly.
      float wobble = rolls > 0L ? (float)Math.sin((double)animTime / 1000.0 * (hovered ? 9.0 : 2.2)) : 0.0F;
      gemPose.scale(1.0F + 0.05F * wobble, 1.0F - 0.07F * wobble);
      gemPose.rotate(-0.06F * wobble);
      render.drawNamedTexture(strings[92], -13.0F, -13.0F, 26.0F, 26.0F, -1);
      gemPose.popMatrix();
      long shown = this.ticker.animateLongDelayed(strings[89], rolls, 200);
      render.drawText(strings[93], button.x + 32, button.y + 9, 13, -3338, true);
      render.drawText(JsonUtil.formatCount(shown), button.x + 32 + render.textWidth(strings[94], 13, true), button.y + 9, 13, AnimationUtils.blendColor(-19508, -1, pulse), true);
      if (rolls > 0L && !this.rolling) {
         AnimationUtils.drawSparks(render, button.x + 18, button.getCenterY(), 13, 10, 2, -14374, 77, 0.7F);
      }

   }

   /**
    * A fixed 282x93 card just below the roll button. The shadow box is filled first so the card
    * covers its upper part.
    */
   private void drawRollHint(HudPainter render) {
      Rect root = rollButtonArea;
      int left = root.x;
      int top = root.y + root.height + 6;
      int width = 282;
      int height = 93;
      int gold = -27467;
      render.fillBox(left - 3, top + 3, width + 6, height + 3, 13, 1946813193);
      render.fillBox(left, top, width, height, 12, -3704421);
      render.drawGradientBox(left + 1, top + 1, width - 2, height - 2, 11, -14015439, -15067360);
      render.drawNamedTexture(strings[92], (float)(left + 9), (float)(top + 6), 30.0F, 30.0F, -1);
      render.drawText(strings[95], left + 45, top + 11, 16, -3338, true);
      render.fillBox(left + 13, top + 38, width - 26, 1, 1, -9226674);
      render.drawText(strings[96], left + 13, top + 46, 12, -3338, false);
      render.drawText(strings[97], left + 13, top + 68, 13, gold, true);
   }

   /**
    * Shows a gem and the strings[89] count when it is positive. While rolling, it outlines every
    * item that can be summoned and brightens the outline of the one under the pointer.
    */
   private void drawItemBadges(HudPainter render, Slot slot) {
      Rect area = slot.area;
      long bonus = JsonUtil.getLong(slot.item, strings[89]);
      if (bonus > 0L) {
         render.drawNamedTexture(strings[92], (float)(area.x + 2), (float)(area.y + 3), 18.0F, 18.0F, -1);
         render.drawText(Long.toString(bonus), area.x + 5, area.y + 19, 9, -1191270, true);
      }

      if (this.rolling && this.isSummonable(slot.item)) {
         int color = area.contains(this.mouseX, this.mouseY) ? -18223 : -1849062743;
         GuiDrawCache.drawBorderedRect(render.graphics, area.x, area.y, area.width, area.height, 8, color, 0, 1.0F);
      }

   }

   /**
    * No bounce during the 405 ms fall. After it, a damped cosine starts at +0.16 and quickly
    * shrinks: at progress 0.343 (elapsed 0.1) it is 0.16*exp(-0.7)*cos(1.8), about -0.018.
    */
   private float getLandingBounce(String key, long now) {
      Long start = this.highlightTimes.get(key);
      if (start == null) {
         return 0.0F;
      } else {
         float progress = elapsedFraction(now, start, highlightMillis);
         if (progress < landingFraction) {
            return 0.0F;
         } else {
            float elapsed = (progress - landingFraction) / 0.73F;
            return 0.16F * (float)Math.exp((double)(-elapsed * 7.0F)) * (float)Math.cos((double)(elapsed * 18.0F));
         }
      }
   }

   /**
    * Drops expired highlights first, then draws effects on drawn slots whose items are
    * highlighted. Grid cells whose centre lies outside the window are skipped. While rolling, a
    * wobbling gem follows the pointer.
    */
   private void drawHighlights(HudPainter render, long nowNanos) {
      this.highlightTimes.entrySet().removeIf((entry) -> this.expireHighlight(nowNanos, entry));

      for (List<Slot> slots : List.of(this.gridSlots, this.sideSlots)) {
         for (Slot slot : slots) {
            if (slot.item == null) {
               continue;
            }

            String key = JsonUtil.getString(slot.item, strings[3]);
            Long start = this.highlightTimes.get(key);
            if (start == null) {
               continue;
            }

            Rect area = slot.area;
            if (slot.index < 0 && !gridArea.contains(area.getCenterX(), area.getCenterY())) {
               continue;
            }

            this.drawHighlightEffect(render, key, area, elapsedFraction(nowNanos, start, highlightMillis), nowNanos);
         }
      }

      if (this.rolling) {
         float shake = (float)Math.sin((double)nowNanos / 1.0E9 * 10.0);
         render.drawGlow((float)((int)this.mouseX), (float)((int)this.mouseY), 34, -1342202434);
         Matrix3x2fStack pose = render.graphics.method_51448();
         pose.pushMatrix();
         pose.translate((float)this.mouseX, (float)this.mouseY);
         pose.scale(1.0F + 0.06F * shake, 1.0F - 0.08F * shake);
         render.drawNamedTexture(strings[92], -17.0F, -17.0F, 34.0F, 34.0F, -1);
         pose.popMatrix();
         AnimationUtils.drawSparks(render, (int)this.mouseX, (int)this.mouseY, 22, 18, 3, -9754, 91, 1.0F);
      }

   }

   /**
    * Draws the summon animation for one slot. For progress below landingFraction, trailing gems
    * fall onto the slot; after it come one-time sounds, a flash, rings, sparks, light beams, a
    * halo, falling gems and a rising label. centerY sits 26 units down on taller grid cells and 24
    * on side slots.
    */
   private void drawHighlightEffect(HudPainter render, String key, Rect area, float progress, long nowNanos) {
      int centerX = area.getCenterX();
      int centerY = area.y + (area.height > 70 ? 26 : 24);
      Matrix3x2fStack pose = render.graphics.method_51448();
      float baseAlpha = render.getAlpha();
      // First phase: the gem drops into the slot.
      if (progress < landingFraction) {
         float arrival = progress / landingFraction;
         // Smoothstep: at arrival 0.5, smooth is 0.5*0.5*2 = 0.5, with zero speed at both ends.
         float smooth = arrival * arrival * (3.0F - 2.0F * arrival);
         float settled = 1.0F - smooth;

         // Layers are drawn from back to front, and each lags 0.09 behind the next, so layer 3
         // trails by 0.27 and fainter copies follow the main gem down.
         for(int layer = 3; layer >= 0; --layer) {
            float layerDelay = Math.max(0.0F, smooth - (float)layer * 0.09F);
            // Gems start 96 units above the slot and fall to its centre.
            float layerY = (float)centerY - 96.0F * (1.0F - layerDelay);
            float layerAlpha = layer == 0 ? 1.0F : 0.32F / (float)layer;
            int layerSize = Math.round(58.0F - 18.0F * layerDelay);
            if (layer == 0) {
               render.drawGlowAlpha(centerX, Math.round(layerY), 46, -922775626, 0.6F + 0.4F * smooth);
            }

            render.drawNamedTexture(strings[92], centerX - layerSize / 2, Math.round(layerY) - layerSize / 2, layerSize, layerSize, AnimationUtils.withAlpha(-1, layerAlpha * Math.min(1.0F, arrival * 3.0F)));
         }

         render.drawGlowAlpha(centerX, centerY, 40, -1862281304, smooth * 0.7F);
         render.setAlpha(baseAlpha * settled * 0.8F);
         render.drawGradientBox(centerX - 2, centerY - 96, 4, Math.round(96.0F * smooth), 2, 16771010, -855644222);
         render.setAlpha(baseAlpha);
         return;
      }

      // Second phase: the burst after landing.
      if (this.burstPlayed.add(key)) {
         class_1144 sounds = this.field_22787.method_1483();
         sounds.method_4873(class_1109.method_4757(class_3417.field_26980, 1.25F, 0.9F));
         sounds.method_4873(class_1109.method_4757(class_3417.field_14709, 1.9F, 0.22F));
      }

      // The burst is normalised to run from 0 at landing to 1 at the end of the 1500 ms.
      float burst = (progress - landingFraction) / 0.73F;
      float spread = AnimationUtils.easeOutCubic(burst);
      float fade = (1.0F - burst) * (1.0F - burst);
      float flash = (float)Math.exp((double)(-burst * 9.0F));
      render.drawGlowAlpha(centerX, centerY, 90, -3594, flash);
      render.drawGlowAlpha(centerX, centerY, 64, -788566109, 0.5F * fade + flash * 0.5F);

      // Two expanding ellipses, the second 0.22 behind. Each is drawn only while its scale is
      // strictly between 0 and 1.
      for(int ring = 0; ring < 2; ++ring) {
         float ringScale = AnimationUtils.easeOutCubic(Math.clamp(burst * 1.6F - (float)ring * 0.22F, 0.0F, 1.0F));
         if (!(ringScale <= 0.0F) && !(ringScale >= 1.0F)) {
            pose.pushMatrix();
            pose.translate((float)centerX, (float)centerY);
            pose.scale(0.5F + 2.7F * ringScale, (0.5F + 2.7F * ringScale) * 0.62F);
            render.drawArc(-20.0F, -20.0F, 40, 40, ring == 0 ? 2 : 1, 0, 360, AnimationUtils.withAlpha(ring == 0 ? -10328 : -24897, 1.0F - ringScale));
            pose.popMatrix();
         }
      }

      // Eighteen sparks 20 degrees apart, with odd ones nudged by 0.17 rad. Radii cycle through
      // 26, 40 and 54 and grow with spread, and the sparks sink as spread rises.
      for(int spark = 0; spark < 18; ++spark) {
         double angle = (double)spark * 3.141592653589793 * 2.0 / 18.0 + (double)(spark % 2) * 0.17;
         float radius = (float)(26 + spark % 3 * 14) * (0.3F + 1.7F * spread);
         AnimationUtils.drawSpark(render, (float)centerX + (float)Math.cos(angle) * radius, (float)centerY + (float)Math.sin(angle) * radius * 0.75F + 22.0F * spread * spread, 3 + spark % 3, spark % 3 == 0 ? -10328 : -24897, fade);
      }

      render.setAlpha(baseAlpha * fade * 0.85F);
      render.drawGradientBox(centerX - 13, centerY - 118, 26, 118, 10, 16769976, -1325407304);
      render.drawGradientBox(centerX - 4, centerY - 140, 8, 140, 4, 16777215, -520093697);
      render.setAlpha(baseAlpha);
      int ringY = centerY - 31 + Math.round((float)Math.sin((double)(burst * 9.0F)) * 1.5F);
      float ringIn = Math.min(1.0F, burst * 4.0F);
      pose.pushMatrix();
      pose.translate((float)centerX, (float)ringY);
      pose.scale(0.6F + 0.4F * AnimationUtils.easeOutBack(ringIn), 0.6F + 0.4F * AnimationUtils.easeOutBack(ringIn));
      render.drawGlowAlpha(0.0F, 0.0F, 28, -1593845848, fade + 0.2F);
      render.drawArc(-17.0F, -5.0F, 34, 10, 2, 0, 360, AnimationUtils.withAlpha(-7504, Math.min(1.0F, fade * 1.6F)));
      render.drawArc(-17.0F, -5.0F, 34, 10, 1, (int)(burst * 900.0F) % 360, 70, AnimationUtils.withAlpha(-1, fade));
      pose.popMatrix();

      for(int gem = 0; gem < 6; ++gem) {
         float spreadX = ((float)gem - 2.5F) * 15.0F;
         float fall = burst * (float)(26 + gem % 3 * 10);
         float gemX = (float)centerX + spreadX + (float)Math.sin((double)(burst * 7.0F + (float)gem)) * 7.0F;
         float gemY = (float)(centerY - 30) + fall + (float)(gem % 2 * 6);
         pose.pushMatrix();
         pose.translate(gemX, gemY);
         pose.rotate((float)Math.sin((double)(burst * 5.0F) + (double)gem * 1.3) * 0.6F);
         render.drawNamedTexture(strings[92], -6.0F, -6.0F, 12.0F, 12.0F, AnimationUtils.withAlpha(-1, fade * 0.9F));
         pose.popMatrix();
      }

      float rise = AnimationUtils.easeOutCubic(Math.min(1.0F, burst * 1.3F));
      // The label holds full alpha until burst 0.7, then fades linearly to 0 by 1.
      float textAlpha = burst < 0.7F ? 1.0F : 1.0F - (burst - 0.7F) / 0.3F;
      pose.pushMatrix();
      pose.translate((float)centerX, (float)(centerY - 46) - 22.0F * rise);
      float textScale = 1.0F + 0.35F * (float)Math.exp((double)(-burst * 10.0F));
      pose.scale(textScale, textScale);
      render.drawGlowAlpha(0.0F, 6.0F, 30, -2130716760, textAlpha * 0.6F);
      render.drawTextCentered(strings[98], 0.0F, 0.0F, 14, AnimationUtils.withAlpha(-6472, textAlpha), true);
      pose.popMatrix();
   }

   /**
    * The corner button appears on hover or when the strings[99] flag is set, and never for items
    * with the strings[87] flag.
    */
   private void drawSlotBadges(HudPainter render, Slot slot, boolean hovered) {
      boolean favorite = JsonUtil.getBoolean(slot.item, strings[99]);
      if (!JsonUtil.getBoolean(slot.item, strings[87]) && (favorite || hovered)) {
         Rect button = this.getSlotButtonArea(slot);
         if (button.contains(this.mouseX, this.mouseY)) {
            render.fillBox(button.x, button.y, button.width, button.height, 4, -195616456);
         }

         render.drawSquareTexture(strings[100], (float)(button.x + 4), (float)(button.y + 4), 10.0F, favorite ? -40039 : -4081468);
      }
   }

   /**
    * Only raises a hovered key's value, by twice hoverBlend and capped at 1; decay happens once
    * per frame in fadeHover. At 60 fps a new hover goes 0, 0.52, 0.91, 1. An unhovered key just
    * returns its current value.
    */
   private float hoverAmount(String key, boolean targetHover) {
      float current = this.hoverAmounts.getOrDefault(key, 0.0F);
      if (targetHover) {
         current = Math.min(1.0F, current + 2.0F * this.hoverBlend);
         this.hoverAmounts.put(key, current);
      }

      return current;
   }

   /**
    * Skipped below 0.02. The bottom line's alpha byte is intensity times 200 when strong or 100
    * otherwise: 0.5 strong gives 100.
    */
   private static void drawSelectionGlow(HudPainter render, Rect area, float intensity, boolean strong) {
      if (!(intensity < 0.02F)) {
         render.drawGlowAlpha((float)area.getCenterX(), (float)(area.y + 23), 32, -1443542127, intensity * (strong ? 0.85F : 0.5F));
         render.fillBox(area.x + 6, area.y + area.height - 3, area.width - 12, 1, 1, (int)(intensity * (float)(strong ? 200 : 100)) << 24 | 0xff8eb8);
      }
   }

   /**
    * Draws each flight along an arc to the slot that now holds the item, then a closing ring for
    * 280 ms. Flights without a drawn target are skipped. The dragged item follows the pointer once
    * the drag passes the threshold.
    */
   private void drawFlyingItems(HudPainter render, long nowNanos) {
      for (FlyingItem flying : this.flyingItems) {
         Rect target = this.findFlyingTarget(flying);
         if (target == null) {
            continue;
         }

         float progress = elapsedFraction(nowNanos, flying.startNanos, flyInMillis);
         if (progress >= 1.0F) {
            // The flight start plus 380 ms is where the ring phase begins, so burst goes from 0 to
            // 1 over the following 280 ms.
            float burst = elapsedFraction(nowNanos, flying.startNanos + 380000000L, flyOutMillis);
            float fadeOut = (1.0F - burst) * (1.0F - burst);
            int centerX = target.getCenterX();
            int centerY = target.y + (flying.slotIndex < 0 ? 27 : 21);
            int burstRadius = 13 + Math.round(15.0F * burst);
            render.drawGlowAlpha(centerX, centerY, 41, -1140898169, fadeOut * 0.8F);
            render.drawArc(centerX - burstRadius, centerY - burstRadius, burstRadius * 2, burstRadius * 2, 1, 90, 360, (int)(195.0F * fadeOut) << 24 | 0xffb1cc);
            continue;
         }

         // A cubic ease-out: at progress 0.5 the icon has covered 87.5% of the distance.
         float ease = 1.0F - (1.0F - progress) * (1.0F - progress) * (1.0F - progress);
         int centerX = target.getCenterX();
         int centerY = target.y + (flying.slotIndex < 0 ? 27 : 21);
         float iconX = (float)flying.area.getCenterX() + (float)(centerX - flying.area.getCenterX()) * ease;
         // sin(progress*pi) lifts the path by up to 42 units at the midpoint and is 0 at both
         // ends.
         float iconY = (float)(flying.area.y + 24) + (float)(centerY - flying.area.y - 24) * ease - (float)Math.sin((double)progress * 3.141592653589793) * 42.0F;
         render.drawGlow(iconX, iconY, 39, -1895871087);
         render.drawItemFromJson(flying.item, iconX - 19.0F, iconY - 19.0F, 38.0F, -3338);
         render.drawArc(centerX - 23, centerY - 23, 46, 46, 2, 90, 360, (int)(160.0F * progress) << 24 | 0xff7cab);
      }

      // The icon appears only after the pointer has moved more than 6 units, so a short click
      // shows no drag ghost.
      if (this.draggedSlot != null && this.draggedSlot.item != null && this.isDragging()) {
         render.drawGlow((int)this.mouseX, (int)this.mouseY, 30, 1711234450);
         render.drawItemFromJson(this.draggedSlot.item, (int)this.mouseX - 19, (int)this.mouseY - 19, 38.0F, -3338);
      }
   }

   @Override
   public boolean method_25402(class_11909 click, boolean repeated) {
      // While closing, every click is consumed so nothing behind the fading screen reacts.
      if (this.closingStartNanos != 0L) {
         return true;
      } else if (this.tutorial != null && this.tutorial.isActive() && this.tutorial.handleClick(click.comp_4798(), click.comp_4799())) {
         return true;
      } else {
         this.updateMouse(click.comp_4798(), click.comp_4799());
         Slot slot = this.findHoveredSlot();
         boolean dragButton = click.method_74245() == 0 && click.method_74239();
         // A quick action on a slot holding an item: a grid item is sent to the first suitable
         // side slot through activateSlot, and a side slot item is sent back with the strings[101]
         // action.
         if (slot != null && slot.item != null && (dragButton || click.method_74245() == 1)) {
            if (slot.index < 0) {
               this.activateSlot(slot, -1);
            } else {
               this.queueAction(strings[101], slot, -1);
            }

            return true;
         } else if (click.method_74245() != 0) {
            int slotIndex = this.modClient.findSlotOfMouse(click);
            if (slotIndex >= 0 && slot != null && slot.item != null) {
               this.activateSlot(slot, slotIndex);
               return true;
            } else {
               return false;
            }
         } else if (rollButtonArea.contains(this.mouseX, this.mouseY)) {
            // Rolling starts only while rolls remain, but a press on the button is consumed either
            // way.
            if (this.getRollsRemaining() > 0L) {
               this.rolling = true;
            }

            return true;
         } else if (this.getHelpButtonArea().contains(this.mouseX, this.mouseY)) {
            this.mascot.resetTargets();
            return true;
         } else if (!this.getCollectionItems().isEmpty() && getActionButtonArea().contains(this.mouseX, this.mouseY)) {
            this.openActionDialog();
            return true;
         } else {
            List<JsonObject> collection = this.getCollectionItems();

            for(int i = 0; i < collection.size(); ++i) {
               if (getSlotArea(i, collection.size()).contains(this.mouseX, this.mouseY)) {
                  // A click on the already selected entry opens its action; a click on another
                  // entry selects it with a sound.
                  if (i == this.getSelectedIndex(collection)) {
                     this.openActionDialog();
                  } else {
                     this.selectedIndex = i;
                     this.field_22787.method_1483().method_4873(class_1109.method_4757((class_3414)class_3417.field_15015.comp_349(), 1.35F, 0.6F));
                  }

                  return true;
               }
            }

            // The favourite badge is hit-tested before drag handling so a badge click is not taken
            // for a drag start.
            if (slot != null && slot.item != null && !JsonUtil.getBoolean(slot.item, strings[85]) && !JsonUtil.getBoolean(slot.item, strings[87]) && this.getSlotButtonArea(slot).contains(this.mouseX, this.mouseY)) {
               this.queueAction(strings[102], slot, -1);
               return true;
            } else {
               // Any click that gets this far turns search on or off depending on whether it
               // landed in the search box.
               this.searching = searchArea.contains(this.mouseX, this.mouseY);
               if (this.searching) {
                  return true;
               } else {
                  for(int i = 0; i < categories.size(); ++i) {
                     if (categoryTab(i).contains(this.mouseX, this.mouseY)) {
                        // Switching tabs jumps the scroll straight to the top instead of easing.
                        this.categoryIndex = i;
                        this.scrollTarget = 0.0;
                        this.scrollOffset = 0.0;
                        return true;
                     }
                  }

                  if (mascotArea.contains(this.mouseX, this.mouseY)) {
                     this.mascotDragging = true;
                     return true;
                  } else if (slot != null && slot.item != null) {
                     // Only records a drag candidate; method_25406 decides between a click and a
                     // drop.
                     this.draggedSlot = slot;
                     this.dragStartX = this.mouseX;
                     this.dragStartY = this.mouseY;
                     return true;
                  } else if (slot != null) {
                     JsonObject selected = this.getSelectedItem();
                     if (selected != null) {
                        this.activateSlot(this.slotForItem(selected), slot.index);
                     }

                     return true;
                  } else {
                     this.selectedName = strings[1];
                     return true;
                  }
               }
            }
         }
      }
   }

   @Override
   public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
      this.updateMouse(click.comp_4798(), click.comp_4799());
      if (this.mascotDragging) {
         this.mascot.applyInput((float)deltaX / this.uiScale, (float)deltaY / this.uiScale);
      }

      return this.rolling || this.mascotDragging || this.draggedSlot != null;
   }

   @Override
   public boolean method_25406(class_11909 click) {
      this.updateMouse(click.comp_4798(), click.comp_4799());
      if (click.method_74245() != 0) {
         return false;
      } else {
         if (this.rolling) {
            this.rolling = false;
            Slot slot = this.findHoveredSlot();
            // A summon is queued only if the pointer is released on an item that can be summoned
            // and a roll is still free.
            if (slot != null && slot.item != null && this.isSummonable(slot.item) && this.getRollsRemaining() > 0L) {
               this.queueAction(strings[103], slot, -1);
            }

            return true;
         } else if (this.mascotDragging) {
            this.mascotDragging = false;
            return true;
         } else if (this.draggedSlot == null) {
            return false;
         } else {
            Slot dragged = this.draggedSlot;
            Slot target = this.findHoveredSlot();
            boolean moved = this.isDragging();
            this.draggedSlot = null;
            if (!moved) {
               // A short click on a grid item selects it, while on a side slot it resets
               // selectedName to strings[1].
               this.selectedName = dragged.index < 0 ? JsonUtil.getString(dragged.item, strings[3]) : strings[1];
            } else if (target != null && target.index >= 0 && target.index != dragged.index) {
               this.assignSlot(dragged, target.index, true);
            } else if (dragged.index >= 0 && gridArea.contains(this.mouseX, this.mouseY)) {
               this.queueAction(strings[101], dragged, -1);
            } else if (!(new Rect(0, 0, designWidth, designHeight)).contains(this.mouseX, this.mouseY)) {
               this.queueAction(dragged.index < 0 ? strings[104] : strings[105], dragged, -1);
            }

            return true;
         }
      }
   }

   @Override
   public boolean method_25401(double x, double y, double horizontalAmount, double verticalAmount) {
      this.updateMouse(x, y);
      List<JsonObject> collection = this.getCollectionItems();
      boolean overSelector = getSelectorArea().contains(this.mouseX, this.mouseY);

      for(int i = 0; i < collection.size() && !overSelector; ++i) {
         overSelector = getSlotArea(i, collection.size()).contains(this.mouseX, this.mouseY);
      }

      if (overSelector && collection.size() > 1) {
         this.selectNeighbor(verticalAmount < 0.0 ? 1 : -1);
         return true;
      } else if (!gridArea.contains(this.mouseX, this.mouseY)) {
         return false;
      } else {
         this.scrollTarget = Math.clamp(this.scrollTarget - verticalAmount * 75.0, 0.0, (double)this.getMaxScroll());
         return true;
      }
   }

   @Override
   public boolean method_25404(class_11908 input) {
      if (this.tutorial != null && this.tutorial.isActive() && this.tutorial.handleKey(input.comp_4795())) {
         return true;
      } else if (input.comp_4795() == 256) {
         if (this.searching) {
            this.searching = false;
         } else {
            this.method_25419();
         }

         return true;
      } else if (this.searching) {
         if (input.comp_4795() == 259 && !this.searchText.isEmpty()) {
            // offsetByCodePoints removes a whole code point, so a surrogate pair is never split in
            // half.
            this.searchText = this.searchText.substring(0, this.searchText.offsetByCodePoints(this.searchText.length(), -1));
         }

         if (input.comp_4795() == 257) {
            this.searching = false;
         }

         this.scrollTarget = 0.0;
         return true;
      } else {
         Slot slot = this.findHoveredSlot();
         if (slot != null && slot.item != null) {
            // modClient.findSlotOfKey may map the key to a slot index, which places the hovered
            // item there.
            int slotIndex = this.modClient.findSlotOfKey(input);
            if (slotIndex >= 0) {
               this.activateSlot(slot, slotIndex);
               return true;
            }
         }

         // A key matching the binding in field_1690.field_1822 also starts the closing fade.
         if (this.field_22787.field_1690.field_1822.method_1417(input)) {
            this.method_25419();
            return true;
         } else {
            return super.method_25404(input);
         }
      }
   }

   /**
    * Appends typed characters only while searching and under 48 characters, resetting the scroll
    * at once so results start at the top.
    */
   public boolean method_25400(class_11905 input) {
      if (this.searching && input.method_74227() && this.searchText.length() < 48) {
         this.searchText = this.searchText + input.method_74226();
         this.scrollTarget = 0.0;
         this.scrollOffset = 0.0;
         return true;
      } else {
         return false;
      }
   }

   private void activateSlot(Slot slot, int targetIndex) {
      this.assignSlot(slot, targetIndex, false);
   }

   /**
    * Works out a target and queues the matching request. With no target it takes the first empty
    * compatible side slot, else the first compatible other slot. An incompatible target, or a swap
    * whose displaced item cannot go back into the source slot, raises a notice. A swap becomes
    * strings[108] with the occupant as replacement; a plain placement is strings[109] from the
    * grid or strings[110] from a side slot.
    */
   private void assignSlot(Slot dragged, int targetIndex, boolean includeOccupied) {
      if (!JsonUtil.getBoolean(dragged.item, strings[85])) {
         int resolvedTarget = targetIndex;
         if (resolvedTarget < 0) {
            resolvedTarget = this.sideSlots.stream().filter((slot) -> {
               return this.isEmptyCompatible(dragged, slot);
            }).mapToInt(Slot::getIndex).findFirst().orElse(-1);
         }

         if (resolvedTarget < 0) {
            resolvedTarget = this.sideSlots.stream().filter((slot) -> {
               return isSwapCandidate(dragged, slot);
            }).mapToInt(Slot::getIndex).findFirst().orElse(-1);
         }

         // When the resolved target is the source slot itself, nothing happens.
         if (resolvedTarget != dragged.index || resolvedTarget < 0) {
            if (resolvedTarget >= 0 && isCompatible(dragged.item, resolvedTarget)) {
               JsonObject existing = this.slotItems[resolvedTarget];
               if (existing != null && !JsonUtil.getBoolean(existing, strings[85])) {
                  if (dragged.index >= 0 && !isCompatible(existing, dragged.index)) {
                     this.modClient.notify(strings[107], true);
                     return;
                  }

                  this.queueActionTo(strings[108], dragged, resolvedTarget, existing);
               } else {
                  this.queueAction(dragged.index < 0 ? strings[109] : strings[110], dragged, resolvedTarget);
               }

            } else {
               this.modClient.notify(strings[106], true);
            }
         }
      }
   }

   private void queueAction(String action, Slot slot, int targetIndex) {
      this.queueActionTo(action, slot, targetIndex, (JsonObject)null);
   }

   /**
    * Refuses while closing, and flagged items raise a notice instead. It checks that the item
    * still matches current data, builds the argument map for the action, records the request under
    * a random id, refreshes the view so the prediction shows, clears the selection, and then sends
    * the request.
    */
   private void queueActionTo(String action, Slot slot, int targetIndex, JsonObject replacement) {
      if (this.closingStartNanos == 0L) {
         if (JsonUtil.getBoolean(slot.item, strings[85])) {
            this.modClient.notify(action.equals(strings[105]) && slot.index == 0 ? strings[111] : strings[112], true);
         } else {
            // Grid items are looked up by key and side items by slot. If the data has moved on
            // since the slot was drawn, the request is silently dropped.
            JsonObject existing = slot.index < 0 ? (JsonObject)this.ownedItems.get(JsonUtil.getString(slot.item, strings[3])) : this.slotItems[slot.index];
            if (existing != null && JsonUtil.getString(existing, strings[3]).equals(JsonUtil.getString(slot.item, strings[3]))) {
               // The requested favourite value is the opposite of the current flag, so the badge
               // toggles; onRequestResult applies it through setItemFlag.
               boolean favorite = !JsonUtil.getBoolean(existing, strings[99]);
               String itemKey = JsonUtil.getString(slot.item, strings[3]);
               Map<String, Object> args;
               if (action.equals(strings[102])) {
                  args = Map.of(strings[113], itemKey, strings[99], favorite);
               } else if (replacement != null) {
                  // A swap also sends the displaced item's key and whether the source was the grid
                  // or a side slot.
                  args = Map.of(strings[113], itemKey, strings[114], targetIndex, strings[115], JsonUtil.getString(replacement, strings[3]), strings[116], slot.index < 0 ? strings[117] : strings[118]);
               } else if (targetIndex < 0) {
                  args = Map.of(strings[113], itemKey);
               } else {
                  args = Map.of(strings[113], itemKey, strings[114], targetIndex);
               }

               String id = UUID.randomUUID().toString();
               // The request is recorded before reloadItems, so the very next rebuild already
               // shows the predicted result.
               this.pendingRequests.put(id, new PendingAction(action, slot, targetIndex, favorite, replacement));
               this.reloadItems();
               this.selectedName = strings[1];
               this.modClient.enqueueDialog(this, id, action, args);
            }
         }
      }
   }

   /**
    * Ids from openActionDialog only notify on error or play a sound on success. Slot requests are
    * removed from pendingRequests either way, so their prediction disappears. On success, a
    * favourite change is written back, a summon starts a highlight, and moves start flights toward
    * their new slots.
    */
   void onRequestResult(String requestId, JsonObject result, String error) {
      if (this.pendingIds.remove(requestId)) {
         if (error != null) {
            this.modClient.notify(error, true);
         } else {
            this.field_22787.method_1483().method_4873(class_1109.method_4757((class_3414)class_3417.field_21866.comp_349(), 1.1F, 1.0F));
         }

      } else {
         PendingAction pending = (PendingAction)this.pendingRequests.remove(requestId);
         if (pending != null) {
            if (error != null) {
               this.modClient.notify(error, true);
            } else {
               String key = JsonUtil.getString(pending.slot.item, strings[3]);
               if (pending.action.equals(strings[102])) {
                  this.modClient.setItemFlag(key, pending.favorite);
               }

               if (pending.action.equals(strings[103])) {
                  // Recording the time and clearing burstPlayed lets a second summon of the same
                  // item replay the whole highlight, sounds included.
                  this.highlightTimes.put(key, System.nanoTime());
                  this.burstPlayed.remove(key);
                  this.field_22787.method_1483().method_4873(class_1109.method_4757(class_3417.field_15119, 1.45F, 0.55F));
               }

               Iterator iterator;
               if (!pending.action.equals(strings[108])) {
                  if (!pending.action.equals(strings[109]) && !pending.action.equals(strings[110])) {
                     if (pending.action.equals(strings[101])) {
                        this.addFlyingItem(pending.slot.area, pending.slot.item, -1);
                     }
                  } else {
                     // For placements, the result's strings[7] array gives the slot each matching
                     // item actually landed in, read from strings[114], and a flight starts toward
                     // it.
                     iterator = JsonUtil.getArray(result, strings[7]).iterator();

                     while(iterator.hasNext()) {
                        JsonElement element = (JsonElement)iterator.next();
                        JsonObject placed = element.getAsJsonObject();
                        if (key.equals(JsonUtil.getString(placed, strings[3]))) {
                           this.addFlyingItem(pending.slot.area, placed, (int)JsonUtil.getLong(placed, strings[114]));
                        }
                     }
                  }
               } else {
                  // A swap starts two flights: the dragged item to the target and the displaced
                  // item from the target back to the source slot.
                  this.addFlyingItem(pending.slot.area, pending.slot.item, pending.targetIndex);
                  iterator = this.sideSlots.iterator();

                  while(iterator.hasNext()) {
                     Slot other = (Slot)iterator.next();
                     if (other.index == pending.targetIndex) {
                        this.addFlyingItem(other.area, pending.replacement, pending.slot.index);
                        break;
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * Replaces any earlier flight of the same key, so one item never has two icons in the air.
    */
   private void addFlyingItem(Rect area, JsonObject item, int slotIndex) {
      String key = JsonUtil.getString(item, strings[3]);
      this.flyingItems.removeIf((flying) -> {
         return isSameFlyingItem(key, flying);
      });
      this.flyingItems.add(new FlyingItem(area, item, slotIndex, System.nanoTime()));
   }

   /**
    * Rebuilds ownedItems and slotItems from the client and state, then applies pending requests.
    * It runs on every drawn frame and after each new request.
    */
   private void reloadItems() {
      this.ownedItems.clear();
      Arrays.fill(this.slotItems, null);

      for (JsonObject item : this.modClient.collectItems()) {
         String key = JsonUtil.getString(item, strings[3]);
         // Only keys accepted by modClient.isSelectable enter the grid.
         if (this.modClient.isSelectable(key)) {
            this.ownedItems.put(key, this.modClient.withFocusData(item));
         }
      }

      // Slot indices come from strings[114]. Entries from strings[7] are read second, so they win
      // over strings[119] entries for the same slot. Indices outside 0..39 are ignored.
      Iterator iterator = JsonUtil.getArray(this.modClient.getState(), strings[119]).iterator();

      JsonElement element;
      JsonObject slotItem;
      int slot;
      while(iterator.hasNext()) {
         element = (JsonElement)iterator.next();
         slotItem = element.getAsJsonObject();
         slot = (int)JsonUtil.getLong(slotItem, strings[114]);
         if (slot >= 0 && slot < this.slotItems.length) {
            this.slotItems[slot] = slotItem;
         }
      }

      iterator = JsonUtil.getArray(this.modClient.getState(), strings[7]).iterator();

      while(iterator.hasNext()) {
         element = (JsonElement)iterator.next();
         slotItem = element.getAsJsonObject();
         slot = (int)JsonUtil.getLong(slotItem, strings[114]);
         if (slot >= 0 && slot < this.slotItems.length) {
            this.slotItems[slot] = this.modClient.withFocusData(slotItem);
         }
      }

      // Show requests that are still waiting for an answer as if they had already succeeded.
      for (PendingAction pending : this.pendingRequests.values()) {
         Slot source = pending.slot;
         String id = JsonUtil.getString(source.item, strings[3]);
         // Favourite and summon requests change no slots and are not predicted.
         if (!pending.action.equals(strings[102]) && !pending.action.equals(strings[103])) {
            if (pending.action.startsWith(strings[120])) {
               this.removeItemNamed(id);
               continue;
            }

            // A plain placement whose target is held by a different unflagged item is left
            // unpredicted, which avoids showing two items in one slot.
            if (pending.targetIndex >= 0 && pending.replacement == null) {
               JsonObject occupant = this.slotItems[pending.targetIndex];
               if (occupant != null && !JsonUtil.getBoolean(occupant, strings[85]) && !id.equals(JsonUtil.getString(occupant, strings[3]))) {
                  continue;
               }
            }

            this.removeItemNamed(id);
            if (pending.replacement != null) {
               this.removeItemNamed(JsonUtil.getString(pending.replacement, strings[3]));
            }

            // The moved item takes the target, and a swap's replacement takes the source slot, or
            // returns to the grid when the source was the grid.
            if (pending.targetIndex >= 0) {
               this.slotItems[pending.targetIndex] = source.item;
            }

            if (pending.replacement != null) {
               if (source.index >= 0) {
                  this.slotItems[source.index] = pending.replacement;
               } else {
                  this.ownedItems.put(JsonUtil.getString(pending.replacement, strings[3]), pending.replacement);
               }
            }

            if (pending.action.equals(strings[101])) {
               this.ownedItems.put(id, source.item);
            }
         }
      }

      // Re-inserting through a TreeMap orders ownedItems by key; the LinkedHashMap then keeps that
      // order for drawing and counting.
      TreeMap<String, JsonObject> sorted = new TreeMap(this.ownedItems);
      this.ownedItems.clear();
      this.ownedItems.putAll(sorted);
   }

   /**
    * Removes the key from the grid and from every slot that holds it, so a moved item is not shown
    * twice.
    */
   private void removeItemNamed(String id) {
      this.ownedItems.remove(id);

      for(int i = 0; i < this.slotItems.length; ++i) {
         if (this.slotItems[i] != null && id.equals(JsonUtil.getString(this.slotItems[i], strings[3]))) {
            this.slotItems[i] = null;
         }
      }

   }

   /**
    * A press becomes a drag after moving more than 6 design units.
    */
   private boolean isDragging() {
      return Math.hypot(this.mouseX - this.dragStartX, this.mouseY - this.dragStartY) > 6.0;
   }

   /**
    * True while an unfinished flight toward a drawn slot exists for this key; the cell and side
    * slot drawing code use it to hide the static icon.
    */
   private boolean isFlying(String key) {
      return this.flyingItems.stream().anyMatch((flying) -> this.matchesFlying(key, flying));
   }

   /**
    * Cells are 108x78, placed 115 units apart across four columns.
    */
   private static Rect gridCell(int index, int y) {
      return new Rect(gridArea.x + index % columns * 115, y, 108, 78);
   }

   /**
    * For a side slot, the target is the recorded slot with that index that now shows the same key.
    * For the grid, it is the drawn cell with that key whose icon point 27 units down lies in the
    * window. It returns null otherwise, which skips the flight.
    */
   private Rect findFlyingTarget(FlyingItem flying) {
      String key = JsonUtil.getString(flying.item, strings[3]);
      Iterator iterator;
      Slot slot;
      if (flying.slotIndex >= 0) {
         iterator = this.sideSlots.iterator();

         while(iterator.hasNext()) {
            slot = (Slot)iterator.next();
            if (slot.index == flying.slotIndex && slot.item != null && key.equals(JsonUtil.getString(slot.item, strings[3]))) {
               return slot.area;
            }
         }

         return null;
      } else {
         iterator = this.gridSlots.iterator();

         do {
            if (!iterator.hasNext()) {
               return null;
            }

            slot = (Slot)iterator.next();
         } while(!key.equals(JsonUtil.getString(slot.item, strings[3])) || !gridArea.contains(slot.area.getCenterX(), slot.area.y + 27));

         return slot.area;
      }
   }

   /**
    * With 5 rows the content is 420 units, so the maximum is 420 - 309 = 111. Three rows (252)
    * give 0 and hide the scrollbar.
    */
   private int getMaxScroll() {
      return Math.max(0, this.totalRows * rowHeight - gridArea.height);
   }

   /**
    * Screen to design units: with offsetX 168 and uiScale 0.557, screen x 200 maps to (200 - 168)
    * / 0.557, about 57.
    */
   private void updateMouse(double x, double y) {
      this.mouseX = (x - (double)this.offsetX) / (double)this.uiScale;
      this.mouseY = (y - (double)this.offsetY) / (double)this.uiScale;
   }

   /**
    * Tabs are 105 wide on a 111-unit pitch, which drawCategoryTabs also uses to slide its
    * highlight.
    */
   private static Rect categoryTab(int index) {
      return new Rect(35 + index * 111, 66, 105, 24);
   }

   private Rect getHelpButtonArea() {
      return new Rect(1053, 26, 30, 27);
   }

   /**
    * An 18-unit square in the bottom-right corner of grid cells and the top-right corner of side
    * slots.
    */
   private Rect getSlotButtonArea(Slot slot) {
      Rect area = slot.area;
      return new Rect(area.x + area.width - 21, slot.index < 0 ? area.y + area.height - 21 : area.y + 2, 18, 18);
   }

   /**
    * Grid cells are checked first, and only while the pointer is in the grid window; side slots
    * follow in draw order. Returns null when nothing is hit.
    */
   private Slot findHoveredSlot() {
      Iterator iterator;
      Slot slot;
      if (gridArea.contains(this.mouseX, this.mouseY)) {
         iterator = this.gridSlots.iterator();

         while(iterator.hasNext()) {
            slot = (Slot)iterator.next();
            if (slot.area.contains(this.mouseX, this.mouseY)) {
               return slot;
            }
         }
      }

      iterator = this.sideSlots.iterator();

      do {
         if (!iterator.hasNext()) {
            return null;
         }

         slot = (Slot)iterator.next();
      } while(!slot.area.contains(this.mouseX, this.mouseY));

      return slot;
   }

   /**
    * Returns null when selectedName is empty or no longer names an owned item.
    */
   private JsonObject getSelectedItem() {
      if (this.selectedName.isEmpty()) {
         return null;
      } else {
         return this.ownedItems.get(this.selectedName);
      }
   }

   /**
    * Looks for the drawn grid cell of the selected key. If it is scrolled out or filtered away, a
    * 108x78 rectangle at the grid's top-left is used as the flight origin.
    */
   private Slot slotForItem(JsonObject item) {
      Iterator iterator = this.gridSlots.iterator();

      Slot slot;
      do {
         if (!iterator.hasNext()) {
            return new Slot(new Rect(gridArea.x, gridArea.y, 108, 78), item, -1);
         }

         slot = (Slot)iterator.next();
      } while(!this.selectedName.equals(JsonUtil.getString(slot.item, strings[3])));

      return slot;
   }

   /**
    * Maps the strings[121] kind to category 1 or 2, and everything else to 3, matching tab indices
    * 1 to 3.
    */
   private static int getCategory(JsonObject item) {
      String kind = JsonUtil.getString(item, strings[121]);
      int kindIndex = -1;
      switch(kind.hashCode()) {
      case -1738492388:
         if (kind.equals(strings[122])) {
            kindIndex = 0;
         }
         break;
      case -446171694:
         if (kind.equals(strings[123])) {
            kindIndex = 1;
         }
         break;
      default:
         break;
      }

      int category;
      switch(kindIndex) {
      case 0:
         category = 1;
         break;
      case 1:
         category = 2;
         break;
      default:
         category = 3;
      }

      return category;
   }

   private static boolean matchesCategoryIndex(int index, JsonObject item) {
      return getCategory(item) == index;
   }

   /**
    * Items carrying the strings[128] field, whatever its value, are left out of the grid.
    */
   private static boolean isVisible(JsonObject item) {
      return !item.has(strings[128]);
   }

   /**
    * Tab 0 matches everything; the other tabs need an equal category.
    */
   private boolean matchesCategory(JsonObject item) {
      return this.categoryIndex == 0 || getCategory(item) == this.categoryIndex;
   }

   /**
    * The needle must already be lower-cased; drawGrid prepares it once per frame.
    */
   private static boolean matchesSearch(String needle, JsonObject item) {
      return JsonUtil.getString(item, strings[61]).toLowerCase(Locale.ROOT).contains(needle);
   }

   /**
    * Maps each of six kinds from strings[121] to its allowed slots: the first to 0..2, the second
    * to 9..12, and the other four to 39, 38, 37 and 36 one each. Unknown kinds fit nowhere.
    */
   private static boolean isCompatible(JsonObject item, int index) {
      String kind = JsonUtil.getString(item, strings[121]);
      int kindIndex = -1;
      switch(kind.hashCode()) {
      case -1776664470:
         if (kind.equals(strings[126])) {
            kindIndex = 4;
         }
         break;
      case -1738492388:
         if (kind.equals(strings[122])) {
            kindIndex = 0;
         }
         break;
      case -446171694:
         if (kind.equals(strings[123])) {
            kindIndex = 1;
         }
         break;
      case 63384481:
         if (kind.equals(strings[127])) {
            kindIndex = 5;
         }
         break;
      case 1555044533:
         if (kind.equals(strings[125])) {
            kindIndex = 3;
         }
         break;
      case 2127362157:
         if (kind.equals(strings[124])) {
            kindIndex = 2;
         }
         break;
      default:
         break;
      }

      boolean compatible;
      switch(kindIndex) {
      case 0:
         compatible = index >= 0 && index < 3;
         break;
      case 1:
         compatible = index >= 9 && index <= 12;
         break;
      case 2:
         compatible = index == 39;
         break;
      case 3:
         compatible = index == 38;
         break;
      case 4:
         compatible = index == 37;
         break;
      case 5:
         compatible = index == 36;
         break;
      default:
         compatible = false;
      }

      return compatible;
   }

   /**
    * Passes the tutorial's completion flag on under the same strings[5] name that created it.
    */
   private void persistTutorialState(Boolean completed) {
      this.modClient.advanceStage(strings[5], completed);
   }

   /**
    * Unlike hasUnclaimedBonus, this scans only the strings[7] array.
    */
   private boolean hasBonusEntry() {
      Iterator iterator = JsonUtil.getArray(this.modClient.getState(), strings[7]).iterator();

      while(iterator.hasNext()) {
         JsonElement element = (JsonElement)iterator.next();
         if (JsonUtil.getString(element.getAsJsonObject(), strings[8]).startsWith(strings[90])) {
            return true;
         }
      }

      return false;
   }

   private String getTutorialTitle() {
      return "" + this.getPrimaryKind() + "";
   }

   private String getTutorialHeader() {
      return "" + this.getOwnedKindsText() + "";
   }

   /**
    * Linear progress clamped to 0..1. With a 380 ms duration, 190 ms elapsed gives 0.5. The float
    * division keeps large nanosecond gaps from overflowing.
    */
   private static float elapsedFraction(long now, long start, int durationMillis) {
      return Math.clamp((float)(now - start) / ((float)durationMillis * 1000000.0F), 0.0F, 1.0F);
   }

   /**
    * 660 ms is the flight plus the ring phase, so an entry stays until its ring has faded.
    */
   private static boolean isFlightFinished(long nowNanos, FlyingItem flying) {
      return elapsedFraction(nowNanos, flying.startNanos, 660) >= 1.0F;
   }

   /**
    * Only the flight phase counts, and only if the target is drawn, so the static icon comes back
    * as soon as the ring phase starts.
    */
   private boolean matchesFlying(String key, FlyingItem flying) {
      return elapsedFraction(this.frameNanos, flying.startNanos, flyInMillis) < 1.0F && key.equals(JsonUtil.getString(flying.item, strings[3])) && this.findFlyingTarget(flying) != null;
   }

   private static boolean isFaded(Float amount) {
      return amount < 0.012F;
   }

   /**
    * Multiplies by 1 - hoverBlend: at 60 fps about 74% is kept each frame.
    */
   private Float fadeHover(String key, Float amount) {
      return amount * (1.0F - this.hoverBlend);
   }

   private static boolean isSameFlyingItem(String key, FlyingItem flying) {
      return key.equals(JsonUtil.getString(flying.item, strings[3]));
   }

   /**
    * Any compatible slot other than the source qualifies, occupied or not; assignSlot tries it
    * only after the empty ones.
    */
   private static boolean isSwapCandidate(Slot dragged, Slot candidate) {
      return candidate.index != dragged.index && isCompatible(dragged.item, candidate.index);
   }

   /**
    * A slot counts as empty when it holds nothing or an item with the strings[85] flag.
    */
   private boolean isEmptyCompatible(Slot dragged, Slot candidate) {
      return (this.slotItems[candidate.index] == null || JsonUtil.getBoolean(this.slotItems[candidate.index], strings[85])) && isCompatible(dragged.item, candidate.index);
   }

   /**
    * Also clears burstPlayed for the finished key, so a later summon plays its sounds again.
    */
   private boolean expireHighlight(long nowNanos, Map.Entry<String, Long> entry) {
      boolean done = elapsedFraction(nowNanos, entry.getValue(), highlightMillis) >= 1.0F;
      if (done) {
         this.burstPlayed.remove(entry.getKey());
      }

      return done;
   }

   private static boolean isSummonAction(PendingAction pending) {
      return pending.action.equals(strings[103]);
   }

   /**
    * Integer rectangle in design units. contains is half-open, so neighbouring rectangles never
    * both claim a point on their shared edge.
    */
   private static record Rect(int x, int y, int width, int height) {
      Rect(int x, int y, int width, int height) {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }

      boolean contains(double mouseX, double mouseY) {
         return mouseX >= (double)this.x && mouseY >= (double)this.y && mouseX < (double)(this.x + this.width) && mouseY < (double)(this.y + this.height);
      }

      int getCenterX() {
         return this.x + this.width / 2;
      }

      int getCenterY() {
         return this.y + this.height / 2;
      }

      public int x() {
         return this.x;
      }

      public int y() {
         return this.y;
      }

      public int width() {
         return this.width;
      }

      public int height() {
         return this.height;
      }
   }

   /**
    * A drawn slot. index is -1 for grid cells and the slot number for side slots, and item is null
    * for an empty side slot.
    */
   private static record Slot(Rect area, JsonObject item, int index) {
      Slot(Rect area, JsonObject item, int index) {
         this.area = area;
         this.item = item;
         this.index = index;
      }

      public Rect getArea() {
         return this.area;
      }

      public JsonObject getItem() {
         return this.item;
      }

      public int getIndex() {
         return this.index;
      }
   }

   /**
    * A sent slot request. It keeps the source slot as drawn, the target index (-1 for none), the
    * requested favourite value and any displaced item, so reloadItems can predict the outcome and
    * onRequestResult can animate it.
    */
   private static record PendingAction(String action, Slot slot, int targetIndex, boolean favorite, JsonObject replacement) {
      PendingAction(String action, Slot slot, int targetIndex, boolean favorite, JsonObject replacement) {
         this.action = action;
         this.slot = slot;
         this.targetIndex = targetIndex;
         this.favorite = favorite;
         this.replacement = replacement;
      }

      public String getAction() {
         return this.action;
      }

      public Slot getSlot() {
         return this.slot;
      }

      public int getTargetIndex() {
         return this.targetIndex;
      }

      public boolean isFavorite() {
         return this.favorite;
      }

      public JsonObject getReplacement() {
         return this.replacement;
      }
   }

   /**
    * A flight: source rectangle, the item drawn in the air, the destination slot index (-1 for the
    * grid) and the System.nanoTime start.
    */
   private static record FlyingItem(Rect area, JsonObject item, int slotIndex, long startNanos) {
      FlyingItem(Rect area, JsonObject item, int slotIndex, long startNanos) {
         this.area = area;
         this.item = item;
         this.slotIndex = slotIndex;
         this.startNanos = startNanos;
      }

      public Rect getArea() {
         return this.area;
      }

      public JsonObject getItem() {
         return this.item;
      }

      public int getSlotIndex() {
         return this.slotIndex;
      }

      public long getStartNanos() {
         return this.startNanos;
      }
   }

   /**
    * Float point used for the eased grid cell positions.
    */
   private static record PointF(float x, float y) {
      PointF(float x, float y) {
         this.x = x;
         this.y = y;
      }

      public float getX() {
         return this.x;
      }

      public float getY() {
         return this.y;
      }
   }

   /**
    * A line of wrapped text with its second value and bold flag, as produced by wrapText.
    */
   private static record Line(String text, int size, boolean bold) {
      Line(String text, int size, boolean bold) {
         this.text = text;
         this.size = size;
         this.bold = bold;
      }

      public String getText() {
         return this.text;
      }

      public int getSize() {
         return this.size;
      }

      public boolean isBold() {
         return this.bold;
      }
   }
}

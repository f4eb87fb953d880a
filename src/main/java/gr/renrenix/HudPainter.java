/*
 * Wraps one class_332 graphics object with an alpha factor that every draw folds into its colour,
 * so a whole screen fades through one setAlpha call. Most calls hand off to GuiDrawCache, which
 * also measures text for trimText and the aligned text calls. Texture ids, item stacks and loaded
 * sprite textures live in static maps shared by every instance and never cleared, so each key is
 * built once, failures included. Dynamic sprites load at four times their size, and the fallback
 * in drawTexture blits a 64 by 64 region, so a 16 by 16 sprite fills it exactly.
 */
package gr.renrenix;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

final class HudPainter {
	   HudPainter(class_332 graphics) {
	      this.graphics = graphics;
	   }

	   void setAlpha(float alpha) {
	      this.alpha = alpha;
	   }

	   float getAlpha() {
	      return this.alpha;
	   }

	   // Scales the alpha channel of an ARGB colour by the current alpha
	   private int applyAlpha(int color) {
	      // The top byte is read unsigned before scaling: 0x80FFFFFF at alpha 0.5 becomes
	      // 0x40FFFFFF, and -1 becomes 0x7FFFFFFF.
	      return (int)((float)(color >>> 24) * this.alpha) << 24 | color & 16777215;
	   }

	   void fillRect(int x, int y, int width, int height, int color) {
	      this.graphics.method_25294(x, y, x + width, y + height, this.applyAlpha(color));
	   }

	   void drawPanel(int x, int y, int width, int height) {
	      this.drawShinyPanel(x, y, width, height, 0, 0);
	   }

	   void drawShinyPanel(int x, int y, int width, int height, int radius, int style) {
	      // The outline and fill colours are fixed; only the painter's alpha varies.
	      GuiDrawCache.drawChamferedRectWithCuts(this.graphics, x, y, width, height, radius, style, 1551523952, -1994383833, this.alpha);
	      // Two highlight strips run along the top edge: the first from the corner inset to a
	      // third of the width, the second over the middle third. With width 460 and radius 18 the
	      // inset is 24, so the strips cover x+24 to x+153 and x+153 to x+306.
	      this.fillBox(x + Math.max(16, radius + 6), y, Math.max(0, width / 3 - Math.max(16, radius + 6)), 1, 0, 1509911446);
	      this.fillBox(x + width / 3, y, Math.max(0, width / 3), 1, 0, 536832918);
	      if (AnimationUtils.disabled) {
	         return;
	      }

	      // Periodic shine sweeping along the top edge
	      double phase = (double)AnimationUtils.now() / 7000.0D + (double)x * 0.0011D + (double)y * 7.0E-4D;
	      // Dividing the fraction by 0.55 makes progress reach 1 after 55% of the cycle, so the
	      // shine runs about 3.85 s and stays hidden for the rest.
	      float progress = (float)((phase - Math.floor(phase)) / 0.55D);
	      if (progress < 1.0F) {
	         // The shine travels from x+16 to about two thirds of the width, and its opacity rises
	         // and falls with sin(progress times pi).
	         float shineX = (float)(x + 16) + ((float)width * 0.66F - 16.0F) * progress;
	         this.drawGlowAlpha(shineX, (float)(y + 1), 9, -1711301188, (float)Math.sin((double)progress * Math.PI));
	      }
	   }

	   void drawSprite(float x, float y, int width, int height, int borderColor, int fillColor) {
	      GuiDrawCache.drawChamferedRect(this.graphics, x, y, width, height, borderColor, fillColor, this.alpha);
	   }

	   void drawTiled(float x, float y, int width, int height, int radius, int borderColor, int fillColor) {
	      GuiDrawCache.drawBorderedRect(this.graphics, x, y, width, height, radius, borderColor, fillColor, this.alpha);
	   }

	   void drawImage(float x, float y, int width, int height, int radius) {
	      this.drawImageAlpha(x, y, width, height, radius, 1.0F);
	   }

	   void drawImageAlpha(float x, float y, int width, int height, int radius, float opacity) {
	      // The colour is white at the given opacity, then scaled by the painter's alpha.
	      GuiDrawCache.drawGlassPanel(this.graphics, x, y, width, height, radius, this.applyAlpha(AnimationUtils.withAlpha(-1, opacity)));
	   }

	   void drawBlurBackground(BackgroundBlur blur, int width, int height) {
	      GuiDrawCache.drawBackgroundBlurred(this.graphics, Branding.DASHBOARD, 0, 0, width, height, (int)(255.0F * this.alpha), blur);
	   }

	   void fillBox(float x, float y, int width, int height, int radius, int color) {
	      GuiDrawCache.drawRoundedRect(this.graphics, x, y, width, height, radius, this.applyAlpha(color));
	   }

	   void drawClock(int x, int y) {
	      GuiDrawCache.drawClock(this.graphics, x, y, this.applyAlpha(-32341));
	   }

	   void drawGlow(float x, float y, int radius, int color) {
	      this.drawGlowAlpha(x, y, radius, color, 1.0F);
	   }

	   void drawGlowAlpha(float x, float y, int radius, int color, float opacity) {
	      GuiDrawCache.drawGlow(this.graphics, x, y, radius, color, this.alpha * opacity);
	   }

	   void drawGradientBox(float x, float y, int width, int height, int radius, int topColor, int bottomColor) {
	      GuiDrawCache.drawRoundedRectFaded(this.graphics, x, y, width, height, radius, topColor, bottomColor, this.alpha);
	   }

	   void drawArc(float x, float y, int width, int height, int radius, int startAngle, int sweep, int color) {
	      GuiDrawCache.drawArc(this.graphics, x, y, width, height, radius, startAngle, sweep, this.applyAlpha(color));
	   }

	   void drawSlot(float x, float y, int width, int height, boolean selected, boolean hovered) {
	      if (selected) {
	         // The glow radius reaches 8 px past the slot's larger half side.
	         this.drawGlow(x + (float)width / 2.0F, y + (float)height / 2.0F, Math.max(width, height) / 2 + 8, 822034303);
	      }

	      // The outer fill acts as a border because the gradient is drawn 1 px inside it with a
	      // radius one smaller.
	      this.fillBox(x, y, width, height, 10, selected ? -1027457 : (hovered ? -8757136 : -12700352));
	      this.drawGradientBox(x + 1.0F, y + 1.0F, width - 2, height - 2, 9, selected ? -4707748 : (hovered ? -12964037 : -14080722), selected ? -9169350 : (hovered ? -13949906 : -14738396));
	      if (selected) {
	         // Selected slots also get a 1 px highlight inset 10 px from each end.
	         this.fillBox(x + 10.0F, y + 1.0F, width - 20, 1, 0, 1728037588);
	      }
	   }

	   float textWidth(String text, int size, boolean bold) {
	      return GuiDrawCache.textWidth(text, size, bold);
	   }

	   String trimText(String text, int size, boolean bold, int maxWidth) {
	      if (this.textWidth(text, size, bold) <= maxWidth) {
	         return text;
	      }

	      int length = text.length();
	      // Drops one code point at a time, so a surrogate pair is never split. Each step measures
	      // the whole remaining prefix again.
	      while(length > 0 && this.textWidth(text.substring(0, length) + "", size, bold) > maxWidth) {
	         length = text.offsetByCodePoints(length, -1);
	      }

	      // When nothing fits and maxWidth is narrower than strings[0], strings[1] is returned
	      // instead of the empty prefix.
	      return length == 0 && maxWidth < this.textWidth(strings[0], size, bold) ? strings[1] : text.substring(0, length) + "";
	   }

	   void drawText(String text, float x, float y, int size, int color, boolean bold) {
	      GuiDrawCache.drawText(this.graphics, text, x, y, size, this.applyAlpha(color), bold);
	   }

	   void drawTextCentered(String text, float x, float y, int size, int color, boolean bold) {
	      // Centred by moving left half the measured width; drawTextRight moves left the full
	      // width, so its x is the right edge.
	      this.drawText(text, x - this.textWidth(text, size, bold) / 2.0F, y, size, color, bold);
	   }

	   void drawTextRight(String text, float x, float y, int size, int color, boolean bold) {
	      this.drawText(text, x - this.textWidth(text, size, bold), y, size, color, bold);
	   }

	   private class_2960 getCachedTexture(String name) {
	      // computeIfAbsent builds each id only once per name.
	      return (class_2960)textureCache.computeIfAbsent(name, HudPainter::dashboardTextureId);
	   }

	   void drawNamedTexture(String name, float x, float y, float width, float height, int color) {
	      this.drawTexture(this.getCachedTexture(name), x, y, width, height, color);
	   }

	   void drawTexture(class_2960 id, float x, float y, float width, float height, int color) {
	      // A true result from drawResourceTexture means it drew; otherwise the fallback below
	      // blits directly.
	      if (GuiDrawCache.drawResourceTexture(this.graphics, id, x, y, width, height, this.applyAlpha(color))) {
	         return;
	      }

	      class_1044 texture = class_310.method_1551().method_1531().method_4619(id);
	      // Starts from the current pose and scales the fixed 64 by 64 region to the requested
	      // size; a width of 32 gives a factor of 0.5.
	      Matrix3x2f matrix = (new Matrix3x2f(this.graphics.method_51448())).translate(x, y).scale(width / 64.0F, height / 64.0F);
	      GuiDrawCache.blitTexture(this.graphics, texture, matrix, 0, 0, 64, 64, this.applyAlpha(color));
	   }

	   void drawDynamicTexture(String name, float x, float y, float size, int color) {
	      // An empty Optional is cached as well, so a sprite that failed to load is not tried
	      // again.
	      dynamicTextureCache.computeIfAbsent(name, HudPainter::loadDynamicTexture).ifPresent((texture) -> {
	         this.drawLoadedTexture(x, y, size, color, texture);
	      });
	   }

	   void drawSquareTexture(String name, float x, float y, float size, int color) {
	      this.drawNamedTexture(name, x, y, size, size, color);
	   }

	   void drawLogo(float x, float y, float size) {
	      class_310 client = class_310.method_1551();
	      class_2960 logoId = class_2960.method_60655(strings[2], strings[3]);
	      // Falls back to the cached dashboard texture strings[4] when the resource manager has no
	      // logo resource.
	      this.drawTexture(client.method_1478().method_14486(logoId).isPresent() ? logoId : this.getCachedTexture(strings[4]), x, y, size, size, -1);
	   }

	   void drawLabeledIcon(String icon, String label, int x, int y) {
	      // The icon sits 2 px higher than the given y, and the label starts 9 px after the 20 px
	      // icon.
	      this.drawSquareTexture(icon, (float)x, (float)(y - 2), 20.0F, COLOR_ALERT);
	      this.drawText(label, (float)(x + 29), (float)(y - 1), 19, COLOR_WARN, true);
	   }

	   void drawItem(String itemId, float x, float y, float size, int color) {
	      this.drawItemStack(new HudPainter.ItemKey(itemId, strings[1]), x, y, size, color);
	   }

	   void drawItemFromJson(JsonObject json, float x, float y, float size, int color) {
	      // Missing JSON fields become empty strings through JsonUtil.getString, and an empty
	      // texture id leaves the stack unchanged.
	      this.drawItemStack(new HudPainter.ItemKey(JsonUtil.getString(json, strings[5]), JsonUtil.getString(json, strings[6])), x, y, size, color);
	   }

	   private void drawItemStack(HudPainter.ItemKey key, float x, float y, float size, int color) {
	      // Below alpha 0.2 items are not drawn at all; above it they grow in as alpha rises.
	      if (this.alpha < 0.2F) {
	         return;
	      }

	      // Stacks are cached per item and texture pair, empty ones included.
	      class_1799 stack = (class_1799)itemCache.computeIfAbsent(key, HudPainter::buildItemStack);
	      // An empty stack shows the strings[7] texture in its place.
	      if (stack.method_7960()) {
	         this.drawSquareTexture(strings[7], x, y, size, color);
	         return;
	      }

	      float scale;
	      if (this.alpha >= 1.0F) {
	         scale = 1.0F;
	      } else {
	         // The easing input runs from 0 at alpha 0.2 to 1 at alpha 1.0, so alpha 0.6 passes
	         // 0.5.
	         scale = 0.55F + 0.45F * AnimationUtils.easeOutCubic(Math.min(1.0F, (this.alpha - 0.2F) / 0.8F));
	      }

	      Matrix3x2fStack matrices = this.graphics.method_51448();
	      matrices.pushMatrix();
	      // Drawing at -8, -8 after scaling by size over 16 centres a 16 by 16 item on the target;
	      // a size of 12 gives a factor of 0.75.
	      matrices.translate(x + size / 2.0F, y + size / 2.0F);
	      matrices.scale(size / 16.0F * scale);
	      this.graphics.method_51427(stack, -8, -8);
	      matrices.popMatrix();
	      
	   }

	   void drawRank(String rank, float x, float y, String fallbackText) {
	      int rankWidth = 96;
	      // The hash switch narrows the rank to one candidate before equals confirms it; any other
	      // rank keeps width 96.
	      switch(rank.hashCode()) {
	      case -1914143161:
	         if (rank.equals(strings[11])) {
	            rankWidth = 135;
	         }
	         break;
	      case -595742321:
	         if (rank.equals(strings[9])) {
	            rankWidth = 109;
	         }
	         break;
	      case 3506511:
	         if (rank.equals(strings[8])) {
	            rankWidth = 83;
	         }
	         break;
	      case 1945133711:
	         if (rank.equals(strings[10])) {
	            rankWidth = 122;
	         }
	      }

	      class_2960 fontRankId = class_2960.method_60655(strings[2], "textures/font/ic/rank_" + rank + ".png");
	      // The font texture path is tried first, then the cached dashboard id. If neither
	      // resource exists, the fallback text is drawn instead.
	      class_2960 rankId = class_310.method_1551().method_1478().method_14486(fontRankId).isPresent() ? fontRankId : this.getCachedTexture("rank_" + rank);
	      if (class_310.method_1551().method_1478().method_14486(rankId).isPresent()) {
	         // The rank is drawn at twice the table width and 36 px high, so the default 96
	         // becomes 192.
	         this.drawTexture(rankId, x, y, (float)(rankWidth * 2), 36.0F, -1);
	      } else {
	         this.drawText(fallbackText, x, y + 4.0F, 30, COLOR_ALERT, true);
	      }
	   }

	   private static class_1799 buildItemStack(HudPainter.ItemKey key) {
	      class_2960 itemId = class_2960.method_12829(key.itemId());
	      // An id that does not parse yields the empty stack, which is then cached.
	      if (itemId == null) {
	         return class_1799.field_8037;
	      }

	      class_1799 stack = new class_1799((class_1935)class_7923.field_41178.method_63535(itemId));
	      if (!stack.method_7960() && !key.textureId().isEmpty()) {
	         class_2960 modelId = class_2960.method_12829(key.textureId());
	         if (modelId != null) {
	            stack.method_57379(class_9334.field_54199, modelId);
	         }
	      }

	      return stack;
	   }

	   private void drawLoadedTexture(float x, float y, float size, int color, class_2960 texture) {
	      this.drawTexture(texture, x, y, size, size, color);
	   }

	   // Loads a GUI sprite, scales it up 4x and keeps only its alpha over white
	   private static Optional<class_2960> loadDynamicTexture(String name) {
	      class_310 client = class_310.method_1551();
	      class_2960 spriteId = class_2960.method_60656("textures/gui/sprites/" + name + ".png");

	      try {
	         try (InputStream stream = client.method_1478().open(spriteId);
	              class_1011 source = class_1011.method_4309(stream)) {
	            int width = source.method_4307();
	            int height = source.method_4323();
	            // This is a nearest-neighbour upscale: each source pixel becomes a 4 by 4 block. A
	            // 16 by 16 sprite becomes 64 by 64, matching the 64 by 64 fallback region in
	            // drawTexture.
	            class_1011 scaled = new class_1011(width * 4, height * 4, true);

	            for(int py = 0; py < height * 4; ++py) {
	               for(int px = 0; px < width * 4; ++px) {
	                  int pixel = source.method_61940(px / 4, py / 4);
	                  // Keeps the source pixel's top byte and sets the other 24 bits, leaving a
	                  // white shape with the sprite's alpha.
	                  scaled.method_61941(px, py, pixel >>> 24 << 24 | 16777215);
	               }
	            }

	            class_2960 textureId = class_2960.method_60655(strings[12], "dynamic/" + name.replace('/', '_'));
	            // The source image closes with the try block, while the scaled image is handed to
	            // the class_1043 and not closed here. Its label is built only when asked for.
	            client.method_1531().method_4616(textureId, new class_1043(() -> describeTexture(name), scaled));
	            return Optional.of(textureId);
	         }
	      } catch (RuntimeException | IOException e) {
	         return Optional.empty();
	      }
	   }

	   private static class_2960 dashboardTextureId(String name) {
	      return class_2960.method_60655(strings[12], "textures/dashboard/" + name + ".png");
	   }

	   private static String describeTexture(String name) {
	      return "UPGRADER " + name;
	   }

	   private static final Map<String, class_2960> textureCache = new HashMap();
	   private static final Map<HudPainter.ItemKey, class_1799> itemCache = new HashMap();
	   static final int COLOR_WARN = -3338;
	   static final int COLOR_PANEL = -4081468;
	   static final int COLOR_ALERT = -40039;
	   static final int COLOR_DARK = -7546113;
	   static final int COLOR_SELECT = -1191270;
	   static final int COLOR_BORDER = -6496879;
	   static final int COLOR_SHADOW = -754296;
	   static final int COLOR_BG = -1994383833;
	   static final int COLOR_TEXT = -568978147;
	   static final int COLOR_HOVER = -667931593;
	   static final int COLOR_DISABLED = -195616456;
	   static final int COLOR_NONE = -1;
	   private static final Map<String, Optional<class_2960>> dynamicTextureCache = new HashMap();
	   final class_332 graphics;
	   /**
	    * Multiplies every draw; the screen sets it each frame, and 1 leaves colours as given.
	    */
	   private float alpha = 1.0F;
	   /**
	    * Read by index: 2 and 12 are the namespaces of built ids, 5 and 6 are the JSON keys for an
	    * item and its texture, and 8 to 11 are rank names.
	    */
	   private static final String[] strings = new String[]{
	      StringDecoderFourteen.decode("", -1709784893),
	      StringDecoderFourteen.decode("", 60787892),
	      StringDecoderFourteen.decode("", 553683833),
	      StringDecoderFourteen.decode("", 1459353146),
	      StringDecoderFourteen.decode("", 954515078),
	      StringDecoderFourteen.decode("", 930683181),
	      StringDecoderFourteen.decode("", 1941118749),
	      StringDecoderFourteen.decode("", 697534520),
	      StringDecoderFourteen.decode("", -501412206),
	      StringDecoderFourteen.decode("", 2104206059),
	      StringDecoderFourteen.decode("", 2066407286),
	      StringDecoderFourteen.decode("", -1878427446),
	      StringDecoderFourteen.decode("", 975027937)
	   };

	   /**
	    * Serves as the key for itemCache; record equality means the same item and texture pair
	    * share one stack.
	    */
	   private record ItemKey(String itemId, String textureId) {
	      public String itemId() {
	         return itemId;
	      }

	      public String textureId() {
	         return textureId;
	      }
	   }
	}

/*
 * Draws GUI shapes, text, icons, backgrounds and images by painting each one once with Java2D into
 * an offscreen image, turning that image into a class_1043 texture, and then drawing the texture
 * as a tinted quad through blitTexture on every later call. Most draw methods build a record key
 * from size, colours and a pixel density taken from the current GUI scale. They look up or create
 * a CachedSprite in their own access-ordered map, then map it onto the target rectangle with a
 * matrix copied from the context's transform. Most sprites are painted at once on the calling
 * thread. Dashboard backgrounds, screen frames and drawCached paintings are painted on a single
 * background worker, and inside runSafely they are skipped until they are ready. trimCaches evicts
 * least recently used entries and closes their textures; it leaves ICONS, SCREEN_FRAMES, PAINTINGS
 * and clockFace alone.
 */
package gr.renrenix;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12137;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;

import org.joml.Matrix3x2f;

final class GuiDrawCache {

    private GuiDrawCache() {
    }

    /**
     * Decoded once at class load. Index 0 is the font resource path, 1 the font error message, 2
     * the texture label and 3 the worker thread name.
     */
    private static final String[] STRINGS = {StringDecoder.decode("", -284366911),
            StringDecoder.decode("", 1543376163), StringDecoder.decode("", -1615118738),
            StringDecoder.decode("", -1049874291)};

    /**
     * No transform, with antialiasing and fractional metrics on, so cached layouts measure text
     * the same way renderToImage later draws it.
     */
    private static final FontRenderContext FONT_CONTEXT = new FontRenderContext(null, true, true);

    /**
     * Loaded during class initialisation, so a missing or broken font resource makes the whole
     * class fail to initialise with the IllegalStateException from loadFont.
     */
    private static final Font FONT = loadFont();
    private static final Font FONT_BOLD = FONT.deriveFont(Font.BOLD);

    /**
     * Access-ordered (third constructor argument true), so iteration and pollFirstEntry start at
     * the least recently used entry. Values are layouts, not textures, so eviction needs no close.
     */
    private static final LinkedHashMap<GuiDrawCache.TextKey, TextLayout> TEXT_LAYOUTS = new LinkedHashMap<>(128, 0.75F, true);
    /**
     * The key pairs the text with a density from drawText, so the same string gets a separate
     * sprite at each GUI scale.
     */
    private static final Map<GuiDrawCache.ScaledTextKey, GuiDrawCache.CachedSprite> TEXT = new LinkedHashMap<>(128, 0.75F, true);
    /**
     * Shared by drawBorderedRect and drawGlassPanel. Glass panels store their own constant pair of
     * colour fields in the key.
     */
    private static final Map<GuiDrawCache.RectKey, GuiDrawCache.CachedSprite> BORDERED_RECTS = new LinkedHashMap<>(32, 0.75F, true);
    private static final Map<GuiDrawCache.RectKey, GuiDrawCache.CachedSprite> CHAMFERED_RECTS = new LinkedHashMap<>(48, 0.75F, true);
    private static final Map<GuiDrawCache.RectKey, GuiDrawCache.CachedSprite> GRADIENT_RECTS = new LinkedHashMap<>(32, 0.75F, true);
    private static final Map<GuiDrawCache.GlowKey, GuiDrawCache.CachedSprite> GLOWS = new LinkedHashMap<>(64, 0.75F, true);
    private static final Map<GuiDrawCache.ArcKey, GuiDrawCache.CachedSprite> ARCS = new LinkedHashMap<>(32, 0.75F, true);
    /**
     * Values may be null: a failed load is stored as null so that the resource is not read again
     * on every frame.
     */
    private static final Map<GuiDrawCache.TextureKey, GuiDrawCache.CachedSprite> TEXTURES = new LinkedHashMap<>(96, 0.75F, true);
    private static final int CANVAS_MARGIN = 2;
    /**
     * Built lazily by the first drawClock call and kept for the rest of the run.
     */
    private static GuiDrawCache.CachedSprite clockFace;
    private static final Map<GuiDrawCache.BackgroundKey, GuiDrawCache.CachedSprite> BACKGROUNDS = new LinkedHashMap<>(48, 0.75F, true);
    /**
     * A plain HashMap keyed by variant; it is never trimmed.
     */
    private static final Map<Integer, GuiDrawCache.CachedSprite> ICONS = new HashMap<>();
    private static final Map<GuiDrawCache.ScreenFrameKey, GuiDrawCache.CachedSprite> SCREEN_FRAMES = new LinkedHashMap<>(4, 0.75F, true);
    private static final Map<GuiDrawCache.PaintingKey, GuiDrawCache.CachedSprite> PAINTINGS = new LinkedHashMap<>(16, 0.75F, true);

    /**
     * One daemon thread at the lowest priority, so async canvases are painted one at a time and
     * never keep the JVM alive.
     */
    private static final ExecutorService ASYNC_RENDERER = Executors.newSingleThreadExecutor(command -> {
        Thread thread = new Thread(command, STRINGS[3]);
        thread.setDaemon(true);
        thread.setPriority(1);
        return thread;
    });

    /**
     * Futures keyed by the same record as the cache they will fill, so repeated lookups during
     * painting reuse one job instead of queueing another. Touched only from the calling thread.
     */
    private static final Map<Object, CompletableFuture<class_1011>> ASYNC_PENDING = new HashMap<>();
    /**
     * Set only for the duration of runSafely; createAsyncCanvas reads it to decide between waiting
     * and returning null.
     */
    private static boolean skipAsyncWait;

    /**
     * Font type 0 is the TrueType format constant of Font.createFont.
     */
    private static Font loadFont() {
        try {
            try (InputStream stream = GuiDrawCache.class.getResourceAsStream(STRINGS[0])) {
                return Font.createFont(0, stream);
            }
        } catch (FontFormatException | IOException e) {
            throw new IllegalStateException(STRINGS[1], e);
        }
    }

    /**
     * Layouts are shared by textWidth and createTextCanvas, so measuring a string also warms the
     * cache used for drawing it.
     */
    private static TextLayout layoutFor(GuiDrawCache.TextKey key) {
        return TEXT_LAYOUTS.computeIfAbsent(key, GuiDrawCache::createTextLayout);
    }

    /**
     * An empty string returns 0 before any layout is built, because TextLayout rejects zero-length
     * text.
     */
    static float textWidth(String text, int size, boolean bold) {
        return text.isEmpty() ? 0.0F : layoutFor(new GuiDrawCache.TextKey(text, size, bold)).getAdvance();
    }

    /**
     * Multiplies the value from method_4495 by the length of the transform's first column, which
     * is its x scale even under rotation. For example, 3 with an identity transform gives 3.
     */
    static float guiScale(class_332 context) {
        return (float) class_310.method_1551().method_22683().method_4495()
                * (float) Math.hypot((double) context.method_51448().m00(), (double) context.method_51448().m01());
    }

    /**
     * Doubles the GUI scale and clamps it to 2..16. For example, GUI scale 3 gives 6, and
     * createScaledCanvas then paints 3 pixels per GUI unit.
     */
    private static int cacheScale(class_332 context) {
        return Math.clamp((long) Math.round(guiScale(context) * 2.0F), 2, 16);
    }

    // Sprites carry a 2px transparent margin; the matrix maps their inner area onto the target rectangle.
    private static void blit(class_332 context, GuiDrawCache.CachedSprite sprite, float x, float y, float drawWidth, float drawHeight, int color) {
        // For example, width 100 at cache scale 4 gives a 204-pixel sprite, so scaleX = 200/100 =
        // 2. The matrix moves left by 2/2 = 1 unit and scales by 0.5, placing the 204 pixels over
        // x-1 .. x+101. The 0.001 floor avoids dividing by zero for zero-sized targets.
        float scaleX = ((float) sprite.width - 4.0F) / Math.max(drawWidth, 0.001F);
        float scaleY = ((float) sprite.height - 4.0F) / Math.max(drawHeight, 0.001F);
        Matrix3x2f matrix = (new Matrix3x2f(context.method_51448()))
                .translate(x - 2.0F / scaleX, y - 2.0F / scaleY).scale(1.0F / scaleX, 1.0F / scaleY);
        blitTexture(context, sprite.texture, matrix, 0, 0, sprite.width, sprite.height, color);
    }

    /**
     * Blank text and a zero alpha byte both return before any layout or texture is created.
     */
    static void drawText(class_332 context, String text, float x, float y, int size, int color, boolean bold) {
        if (!text.isBlank()) {
            if (color >>> 24 != 0) {
                // Pixels per four font units, clamped to 4..32. For example, GUI scale 2 gives
                // ceil(2 × 1.6 × 4) = ceil(12.8) = 13, so createTextCanvas paints at 13/4 = 3.25
                // pixels per unit.
                int textScale = Math.clamp((int) Math.ceil((float) class_310.method_1551().method_22683().method_4495()
                        * (float) Math.hypot(context.method_51448().m00(), context.method_51448().m01()) * 1.6F * 4.0F),
                        4, 32);
                GuiDrawCache.TextKey key = new GuiDrawCache.TextKey(text, size, bold);
                GuiDrawCache.CachedSprite sprite = TEXT.computeIfAbsent(
                        new GuiDrawCache.ScaledTextKey(key, textScale), GuiDrawCache::createTextCanvas);
                // Scaling by 4/textScale undoes the canvas density. Adding size × 0.83 moves the
                // layout's baseline below y so that y acts as the top of the text, and the sprite
                // offsets move the padded canvas back to the layout origin.
                blitTexture(context, sprite.texture,
                        (new Matrix3x2f(context.method_51448())).translate(x + sprite.offsetX,
                                y + (float) size * 0.83F + sprite.offsetY).scale(4.0F / (float) textScale),
                        0, 0, sprite.width, sprite.height, color);
            }
        }
    }

    /**
     * Bakes opaque white in both gradient colours, so every rounded rectangle of one size and
     * radius shares a sprite and color alone supplies the tint.
     */
    static void drawRoundedRect(class_332 context, float x, float y, int width, int height, int radius, int color) {
        drawGradientRect(context, x, y, width, height, radius, -1, -1, color);
    }

    /**
     * The alpha is turned into a byte with white RGB, so the two baked gradient colours show as
     * painted and only their opacity changes. For example, alpha 0.5 gives byte 127.
     */
    static void drawRoundedRectFaded(class_332 context, float x, float y, int width, int height, int radius, int color1, int color2, float alpha) {
        drawGradientRect(context, x, y, width, height, radius, color1, color2, (int) (255.0F * alpha) << 24 | 16777215);
    }

    static void drawBackground(class_332 context, Branding type, int x, int y, int width, int height, int color) {
        drawBackgroundBlurred(context, type, x, y, width, height, color, null);
    }

    /**
     * Here color is an alpha value from 0 to 255, shifted into the top byte of a white tint; zero
     * skips drawing.
     */
    static void drawBackgroundBlurred(class_332 context, Branding type, int x, int y, int width, int height, int color, BackgroundBlur blur) {
        if (width > 0 && height > 0) {
            if (color != 0) {
                // Both vignette types always use a 160×100 sprite stretched to the target, so
                // resizing never repaints them. Other types key on the exact size.
                GuiDrawCache.BackgroundKey key = type != Branding.VIGNETTE && type != Branding.GOLD_VIGNETTE
                        ? new GuiDrawCache.BackgroundKey(type, width, height) : new GuiDrawCache.BackgroundKey(type, 160, 100);
                // Pixels per GUI unit of the painted sprite; dashboard backgrounds are painted
                // more coarsely and on the async worker.
                double resolution = type == Branding.DASHBOARD ? 1.5 : 2.5;
                GuiDrawCache.CachedSprite sprite = BACKGROUNDS.computeIfAbsent(
                        key, k -> createBackgroundCanvas(resolution, type, k));
                // Null only for a dashboard sprite still rendering under runSafely.
                // computeIfAbsent stores nothing for null, so a later call finds the pending
                // future and tries again.
                if (sprite != null) {
                    if (blur != null && blur.drawBlurred(context, sprite.texture.method_71659(), x, y, width, height, color,
                            type == Branding.DASHBOARD)) {
                        return;
                    }

                    // Reached when no blur is given or drawBlurred returns false.
                    blitTexture(context, sprite.texture, new Matrix3x2f(context.method_51448()), x, y, width, height,
                            color << 24 | 16777215);
                }
            }
        }
    }

    /**
     * Sizes of 2 or less are skipped because the fill is inset by 1 on each side.
     */
    static void drawBorderedRect(class_332 context, float x, float y, int width, int height, int radius, int borderColor, int fillColor, float alpha) {
        if (width > 2) {
            if (height > 2) {
                if (!(alpha <= 0.0F)) {
                    int scale = cacheScale(context);
                    GuiDrawCache.RectKey key = new GuiDrawCache.RectKey(width, height, radius, borderColor, fillColor, scale);
                    GuiDrawCache.CachedSprite sprite = BORDERED_RECTS.computeIfAbsent(
                            key, k -> createBorderedCanvas(width, height, scale, fillColor, radius, borderColor, k));
                    blit(context, sprite, x, y, (float) width, (float) height, (int) (255.0F * alpha) << 24 | 16777215);
                }
            }
        }
    }

    static void drawChamferedRect(class_332 context, float x, float y, int width, int height, int borderColor, int fillColor, float alpha) {
        drawChamferedRectWithCuts(context, x, y, width, height, 0, 0, borderColor, fillColor, alpha);
    }

    static void drawChamferedRectWithCuts(class_332 context, float x, float y, int width, int height, int topCut, int bottomCut, int borderColor, int fillColor, float alpha) {
        if (width > 2) {
            if (height > 2) {
                if (!(alpha <= 0.0F)) {
                    int scale = cacheScale(context);
                    // The cut sizes are packed into a negative key value to keep these entries apart from rounded ones.
                    GuiDrawCache.RectKey key = new GuiDrawCache.RectKey(width, height, -1 - topCut * 100 - bottomCut * 10000,
                            borderColor, fillColor, scale);
                    // For example, topCut 4 and bottomCut 0 give key radius -401. The cut values
                    // themselves reach the painter directly, not through the key.
                    GuiDrawCache.CachedSprite sprite = CHAMFERED_RECTS.computeIfAbsent(
                            key, k -> createChamferedCanvas(width, height, scale, topCut, bottomCut, fillColor, borderColor, k));
                    blit(context, sprite, x, y, (float) width, (float) height, (int) (255.0F * alpha) << 24 | 16777215);
                }
            }
        }
    }

    /**
     * Clockwise octagon starting just after the top-left cut. The top-left and bottom-right
     * corners take their own cut, and the top-right and bottom-left corners share cutOtherCorners.
     */
    static Path2D chamferedRectPath(float x, float y, float width, float height, float cutTopLeft, float cutBottomRight, float cutOtherCorners) {
        Path2D.Float path = new Path2D.Float();
        path.moveTo(x + cutTopLeft, y);
        path.lineTo(x + width - cutOtherCorners, y);
        path.lineTo(x + width, y + cutOtherCorners);
        path.lineTo(x + width, y + height - cutBottomRight);
        path.lineTo(x + width - cutBottomRight, y + height);
        path.lineTo(x + cutOtherCorners, y + height);
        path.lineTo(x, y + height - cutOtherCorners);
        path.lineTo(x, y + cutTopLeft);
        path.closePath();
        return path;
    }

    /**
     * factor is pixels per GUI unit: for example, scale 5 gives 2.5, so a 30×10 shape becomes 75+4
     * by 25+4 pixels. The extra 4 is the 2-pixel transparent margin on each side that blit
     * expects.
     */
    private static GuiDrawCache.CachedSprite createScaledCanvas(int width, int height, int scale, Consumer<Graphics2D> painter) {
        float factor = (float) scale / 2.0F;
        int canvasWidth = (int) Math.ceil((double) ((float) width * factor)) + 4;
        int canvasHeight = (int) Math.ceil((double) ((float) height * factor)) + 4;
        return createCanvas(canvasWidth, canvasHeight, 0.0F, 0.0F, (graphics) -> {
            setupCanvasPaint(factor, painter, graphics);
        });
    }

    /**
     * The cut is forced to at least 1 so the radius stays negative and the octagon path is used;
     * -1 draws the baked colours untinted.
     */
    static void drawCutRect(class_332 context, float x, float y, int width, int height, int cut, int topColor, int bottomColor) {
        drawGradientRect(context, x, y, width, height, -Math.max(1, cut), topColor, bottomColor, -1);
    }

    // A negative radius draws an octagon with corners cut by that amount instead of rounded corners.
    private static void drawGradientRect(class_332 context, float x, float y, int width, int height, int radius, int topColor, int bottomColor, int color) {
        if (width > 0) {
            if (height > 0) {
                if (color >>> 24 != 0) {
                    // Radii are clamped to half the shorter side, keeping the sign. For example,
                    // 40×10 with radius 8 gives 5 and with -8 gives -5, so oversized radii share
                    // one sprite.
                    int maxRadius = Math.min(width, height) / 2;
                    int effectiveRadius = radius < 0 ? -Math.min(-radius, maxRadius) : Math.min(radius, maxRadius);

                    int scale = cacheScale(context);
                    // Both colours are baked into the sprite, so a change in either creates a new
                    // cache entry, while the tint color does not.
                    GuiDrawCache.RectKey key = new GuiDrawCache.RectKey(width, height, effectiveRadius, topColor, bottomColor, scale);
                    GuiDrawCache.CachedSprite sprite = GRADIENT_RECTS.computeIfAbsent(
                            key, k -> createGradientRectCanvas(scale, k));
                    blit(context, sprite, x, y, (float) width, (float) height, color);
                }
            }
        }
    }

    /**
     * Zero or negative sweeps draw nothing. The arc is painted clockwise from startAngle, inset so
     * that the stroke fits inside width×height.
     */
    static void drawArc(class_332 context, float x, float y, int width, int height, int strokeWidth, int startAngle, int sweep, int color) {
        if (sweep > 0) {
            if (color >>> 24 != 0) {
                int scale = cacheScale(context);
                GuiDrawCache.ArcKey key = new GuiDrawCache.ArcKey(width, height, strokeWidth, startAngle, sweep, scale);
                GuiDrawCache.CachedSprite sprite = ARCS.computeIfAbsent(
                        key, k -> createArcCanvas(scale, k));
                blit(context, sprite, x, y, (float) width, (float) height, color);
            }
        }
    }

    static void drawGlow(class_332 context, float x, float y, int size, int color, float alpha) {
        if (size >= 2) {
            if (!(alpha <= 0.0F)) {
                if (color >>> 24 != 0) {
                    // Sizes up to 24 are kept exact, and larger ones are rounded up to even to
                    // limit distinct sprites. For example, 25 and 26 both give 26.
                    int glowSize = size <= 24 ? size : size + 1 & -2;
                    GuiDrawCache.CachedSprite sprite = GLOWS.computeIfAbsent(
                            new GuiDrawCache.GlowKey(glowSize, 0), k -> createGlowCanvas(glowSize, k));
                    // The colour's alpha byte times alpha capped at 1. For example, alpha byte 200
                    // with alpha 0.5 gives 100, while alpha 2 keeps 200.
                    int globalAlpha = Math.round((float) (color >>> 24) * Math.min(1.0F, alpha));
                    if (globalAlpha != 0) {
                        // The sprite is 2×glowSize pixels; scaling by size/glowSize makes it cover
                        // a 2×size square centred on (x, y).
                        Matrix3x2f matrix = (new Matrix3x2f(context.method_51448())).translate(x - (float) size, y - (float) size)
                                .scale((float) size / (float) glowSize);
                        blitTexture(context, sprite.texture, matrix, 0, 0, glowSize * 2, glowSize * 2,
                                globalAlpha << 24 | color & 16777215);
                    }
                }
            }
        }
    }

    /**
     * Returns false when the resource cannot be found or decoded, so the caller can draw something
     * else. Sprites are keyed on the target pixel size, so the image is resampled once per
     * on-screen size.
     */
    static boolean drawResourceTexture(class_332 context, class_2960 id, float x, float y, float width, float height, int color) {
        float scale = guiScale(context);
        // For example, 16 GUI units at scale 3 gives 48 pixels; the floor of 2 keeps tiny targets
        // drawable.
        int targetWidth = Math.max(2, Math.round(width * scale));
        int targetHeight = Math.max(2, Math.round(height * scale));
        GuiDrawCache.TextureKey key = new GuiDrawCache.TextureKey(id, targetWidth, targetHeight);
        GuiDrawCache.CachedSprite sprite = TEXTURES.get(key);
        // containsKey separates a cached failure, stored as null, from a key never tried.
        if (sprite == null && !TEXTURES.containsKey(key)) {
            sprite = loadResourceTexture(id, targetWidth, targetHeight);
            TEXTURES.put(key, sprite);
        }

        if (sprite == null) {
            return false;
        } else {
            blit(context, sprite, x, y, width, height, color);
            return true;
        }
    }

    private static GuiDrawCache.CachedSprite loadResourceTexture(class_2960 id, int maxWidth, int maxHeight) {
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(id);
        if (resource.isEmpty()) {
            return null;
        } else {
            BufferedImage source;
            // Read or decode failures give null instead of an exception, and so does a format
            // ImageIO cannot read.
            try (InputStream stream = resource.get().method_14482()) {
                source = ImageIO.read(stream);
            } catch (IOException e) {
                return null;
            }

            if (source == null) {
                return null;
            } else {
                // Copies into an ARGB image (type 2) so that later scaling works on one known
                // pixel layout whatever the source format.
                BufferedImage base = new BufferedImage(source.getWidth(), source.getHeight(), 2);
                Graphics2D baseGraphics = base.createGraphics();
                baseGraphics.drawImage(source, 0, 0, null);
                baseGraphics.dispose();
                int srcWidth = base.getWidth();
                int srcHeight = base.getHeight();

                // Halve step by step first so large images keep their quality when shrunk.
                while (srcWidth / 2 >= maxWidth && srcHeight / 2 >= maxHeight) {
                    // For example, 1024×1024 toward 100×100 halves to 512 and then 256, stops at
                    // 128 because 64 would be too small, and the final bicubic pass gives exactly
                    // 100×100. The aspect ratio is not kept.
                    srcWidth /= 2;
                    srcHeight /= 2;
                    base = scaleImage(base, srcWidth, srcHeight, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }

                BufferedImage toDraw = scaleImage(base, maxWidth, maxHeight, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                // The image is drawn at (2, 2) inside a canvas 4 pixels larger, giving the margin
                // that blit removes.
                return createCanvas(maxWidth + 4, maxHeight + 4, 0.0F, 0.0F, (graphics) -> drawImage(toDraw, graphics));
            }
        }
    }

    /**
     * Returns a new ARGB image of exactly width×height; the source image is left as it was.
     */
    private static BufferedImage scaleImage(BufferedImage source, int width, int height, Object interpolation) {
        BufferedImage scaled = new BufferedImage(width, height, 2);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        return scaled;
    }

    /**
     * The face is a fixed 280-unit square centred on the given point. The alpha argument is passed
     * to blitTexture unchanged as the tint.
     */
    static void drawClock(class_332 context, int centerX, int centerY, int alpha) {
        int size = 280;
        int half = size / 2;
        if (clockFace == null) {
            int supersample = size * 2;
            // Painted at 560 pixels, twice the drawn size; drawClockFace scales by 2 so that it
            // can work in 280-unit coordinates around centre 140.
            clockFace = createCanvas(supersample, supersample, 0.0F, 0.0F, (graphics) -> {
                drawClockFace(half, graphics);
            });
        }

        blitTexture(context, clockFace.texture, new Matrix3x2f(context.method_51448()), centerX - half,
                centerY - half, size, size, alpha);
    }

    /**
     * The icon is centred on the current origin and is size units wide; sprites are painted
     * white-lit in their own colours and tinted by color.
     */
    static void drawPresetIcon(class_332 context, int variant, float size, int color) {
        if (color >>> 24 != 0) {
            GuiDrawCache.CachedSprite sprite = ICONS.computeIfAbsent(
                    variant, GuiDrawCache::createIconCanvas);
            // Scaling first means the translation is in icon pixels, so the 64×80 icon's centre
            // (32, 40) lands on the origin.
            Matrix3x2f matrix = (new Matrix3x2f(context.method_51448())).scale(size / 64.0F).translate(-32.0F, -40.0F);
            blitTexture(context, sprite.texture, matrix, 0, 0, 64, 80, color);
        }
    }

    /**
     * Variant 3 gets a narrow shape with a centre line and side strokes; every other value gets
     * the rounded two-lobed outline. Both are symmetric about x = 32 within 64×80.
     */
    private static void drawIconShape(Graphics2D graphics, int variant) {
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        Path2D.Float body = new Path2D.Float();
        if (variant == 3) {
            body.moveTo(32.0F, 3.0F);
            body.curveTo(55.0F, 20.0F, 56.0F, 56.0F, 32.0F, 77.0F);
            body.curveTo(8.0F, 56.0F, 9.0F, 20.0F, 32.0F, 3.0F);
        } else {
            body.moveTo(32.0F, 77.0F);
            body.curveTo(9.0F, 64.0F, 1.0F, 36.0F, 7.0F, 17.0F);
            body.curveTo(11.0F, 5.0F, 25.0F, 1.0F, 32.0F, 11.0F);
            body.curveTo(39.0F, 1.0F, 53.0F, 5.0F, 57.0F, 17.0F);
            body.curveTo(63.0F, 36.0F, 55.0F, 64.0F, 32.0F, 77.0F);
        }

        body.closePath();
        // Three stops per variant, inner to outer. Variants outside 0..3 are clamped, so negatives
        // use row 0 and anything above 3 uses row 3's colours.
        int[] tint = (new int[][]{{0xFFFF6E9B, 0xFFC81E50, 0xFF781032}, {0xFFFF528A, 0xFFB01846, 0xFF600C28},
                {0xFFFFC4D8, 0xFFFF4A7C, 0xFFAA1642}, {0xFFECF6FF, 0xFFBEDCFF, 0xFF96ACD6}})[Math.clamp((long) variant, 0, 3)];
        graphics.setPaint(new RadialGradientPaint(32.0F, variant == 3 ? 34.0F : 26.0F, 50.0F,
                new float[]{0.0F, 0.5F, 1.0F}, new Color[]{new Color(tint[0], true),
                        new Color(tint[1], true), new Color(tint[2], true)}));
        graphics.fill(body);
        // A child graphics clipped to the body keeps the lighting and highlight strokes inside the
        // outline; it is disposed before the outline stroke so that the stroke is not clipped.
        Graphics2D lit = (Graphics2D) graphics.create();
        lit.clip(body);
        // Vertical gradient from the bottom edge (y 78) up to y 46, shading the lower part of the
        // shape.
        lit.setPaint(new GradientPaint(0.0F, 78.0F,
                new Color(variant == 3 ? 0 : -1707474926, true), 0.0F, 46.0F, new Color(3801106, true)));
        lit.fillRect(0, 0, 64, 80);
        // Cap and join 1 are the round constants of BasicStroke.
        lit.setStroke(new BasicStroke(variant == 3 ? 1.6F : 3.0F, 1, 1));
        if (variant == 3) {
            lit.setColor(new Color(-1711289901, true));
            lit.draw(new Line2D.Float(32.0F, 8.0F, 32.0F, 73.0F));
            lit.setStroke(new BasicStroke(1.1F, 1, 1));
            lit.setColor(new Color(1442826707, true));

            // Four pairs of strokes from the centre line out to each side at y 20, 32, 44 and 56,
            // each pair reaching slightly less far out than the one above.
            for (int i = 0; i < 4; ++i) {
                float t = (float) (20 + i * 12);
                lit.draw(new Line2D.Float(32.0F, t + 6.0F, (float) (18 + i), t - 3.0F));
                lit.draw(new Line2D.Float(32.0F, t + 6.0F, (float) (46 - i), t - 3.0F));
            }
        } else {
            lit.setColor(new Color(1308622847, true));
            lit.draw(new QuadCurve2D.Float(21.0F, 19.0F, 16.0F, 40.0F, 28.0F, 62.0F));
        }

        lit.dispose();
        // The outline is drawn on the unclipped graphics so that its full stroke width shows at
        // the edge.
        graphics.setStroke(new BasicStroke(1.3F));
        graphics.setColor(new Color(variant == 1 ? 1728046830 : 1442822347, true));
        graphics.draw(body);
    }

    /**
     * Covers the whole screen plus a 22-unit margin on every side, so the frame's glow can spread
     * past the screen edges.
     */
    static void drawScreenFrame(class_332 context, int width, int height, int bleed, int color) {
        if (color >>> 24 == 0) {
            return;
        }

        double resolution = 2.0;
        int margin = 22;
        // Painted asynchronously at 2 pixels per unit; a null sprite means it is still pending
        // under runSafely.
        GuiDrawCache.CachedSprite sprite = SCREEN_FRAMES.computeIfAbsent(
                new GuiDrawCache.ScreenFrameKey(width, height, bleed), k -> createScreenFrameCanvas(width, margin, resolution, height, k));
        if (sprite == null) {
            return;
        }

        blitTexture(context, sprite.texture, new Matrix3x2f(context.method_51448()), -margin, -margin,
                width + margin * 2, height + margin * 2, color);
    }

    /**
     * source holds the centre x, y and radius of a radial fade. The stroke is fully core colour at
     * the centre, 60% alpha at 0.3 of the radius and transparent beyond it, so the line glows near
     * one point and fades along the shape.
     */
    private static void drawGlowStroke(Graphics2D graphics, Shape shape, float[] source, float width, Color core) {
        graphics.setPaint(new RadialGradientPaint(source[0], source[1], source[2],
                new float[]{0.0F, 0.3F, 1.0F},
                new Color[]{core, new Color(core.getRed(), core.getGreen(), core.getBlue(),
                        core.getAlpha() * 3 / 5), new Color(core.getRed(), core.getGreen(),
                        core.getBlue(), 0)}));
        // Cap 1 is round and join 0 is mitre.
        graphics.setStroke(new BasicStroke(width, 1, 0));
        graphics.draw(shape);
    }

    /**
     * Width and height must exceed 4; the glass look is baked and color only tints it.
     */
    static void drawGlassPanel(class_332 context, float x, float y, int width, int height, int radius, int color) {
        if (color >>> 24 != 0) {
            if (width > 4) {
                if (height > 4) {
                    int scale = cacheScale(context);
                    // Entries go into BORDERED_RECTS with constant colour fields, so they count
                    // toward that map's trim limit.
                    GuiDrawCache.RectKey key = new GuiDrawCache.RectKey(width, height, radius, 6167564, 0, scale);
                    GuiDrawCache.CachedSprite sprite = BORDERED_RECTS.computeIfAbsent(
                            key, k -> createGlassPanel(width, height, scale, radius, k));
                    blit(context, sprite, x, y, (float) width, (float) height, color);
                }
            }
        }
    }

    /**
     * The painter is only used the first time a key is seen. Later calls with the same name and
     * size reuse the cached sprite even if a different painter is passed.
     */
    static void drawCached(class_332 context, String name, float x, float y, int width, int height, int padding, int color, Consumer<Graphics2D> painter) {
        if (color >>> 24 == 0) {
            return;
        }

        double resolution = 2.0;
        // Width and padding are packed into one key field. For example, width 120 and padding 3
        // give 3120.
        GuiDrawCache.CachedSprite sprite = PAINTINGS.computeIfAbsent(
                new GuiDrawCache.PaintingKey(name, width + padding * 1000, height), k ->
                        createPaintingCanvas(width, padding, resolution, height, painter, k));
        if (sprite == null) {
            return;
        }

        // The sprite includes the padding, so drawing starts padding units up and left of (x, y).
        blitTexture(context, sprite.texture, (new Matrix3x2f(context.method_51448())).translate(x - (float) padding, y - (float) padding),
                0, 0, width + padding * 2, height + padding * 2, color);
    }

    /**
     * u and v are drawing positions in matrix space, not texture coordinates: the whole texture
     * (UVs 0..1) is stretched over u..u+regionWidth by v..v+regionHeight and tinted with color.
     */
    static void blitTexture(class_332 context, class_1044 texture, Matrix3x2f matrix, int u, int v, int regionWidth, int regionHeight, int color) {
        // Linear filtering smooths the scaling of canvases painted at a density different from the
        // screen's.
        class_12137 sampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        class_11231 view = class_11231.method_70900(texture.method_71659(), sampler);
        context.field_59826.method_70919(new class_11241(class_10799.field_56883, view, matrix,
                u, v, u + regionWidth, v + regionHeight, 0.0F, 1.0F, 0.0F, 1.0F, color,
                context.field_44659.method_70863()));
    }

    // While the callback runs, async canvases are not awaited; runtime failures in it are ignored.
    static void runSafely(Runnable render) {
        // Set before the callback and cleared in finally, so the flag is reset whether the
        // callback returns, throws a runtime exception or throws an Error.
        skipAsyncWait = true;

        try {
            render.run();
        } catch (RuntimeException e) {
            // Only RuntimeException is swallowed; Errors still propagate after the flag is reset.
            return;
        } finally {
            skipAsyncWait = false;
        }
    }

    private static GuiDrawCache.CachedSprite createAsyncCanvas(Object key, int width, int height, Consumer<Graphics2D> painter) {
        // Starts at most one job per key. Only renderToImage runs on the worker, using values
        // captured at call time; the texture is created back on the calling thread.
        CompletableFuture<class_1011> future = ASYNC_PENDING.computeIfAbsent(key, pendingKey -> CompletableFuture.supplyAsync(() -> {
            return renderToImage(width, height, painter);
        }, ASYNC_RENDERER));
        // Inside runSafely an unfinished job gives null, and the caller skips drawing this frame.
        if (skipAsyncWait && !future.isDone()) {
            return null;
        } else {
            // Outside runSafely, join blocks the calling thread until the worker finishes, and
            // rethrows any failure from the painter as a CompletionException.
            ASYNC_PENDING.remove(key);
            return new GuiDrawCache.CachedSprite(new class_1043(GuiDrawCache::asyncCanvasLabel, future.join()),
                    width, height, 0.0F, 0.0F);
        }
    }

    /**
     * Paints and uploads synchronously. The offsets are stored for the caller, and only text
     * canvases pass non-zero values.
     */
    private static GuiDrawCache.CachedSprite createCanvas(int width, int height, float offsetX, float offsetY, Consumer<Graphics2D> painter) {
        class_1011 image = renderToImage(width, height, painter);
        return new GuiDrawCache.CachedSprite(new class_1043(GuiDrawCache::canvasLabel, image), width, height, offsetX, offsetY);
    }

    /**
     * The painter receives an ARGB image with antialiasing, text antialiasing and fractional
     * metrics on and white as the current colour. Nothing else is painted, so undrawn pixels stay
     * fully transparent.
     */
    private static class_1011 renderToImage(int width, int height, Consumer<Graphics2D> painter) {
        BufferedImage image = new BufferedImage(width, height, 2);
        Graphics2D graphics = image.createGraphics();

        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            graphics.setColor(Color.WHITE);
            painter.accept(graphics);
        } finally {
            graphics.dispose();
        }

        // Each ARGB value from getRGB is handed to method_61941 row by row, with index walking the
        // same row-major order.
        class_1011 nativeImage = new class_1011(width, height, false);
        int[] pixels = image.getRGB(0, 0, width, height, (int[]) null, 0, width);
        int index = 0;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                nativeImage.method_61941(x, y, pixels[index++]);
            }
        }

        return nativeImage;
    }

    /**
     * Limits are entry counts per map. TEXT_LAYOUTS holds no textures, so it is trimmed with
     * pollFirstEntry instead of trimMap.
     */
    static void trimCaches() {
        while (TEXT_LAYOUTS.size() > 1500) {
            TEXT_LAYOUTS.pollFirstEntry();
        }

        trimMap(TEXT, 450);
        trimMap(GRADIENT_RECTS, 105);
        trimMap(BORDERED_RECTS, 80);
        trimMap(CHAMFERED_RECTS, 90);
        trimMap(ARCS, 60);
        trimMap(GLOWS, 90);
        trimMap(TEXTURES, 220);
        trimMap(BACKGROUNDS, 75);
    }

    // Drops the least recently used entries and frees their textures.
    private static <K> void trimMap(Map<K, GuiDrawCache.CachedSprite> map, int limit) {
        // Relies on the map being access-ordered so that the first entry is the least recently
        // used. Null values from failed texture loads are removed without a close.
        while (map.size() > limit) {
            Iterator<Map.Entry<K, GuiDrawCache.CachedSprite>> iterator = map.entrySet().iterator();
            GuiDrawCache.CachedSprite sprite = iterator.next().getValue();
            if (sprite != null) {
                sprite.texture.close();
            }

            iterator.remove();
        }
    }

    /**
     * The label supplier passed to every synchronously created class_1043.
     */
    private static String canvasLabel() {
        return STRINGS[2];
    }

    /**
     * The label supplier for textures made from async renders; it returns the same label as
     * canvasLabel.
     */
    private static String asyncCanvasLabel() {
        return STRINGS[2];
    }

    /**
     * The canvas covers the painting plus padding on every side at the given density. For example,
     * 100×40 with padding 4 at 2.0 gives 216×96 pixels.
     */
    private static GuiDrawCache.CachedSprite createPaintingCanvas(int width, int padding, double resolution, int height, Consumer<Graphics2D> painter, GuiDrawCache.PaintingKey key) {
        return createAsyncCanvas(key, (int) Math.ceil((width + padding * 2) * resolution),
                (int) Math.ceil((height + padding * 2) * resolution),
                graphics -> paintScaled(resolution, padding, painter, graphics));
    }

    /**
     * Scaling before translating keeps the padding in GUI units, so the painter draws in plain
     * width×height coordinates starting at its own origin.
     */
    private static void paintScaled(double resolution, int padding, Consumer<Graphics2D> painter, Graphics2D graphics) {
        graphics.scale(resolution, resolution);
        graphics.translate(padding, padding);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        painter.accept(graphics);
    }

    private static GuiDrawCache.CachedSprite createGlassPanel(int width, int height, int scale, int radius, GuiDrawCache.RectKey key) {
        return createScaledCanvas(width, height, scale, graphics -> paintGlassPanel(width, height, radius, graphics));
    }

    /**
     * The outline is inset 0.75 so the 1.3-wide stroke stays inside the canvas area.
     */
    private static void paintGlassPanel(int width, int height, int radius, Graphics2D graphics) {
        RoundRectangle2D.Float outline = new RoundRectangle2D.Float(0.75F, 0.75F, width - 1.5F, height - 1.5F,
                radius * 2, radius * 2);
        Graphics2D inner = (Graphics2D) graphics.create();
        inner.clip(outline);
        // Bottom fill fading out 45% of the way up, then a top sheen fading out 30% down; both are
        // clipped to the outline.
        inner.setPaint(new GradientPaint(0.0F, height, new Color(1090469759, true), 0.0F, height * 0.45F,
                new Color(16727935, true)));
        inner.fillRect(0, 0, width, height);
        inner.setPaint(new GradientPaint(0.0F, 0.0F, new Color(486501276, true), 0.0F, height * 0.3F,
                new Color(16739228, true)));
        inner.fillRect(0, 0, width, height);
        inner.dispose();
        graphics.setColor(new Color(-1192737414, true));
        graphics.setStroke(new BasicStroke(1.3F));
        graphics.draw(outline);
        // The highlight reaches 62% of the longer side from the top-left and bottom-right corners.
        // For example, 200×80 gives 124 units.
        float reach = Math.max(width, height) * 0.62F;
        for (float[] corner : new float[][]{{0.0F, 0.0F}, {width, height}}) {
            graphics.setPaint(new RadialGradientPaint(corner[0], corner[1], reach, new float[]{0.0F, 1.0F},
                    new Color[]{new Color(-19510, true), new Color(16739228, true)}));
            graphics.setStroke(new BasicStroke(1.6F));
            graphics.draw(outline);
        }
    }

    /**
     * The canvas covers the screen plus the margin on each side. For example, 400×300 with margin
     * 22 at 2.0 gives 888×688 pixels.
     */
    private static GuiDrawCache.CachedSprite createScreenFrameCanvas(int width, int margin, double resolution, int height, GuiDrawCache.ScreenFrameKey key) {
        return createAsyncCanvas(key, (int) Math.ceil((width + margin * 2) * resolution),
                (int) Math.ceil((height + margin * 2) * resolution),
                graphics -> paintScreenFrame(resolution, margin, width, height, graphics));
    }

    private static void paintScreenFrame(double resolution, int margin, int width, int height, Graphics2D graphics) {
        graphics.scale(resolution, resolution);
        graphics.translate(margin, margin);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // The outline is inset by 1 unit; the inner outline below is inset by 6.
        Path2D outer = Branding.framePath(1.0, 1.0, width - 2, height - 2);
        graphics.setColor(new Color(956267171, true));
        graphics.setStroke(new BasicStroke(1.0F));
        graphics.draw(outer);
        // For example, a 400×300 screen gives reach 120, with the two secondary corners at 48.
        float reach = Math.max(width, height) * 0.3F;
        // Each entry: glow centre x, y, radius and strength.
        for (float[] source : new float[][]{{0.0F, 0.0F, reach, 1.0F}, {width, height, reach, 1.0F},
                {width, 0.0F, reach * 0.4F, 0.55F}, {0.0F, height, reach * 0.4F, 0.55F}}) {
            // Layers go from a wide faint stroke to a thin bright one. At strength 0.55 the alphas
            // become 17, 39, 140 and 134.
            float strength = source[3];
            drawGlowStroke(graphics, outer, source, 18.0F, new Color(255, 40, 105, (int) (32.0F * strength)));
            drawGlowStroke(graphics, outer, source, 7.5F, new Color(255, 52, 116, (int) (72.0F * strength)));
            drawGlowStroke(graphics, outer, source, 3.2F, new Color(255, 62, 124, (int) (255.0F * strength)));
            drawGlowStroke(graphics, outer, new float[]{source[0], source[1], source[2] * 0.55F}, 1.3F,
                    new Color(255, 200, 218, (int) (245.0F * strength)));
        }
        Path2D inner = Branding.framePath(6.0, 6.0, width - 12, height - 12);
        float[][] innerSources = {{0.0F, 0.0F, reach * 0.5F}, {width, height, reach * 0.5F}};
        for (float[] source : innerSources) {
            drawGlowStroke(graphics, inner, source, 1.0F, new Color(255, 90, 140, 150));
        }
        // BackdropPainter adds its frame last, on top of the glow strokes.
        BackdropPainter.paintFrame(graphics, width, height);
    }

    /**
     * The Integer variant is also the ICONS key; the canvas has no margin.
     */
    private static GuiDrawCache.CachedSprite createIconCanvas(Integer variant) {
        return createCanvas(64, 80, 0.0F, 0.0F, graphics -> paintIcon(variant, graphics));
    }

    private static void paintIcon(Integer variant, Graphics2D graphics) {
        drawIconShape(graphics, variant);
    }

    // Draws the 60 minute ticks around the centre, longer and brighter every five minutes.
    private static void drawClockFace(int center, Graphics2D graphics) {
        graphics.scale(2.0, 2.0);
        for (int tick = 0; tick < 60; tick++) {
            int major = tick % 5 == 0 ? 1 : 0;
            // Tick 0 sits at angle -π/2, the top in screen coordinates where y grows downward, and
            // each tick adds 6 degrees clockwise.
            double angle = tick * 3.141592653589793 / 30.0 - 1.5707963267948966;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // Major ticks run from radius 123 to 136 and minor ones from 128 to 134. Both stay
            // inside the 140-unit half size with room for the stroke.
            int inner = major != 0 ? 123 : 128;
            int outer = major != 0 ? 136 : 134;
            graphics.setStroke(new BasicStroke(major != 0 ? 1.8F : 1.2F, 1, 1));
            graphics.setColor(new Color(255, 255, 255, major != 0 ? 225 : 139));
            graphics.draw(new Line2D.Double(center + cos * inner, center + sin * inner, center + cos * outer,
                    center + sin * outer));
        }
    }

    /**
     * The 2-pixel offset leaves the transparent margin that blit expects.
     */
    private static void drawImage(BufferedImage image, Graphics2D graphics) {
        graphics.drawImage(image, 2, 2, null);
    }

    /**
     * A square of twice the size with the glow centred, and no margin; drawGlow places it
     * directly.
     */
    private static GuiDrawCache.CachedSprite createGlowCanvas(int size, GuiDrawCache.GlowKey key) {
        return createCanvas(size * 2, size * 2, 0.0F, 0.0F, graphics -> paintGlow(size, graphics));
    }

    /**
     * White fading to half alpha at 0.36 of the radius and to transparent at the edge; corners
     * beyond the radius take the last stop.
     */
    private static void paintGlow(int size, Graphics2D graphics) {
        graphics.setPaint(new RadialGradientPaint(size, size, size, new float[]{0.0F, 0.36F, 1.0F},
                new Color[]{new Color(-1, true), new Color(-2130706433, true), new Color(16777215, true)}));
        graphics.fillRect(0, 0, size * 2, size * 2);
    }

    private static GuiDrawCache.CachedSprite createArcCanvas(int scale, GuiDrawCache.ArcKey key) {
        return createScaledCanvas(key.width(), key.height(), scale, graphics -> paintArc(key, graphics));
    }

    /**
     * The inset of half the stroke plus 1 keeps the round-capped stroke inside width×height.
     */
    private static void paintArc(GuiDrawCache.ArcKey key, Graphics2D graphics) {
        graphics.setStroke(new BasicStroke(key.thickness(), 1, 1));
        float inset = key.thickness() / 2.0F + 1.0F;
        // Arc type 0 is open, and the negative extent makes the sweep run clockwise on screen.
        graphics.draw(new Arc2D.Float(inset, inset, key.width() - inset * 2.0F, key.height() - inset * 2.0F,
                key.startAngle(), -key.extent(), 0));
    }

    private static GuiDrawCache.CachedSprite createGradientRectCanvas(int scale, GuiDrawCache.RectKey key) {
        return createScaledCanvas(key.width(), key.height(), scale, graphics -> paintGradientRect(key, graphics));
    }

    /**
     * Vertical gradient from color1 at the top to color2 at the bottom edge; the shape fills the
     * full width×height with no border.
     */
    private static void paintGradientRect(GuiDrawCache.RectKey key, Graphics2D graphics) {
        graphics.setPaint(new GradientPaint(0.0F, 0.0F, new Color(key.color1(), true), 0.0F, key.height(),
                new Color(key.color2(), true)));
        // A radius of zero gives a plain rectangle; a negative radius is the cut size of an
        // octagon.
        if (key.radius() >= 0) {
            graphics.fill(new RoundRectangle2D.Float(0.0F, 0.0F, key.width(), key.height(), key.radius() * 2,
                    key.radius() * 2));
        } else {
            int cut = -key.radius();
            int width = key.width();
            int height = key.height();
            Path2D.Float path = new Path2D.Float();
            path.moveTo(cut, 0.0F);
            path.lineTo(width - cut, 0.0F);
            path.lineTo(width, cut);
            path.lineTo(width, height - cut);
            path.lineTo(width - cut, height);
            path.lineTo(cut, height);
            path.lineTo(0.0F, height - cut);
            path.lineTo(0.0F, cut);
            path.closePath();
            graphics.fill(path);
        }
    }

    private static void setupCanvasPaint(float factor, Consumer<Graphics2D> painter, Graphics2D graphics) {
        // The margin offset comes before scaling so that it stays 2 pixels at any density.
        graphics.translate(2, 2);
        graphics.scale(factor, factor);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        painter.accept(graphics);
    }

    private static GuiDrawCache.CachedSprite createChamferedCanvas(int width, int height, int scale, int topCut, int bottomCut, int fillColor, int borderColor, GuiDrawCache.RectKey key) {
        return createScaledCanvas(width, height, scale,
                graphics -> paintChamferedRect(width, height, topCut, bottomCut, fillColor, borderColor, graphics));
    }

    private static void paintChamferedRect(int width, int height, int topCut, int bottomCut, int fillColor, int borderColor, Graphics2D graphics) {
        // For example, 60×20 gives defaultCut min(9, 5) = 5 and smallCut 2.5; a positive topCut or
        // bottomCut replaces 5 for its own corner.
        float defaultCut = Math.min(9.0F, Math.min(width, height) / 4.0F);
        float smallCut = Math.min(3.0F, defaultCut / 2.0F);
        float cutTopLeft = topCut > 0 ? topCut : defaultCut;
        float cutBottomRight = bottomCut > 0 ? bottomCut : defaultCut;
        graphics.setColor(new Color(fillColor, true));
        // The fill is inset by 1 and its cuts are reduced by 1, so its diagonals line up with the
        // border's.
        graphics.fill(chamferedRectPath(1.0F, 1.0F, width - 2, height - 2, cutTopLeft - 1.0F, cutBottomRight - 1.0F, smallCut));
        // The border is drawn only when its alpha byte is non-zero; the 1-wide stroke at 0.5 inset
        // falls on the outermost pixel row.
        if (borderColor >>> 24 != 0) {
            graphics.setColor(new Color(borderColor, true));
            graphics.setStroke(new BasicStroke(1.0F));
            graphics.draw(chamferedRectPath(0.5F, 0.5F, width - 1, height - 1, cutTopLeft - 0.5F, cutBottomRight - 0.5F,
                    smallCut));
        }
    }

    private static GuiDrawCache.CachedSprite createBorderedCanvas(int width, int height, int scale, int fillColor, int radius, int borderColor, GuiDrawCache.RectKey key) {
        return createScaledCanvas(width, height, scale,
                graphics -> paintBorderedRect(fillColor, width, height, radius, borderColor, graphics));
    }

    /**
     * Fill inset by 1 with corner diameter radius×2-2, then a 1-wide border at 0.5 inset whose
     * diameter is reduced by only 1, so the fill sits just inside the stroke.
     */
    private static void paintBorderedRect(int fillColor, int width, int height, int radius, int borderColor, Graphics2D graphics) {
        graphics.setColor(new Color(fillColor, true));
        graphics.fill(new RoundRectangle2D.Float(1.0F, 1.0F, width - 2, height - 2, radius * 2 - 2, radius * 2 - 2));
        graphics.setColor(new Color(borderColor, true));
        graphics.setStroke(new BasicStroke(1.0F));
        graphics.draw(new RoundRectangle2D.Float(0.5F, 0.5F, width - 1, height - 1, radius * 2 - 1, radius * 2 - 1));
    }

    private static GuiDrawCache.CachedSprite createBackgroundCanvas(double resolution, Branding type, GuiDrawCache.BackgroundKey key) {
        int canvasWidth = (int) Math.ceil(key.width() * resolution);
        int canvasHeight = (int) Math.ceil(key.height() * resolution);
        Consumer<Graphics2D> painter = graphics -> paintBackground(resolution, key, graphics);
        // Dashboard backgrounds may be null while rendering, which drawBackgroundBlurred handles;
        // other types are painted at once.
        return type == Branding.DASHBOARD ? createAsyncCanvas(key, canvasWidth, canvasHeight, painter)
                : createCanvas(canvasWidth, canvasHeight, 0.0F, 0.0F, painter);
    }

    /**
     * After scaling, the branding type paints in GUI units over the key's width×height.
     */
    private static void paintBackground(double resolution, GuiDrawCache.BackgroundKey key, Graphics2D graphics) {
        graphics.scale(resolution, resolution);
        key.type().paint(graphics, key.width(), key.height());
    }

    /**
     * factor is pixels per font unit; left and top are the canvas origin in pixels, padded by 2
     * around the layout bounds.
     */
    private static GuiDrawCache.CachedSprite createTextCanvas(GuiDrawCache.ScaledTextKey key) {
        float factor = key.scale() / 4.0F;
        TextLayout layout = layoutFor(key.key());
        Rectangle2D bounds = layout.getBounds();
        // For example, bounds x 0.5..40.2 and y -7.3..2.1 at factor 3.25 give left -1 and top -26.
        // The canvas is 134×35, with offsets -0.31 and -8 in font units.
        int left = (int) Math.floor(bounds.getMinX() * factor) - 2;
        int top = (int) Math.floor(bounds.getMinY() * factor) - 2;
        return createCanvas((int) Math.ceil(bounds.getMaxX() * factor) + 2 - left,
                (int) Math.ceil(bounds.getMaxY() * factor) + 2 - top, left / factor, top / factor,
                graphics -> paintText(left, top, factor, layout, graphics));
    }

    /**
     * Translating first moves the padded canvas corner to pixel (0, 0), and the scale then lets
     * the layout draw at its baseline origin in font units.
     */
    private static void paintText(int left, int top, float factor, TextLayout layout, Graphics2D graphics) {
        graphics.translate(-left, -top);
        graphics.scale(factor, factor);
        layout.draw(graphics, 0.0F, 0.0F);
    }

    /**
     * The size becomes the font's point size, so one font unit maps to one GUI unit before the
     * canvas density is applied.
     */
    private static TextLayout createTextLayout(GuiDrawCache.TextKey key) {
        return new TextLayout(key.text(), (key.bold() ? FONT_BOLD : FONT).deriveFont((float) key.size()), FONT_CONTEXT);
    }

    /**
     * Identifies one measured string; used for layout caching and nested in ScaledTextKey.
     */
    private record TextKey(String text, int size, boolean bold) {
        public String text() {
            return this.text;
        }

        public int size() {
            return this.size;
        }

        public boolean bold() {
            return this.bold;
        }
    }

    /**
     * scale is the textScale from drawText, in pixels per four font units.
     */
    private record ScaledTextKey(GuiDrawCache.TextKey key, int scale) {
        public GuiDrawCache.TextKey key() {
            return this.key;
        }

        public int scale() {
            return this.scale;
        }
    }

    /**
     * radius may be negative: for gradient rectangles it marks an octagon cut, and for chamfered
     * rectangles it packs the two cuts. color1 and color2 are top and bottom for gradients, and
     * border and fill for bordered rectangles.
     */
    private record RectKey(int width, int height, int radius, int color1, int color2, int scale) {
        public int width() {
            return this.width;
        }

        public int height() {
            return this.height;
        }

        public int radius() {
            return this.radius;
        }

        public int color1() {
            return this.color1;
        }

        public int color2() {
            return this.color2;
        }

        public int scale() {
            return this.scale;
        }
    }

    /**
     * drawGlow always passes variant 0.
     */
    private record GlowKey(int size, int variant) {
        public int size() {
            return this.size;
        }

        public int variant() {
            return this.variant;
        }
    }

    /**
     * startAngle and extent are in degrees and thickness is in GUI units; scale is the cacheScale
     * at creation.
     */
    private record ArcKey(int width, int height, int thickness, int startAngle, int extent, int scale) {
        public int width() {
            return this.width;
        }

        public int height() {
            return this.height;
        }

        public int thickness() {
            return this.thickness;
        }

        public int startAngle() {
            return this.startAngle;
        }

        public int extent() {
            return this.extent;
        }

        public int scale() {
            return this.scale;
        }
    }

    /**
     * width and height are target pixels, so one resource has an entry per on-screen size.
     */
    private record TextureKey(class_2960 id, int width, int height) {
        public class_2960 id() {
            return this.id;
        }

        public int width() {
            return this.width;
        }

        public int height() {
            return this.height;
        }
    }

    private record BackgroundKey(Branding type, int width, int height) {
        public Branding type() {
            return this.type;
        }

        public int width() {
            return this.width;
        }

        public int height() {
            return this.height;
        }
    }

    /**
     * width and height are the texture's pixel size including any margin. offsetX and offsetY are
     * font-unit offsets from the layout origin, and only createTextCanvas sets them.
     */
    private record CachedSprite(class_1043 texture, int width, int height, float offsetX, float offsetY) {
        public class_1043 texture() {
            return this.texture;
        }

        public int width() {
            return this.width;
        }

        public int height() {
            return this.height;
        }

        public float offsetX() {
            return this.offsetX;
        }

        public float offsetY() {
            return this.offsetY;
        }
    }

    /**
     * drawScreenFrame stores its bleed argument in radius.
     */
    private record ScreenFrameKey(int width, int height, int radius) {
        public int width() {
            return this.width;
        }

        public int height() {
            return this.height;
        }

        public int radius() {
            return this.radius;
        }
    }

    /**
     * widthAndPadding is width plus padding × 1000, as built in drawCached.
     */
    private record PaintingKey(String name, int widthAndPadding, int height) {
        public String name() {
            return this.name;
        }

        public int widthAndPadding() {
            return this.widthAndPadding;
        }

        public int height() {
            return this.height;
        }
    }
}

/*
 * Paints each HUD frame kind with Java2D into a caller-supplied Graphics2D sized to the frame.
 * paint picks a recipe per constant from a few shared helpers. panel gives cards a gradient fill,
 * optional hatching and a border, and edgeGlow adds a radial highlight. barFrame, segment and
 * vignette draw the bar parts and screen edges. Outlines come from GuiDrawCache.chamferedRectPath,
 * through framePath and octagon. Helpers set paint, stroke and, in vignette, the transform on the
 * given graphics without restoring them, so each draw sets what it needs first.
 */
package gr.renrenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

// Painted HUD frames. GuiDrawCache paints each once per size (the vignettes once, stretched) and caches the image.
enum Branding {
    ABILITY, ARTIFACT_IDLE, ARTIFACT_READY, BRAND, COMBAT, DAMAGE_SEGMENT, DASHBOARD, EMPTY_SEGMENT, FOOD,
    FOOD_SEGMENT, GOLD_VIGNETTE, HEALTH, HEALTH_SEGMENT, KEY, VIGNETTE, WEAPON_IDLE, WEAPON_SELECTED;

    // Bar segments overlap their neighbour by this much, so each is slanted by it.
    private static final float SLANT = 3.0f;

    // The graphics is already scaled so that one unit is one GUI pixel.
    void paint(Graphics2D graphics, int width, int height) {
        switch (this) {
            // The dashboard's corner frame is painted over it by the frame shadow (GuiDrawCache.paintShadow).
            case DASHBOARD -> panel(graphics, roundedRect(1.0, 1.0, width - 2, height - 2), height,
                    rgba(38, 15, 26, 228), rgba(14, 8, 12, 240), rgba(255, 110, 150, 90), false);
            // Outlines start at 0.5 and are one unit smaller than the image, so a one-unit stroke
            // centred on them stays inside the image's pixels.
            case WEAPON_IDLE -> panel(graphics, framePath(0.5, 0.5, width - 1, height - 1), height,
                    rgba(34, 15, 25, 215), rgba(14, 8, 12, 228), rgba(255, 110, 150, 70), false);
            case WEAPON_SELECTED -> {
                panel(graphics, framePath(0.5, 0.5, width - 1, height - 1), height,
                        rgba(82, 20, 46, 230), rgba(32, 10, 20, 236), rgba(255, 110, 150, 210), true);
                // The glow centres on the left edge at mid-height and spreads 1.6 heights, so only
                // its right half falls in the image.
                edgeGlow(graphics, 0, height / 2.0f, height * 1.6f, rgba(255, 70, 128, 90));
            }
            case ARTIFACT_IDLE -> panel(graphics, octagon(0.5f, 0.5f, width - 1, height - 1), height,
                    rgba(30, 14, 22, 205), rgba(12, 8, 12, 220), rgba(255, 255, 255, 45), false);
            case ARTIFACT_READY -> {
                panel(graphics, octagon(0.5f, 0.5f, width - 1, height - 1), height,
                        rgba(96, 22, 54, 230), rgba(40, 10, 24, 236), rgba(255, 140, 176, 230), true);
                // Centred on the bottom edge; the radius equals the height, so the glow just
                // reaches the top at the middle.
                edgeGlow(graphics, width / 2.0f, height, height, rgba(255, 70, 128, 110));
            }
            case ABILITY -> panel(graphics, framePath(0.5, 0.5, width - 1, height - 1), height,
                    rgba(44, 18, 30, 222), rgba(18, 9, 15, 232), rgba(255, 110, 150, 120), true);
            case BRAND -> {
                panel(graphics, framePath(0.5, 0.5, width - 1, height - 1), height,
                        rgba(44, 18, 30, 220), rgba(20, 10, 16, 232), rgba(255, 110, 150, 110), true);
                graphics.setColor(rgba(255, 70, 128, 230));
                // A thin accent bar 2 in from the left, covering the middle 40% of the height.
                graphics.fill(new Rectangle2D.Float(2.0f, height * 0.3f, 1.5f, height * 0.4f));
            }
            case COMBAT -> {
                panel(graphics, framePath(0.5, 0.5, width - 1, height - 1), height,
                        rgba(64, 12, 26, 226), rgba(24, 8, 12, 236), rgba(255, 70, 100, 160), true);
                edgeGlow(graphics, width / 2.0f, 0, width * 0.5f, rgba(255, 46, 84, 70));
            }
            case HEALTH -> barFrame(graphics, width, height, rgba(255, 62, 124, 235));
            case FOOD -> barFrame(graphics, width, height, rgba(255, 150, 92, 235));
            case EMPTY_SEGMENT -> segment(graphics, width, height, rgba(255, 255, 255, 26), rgba(255, 255, 255, 14),
                    rgba(255, 255, 255, 40));
            case HEALTH_SEGMENT -> segment(graphics, width, height, rgba(255, 118, 156, 255), rgba(200, 30, 80, 255),
                    rgba(255, 196, 216, 170));
            case FOOD_SEGMENT -> segment(graphics, width, height, rgba(255, 206, 128, 255), rgba(232, 120, 60, 255),
                    rgba(255, 236, 200, 170));
            case DAMAGE_SEGMENT -> segment(graphics, width, height, rgba(255, 244, 244, 255), rgba(255, 172, 186, 255),
                    rgba(255, 255, 255, 200));
            case KEY -> {
                // Arc size 6 gives corners of radius 3; the underline below sits 3 in from each
                // side and 2 above the bottom.
                Shape chip = new RoundRectangle2D.Float(0.5f, 0.5f, width - 1, height - 1, 6, 6);
                graphics.setColor(rgba(26, 12, 20, 232));
                graphics.fill(chip);
                graphics.setColor(rgba(255, 196, 216, 150));
                graphics.setStroke(new BasicStroke(1.0f));
                graphics.draw(chip);
                graphics.setColor(rgba(255, 110, 150, 120));
                graphics.fill(new Rectangle2D.Float(3.0f, height - 2.0f, width - 6, 1.0f));
            }
            case VIGNETTE -> vignette(graphics, width, height, rgba(190, 16, 56, 210));
            case GOLD_VIGNETTE -> vignette(graphics, width, height, rgba(255, 186, 60, 190));
        }
    }

    // Fill with a top-to-bottom gradient and a one-pixel border; striped cards get faint diagonal hatching
    // and a bright top edge, as on BackdropPainter's frame panels.
    private static void panel(Graphics2D graphics, Shape shape, int height, Color top, Color bottom, Color border,
            boolean striped) {
        // The gradient spans y 0 to height whatever the shape's bounds, so every card shares one
        // vertical ramp.
        graphics.setPaint(new GradientPaint(0.0f, 0.0f, top, 0.0f, height, bottom));
        graphics.fill(shape);
        if (striped) {
            // Hatching draws on a copy clipped to the shape, and the copy is disposed afterwards,
            // so the clip and thin stroke never reach the border drawn below.
            Graphics2D stripes = (Graphics2D) graphics.create();
            stripes.clip(shape);
            stripes.setStroke(new BasicStroke(0.7f));
            stripes.setColor(rgba(255, 110, 150, 22));
            Rectangle2D bounds = shape.getBounds2D();
            // Lines start one bounds-height left of the shape and rise at 45°, so the first ones
            // still cross its lower-left corner; they repeat every 3 units.
            for (double x = bounds.getMinX() - bounds.getHeight(); x < bounds.getMaxX(); x += 3) {
                stripes.draw(new Line2D.Double(x, bounds.getMaxY(), x + bounds.getHeight(), bounds.getMinY()));
            }
            // The top-edge highlight fades in from clear at the left to alpha 150 at the centre,
            // then holds at 150 to the right.
            stripes.setPaint(new GradientPaint((float) bounds.getMinX(), 0.0f, rgba(255, 196, 216, 0),
                    (float) bounds.getCenterX(), 0.0f, rgba(255, 196, 216, 150)));
            stripes.fill(new Rectangle2D.Double(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), 1.2));
            stripes.dispose();
        }
        graphics.setColor(border);
        graphics.setStroke(new BasicStroke(1.0f));
        graphics.draw(shape);
    }

    private static void edgeGlow(Graphics2D graphics, float x, float y, float radius, Color color) {
        // RadialGradientPaint rejects a radius that is not positive, so the radius is held at 1 or
        // more.
        graphics.setPaint(new RadialGradientPaint(x, y, Math.max(1.0f, radius), new float[]{0.0f, 1.0f},
                new Color[]{color, rgba(color.getRed(), color.getGreen(), color.getBlue(), 0)}));
        // The fill is the glow's bounding square; outside the radius the gradient is fully clear.
        graphics.fill(new Rectangle2D.Float(x - radius, y - radius, radius * 2.0f, radius * 2.0f));
    }

    // Health and food bar frames: a striped card with an emblem socket on the left in the bar's colour.
    private static void barFrame(Graphics2D graphics, int width, int height, Color accent) {
        panel(graphics, framePath(0.5, 0.5, width - 1, height - 1), height, rgba(40, 16, 27, 222),
                rgba(16, 9, 13, 232), rgba(255, 110, 150, 100), true);
        // The socket is a square octagon 6 in from the top and left, leaving 6 below: a 30-high
        // bar gets an 18-unit socket with corners cut by 3.96.
        float size = height - 12.0f;
        Shape socket = octagon(6.0f, 6.0f, size, size);
        graphics.setPaint(new RadialGradientPaint(6.0f + size / 2, 6.0f + size / 2, size * 0.7f,
                new float[]{0.0f, 1.0f}, new Color[]{rgba(accent.getRed(), accent.getGreen(), accent.getBlue(), 120),
                rgba(accent.getRed(), accent.getGreen(), accent.getBlue(), 20)}));
        graphics.fill(socket);
        graphics.setColor(accent);
        graphics.setStroke(new BasicStroke(1.2f));
        graphics.draw(socket);
    }

    private static void segment(Graphics2D graphics, int width, int height, Color top, Color bottom, Color highlight) {
        Path2D.Float shape = new Path2D.Float();
        // A parallelogram leaning right: for width 10 and height 6 the top edge runs x 3 to 10 and
        // the bottom 0 to 7.
        shape.moveTo(SLANT, 0.0f);
        shape.lineTo(width, 0.0f);
        shape.lineTo(width - SLANT, height);
        shape.lineTo(0.0f, height);
        shape.closePath();
        graphics.setPaint(new GradientPaint(0.0f, 0.0f, top, 0.0f, height, bottom));
        graphics.fill(shape);
        graphics.setColor(highlight);
        // The highlight is 1 unit tall, or a quarter of the height when that is smaller.
        graphics.fill(new Rectangle2D.Float(SLANT, 0.0f, width - SLANT, Math.min(1.0f, height / 4.0f)));
    }

    private static void vignette(Graphics2D graphics, int width, int height, Color edge) {
        // Squashes y by height/width so the gradient's circle and the width × width square filled
        // below become an ellipse and a rectangle spanning the whole frame: 320 × 180 scales y by
        // 0.5625.
        graphics.scale(1.0, (double) height / width);
        // Clear up to 45% of the radius, a third of the edge alpha at 80%, and the full edge
        // colour at the rim; past the rim the edge colour holds, filling the corners.
        graphics.setPaint(new RadialGradientPaint(width / 2.0f, width / 2.0f, width * 0.72f,
                new float[]{0.45f, 0.8f, 1.0f}, new Color[]{rgba(edge.getRed(), edge.getGreen(), edge.getBlue(), 0),
                rgba(edge.getRed(), edge.getGreen(), edge.getBlue(), edge.getAlpha() / 3), edge}));
        graphics.fill(new Rectangle2D.Float(0.0f, 0.0f, width, width));
    }

    private static Path2D octagon(float x, float y, float width, float height) {
        // Cuts 22% of the shorter side from all four corners.
        float cut = Math.min(width, height) * 0.22f;
        return GuiDrawCache.chamferedRectPath(x, y, width, height, cut, cut, cut);
    }

    private static Color rgba(int red, int green, int blue, int alpha) {
        return new Color(red, green, blue, alpha);
    }

    static Path2D roundedRect(double x, double y, double width, double height) {
        // An arc size of 32 gives corners of radius 16.
        return new Path2D.Double(new RoundRectangle2D.Double(x, y, width, height, 32.0, 32.0));
    }

    // The HUD frame outline: the top-left and bottom-right corners cut wide, the other two cut small.
    static Path2D framePath(double x, double y, double width, double height) {
        // The wide cut is a quarter of the shorter side, up to 9, and the small one is half of
        // that, up to 3: 119 × 29 gives 7.25 and 3.
        float cut = (float) Math.min(9.0, Math.min(width, height) / 4.0);
        return GuiDrawCache.chamferedRectPath((float) x, (float) y, (float) width, (float) height, cut, cut, Math.min(3.0f, cut / 2.0f));
    }
}

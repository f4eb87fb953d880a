/*
 * Paints decorative GUI art with Java2D: a cloudy backdrop, a header band with a badge, striped
 * border panels with corner ribbons, drip strips along the top edge, and an arrow spinner. Each
 * render entry point and drawSpinner hands GuiDrawCache.drawCached a lambda, and that lambda calls
 * the matching paint method with the Graphics2D it receives. Shapes are built with polygonPath,
 * octagonPath and Branding.roundedRect. Random is always seeded with constants or canvas sizes, so
 * a given size paints the same picture each time. computeBorderSize is shared by the frame, drip
 * and surfaceOffset code so their corner geometry lines up.
 */
package gr.renrenix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

final class BackdropPainter {
    private BackdropPainter() {
    }

    /**
     * Strings passed as the string argument of GuiDrawCache.drawCached: index 0 for the backdrop,
     * 1 for the drip layer, 2 for the spinner.
     */
    private static final String[] encodedStrings = {StringDecoderOne.decode("", -2020562928),
            StringDecoderOne.decode("", -1201377540), StringDecoderOne.decode("", -1180321072)};

    /**
     * Only alpha is clamped, because callers derive it (alpha times strength, alpha + 8); the
     * Color constructor still throws for red, green or blue outside 0..255.
     */
    private static Color makeColor(int red, int green, int blue, int alpha) {
        return new Color(red, green, blue, Math.clamp(alpha, 0, 255));
    }

    static void renderNebulaBackground(class_332 context, int width, int height, int color) {
        GuiDrawCache.drawCached(context, encodedStrings[0], 0.0f, 0.0f, width, height, 0, color,
                graphics -> paintNebula(width, height, graphics));
    }

    static void renderHeaderBanner(class_332 context, int width, int originX, int color) {
        // The string argument is built from originX, so it differs for each originX; the 80-pixel
        // height covers the 77-pixel band painted by paintHeaderContent.
        GuiDrawCache.drawCached(context, "" + originX, 0.0f, 0.0f, width, 80,
                6, color, graphics -> paintHeaderContent(width, originX, graphics));
    }

    /**
     * Draws four striped panels hugging the canvas corners, then two corner ribbons. Panel shapes
     * extend 30 pixels past the canvas, and only their overlap with the edge ring built in
     * fillStripedPanel shows.
     */
    static void paintFrame(Graphics2D graphics, int width, int height) {
        float border = computeBorderSize(width, height);
        // For a 400 by 300 canvas, border is 34, inset is round(14.28) = 14 and glow is 104.
        float inset = Math.round(border * 0.42f);
        float glow = Math.max(width, height) * 0.26f;
        fillStripedPanel(graphics, width, height, 5,
                polygonPath(-30, -30,
                        border + 230, -30,
                        border + 230, 30,
                        30, 30,
                        30, border + 110,
                        -30, border + 110),
                0, 0, glow, 1.0f);
        // Mirror of the first panel through the canvas centre: each x becomes width - x and each y
        // becomes height - y, with the glow centred on the bottom-right corner.
        fillStripedPanel(graphics, width, height, 5,
                polygonPath(width + 30, height + 30,
                        width - border - 230, height + 30,
                        width - border - 230, height - 30,
                        width - 30, height - 30,
                        width - 30, height - border - 110,
                        width + 30, height - border - 110),
                width, height, glow, 1.0f);

        // The bottom-left and top-right panels are smaller, sized by inset, with a glow of 0.45
        // times the radius at strength 0.7.
        fillStripedPanel(graphics, width, height, 5,
                polygonPath(-30, height - inset - 60,
                        30, height - inset - 60,
                        30, height - 30,
                        60 + inset, height - 30,
                        60 + inset, height + 30,
                        -30, height + 30),
                0, height, glow * 0.45f, 0.7f);
        fillStripedPanel(graphics, width, height, 5,
                polygonPath(width - inset - 60, -30,
                        width + 30, -30,
                        width + 30, 60 + inset,
                        width - 30, 60 + inset,
                        width - 30, 30,
                        width - inset - 60, 30),
                width, 0, glow * 0.45f, 0.7f);

        // Sign pairs (1, 1) and (-1, -1) make each ribbon run from its corner into the canvas.
        paintRibbon(graphics, 0, 0, border, 1, 1);
        paintRibbon(graphics, width, height, border, -1, -1);
    }

    /**
     * Border is 12% of the shorter side, capped at 34: a 200 by 150 canvas gives 18, and any
     * shorter side of 284 or more gives 34.
     */
    static float computeBorderSize(int width, int height) {
        return (float) Math.min(34.0, Math.min(width, height) * 0.12);
    }

    /**
     * Fills the part of shape that lies in a thin ring along the canvas edge: a rounded rectangle
     * grown by margin on each side, minus one inset 1.5 pixels. The ring gets a diagonal gradient,
     * then 45-degree hatching, then a glow traced along the outer outline.
     */
    private static void fillStripedPanel(Graphics2D graphics, int width, int height, float margin, Shape shape, float centerX, float centerY, float radius, float strength) {
        Path2D outline = Branding.roundedRect(1f - margin, 1f - margin, width - 2 + margin * 2f, height - 2 + margin * 2f);
        Area area = new Area(outline);
        area.intersect(new Area(shape));
        area.subtract(new Area(Branding.roundedRect(1.5, 1.5, width - 3, height - 3)));
        Rectangle2D bounds2D = area.getBounds2D();
        graphics.setPaint(new GradientPaint(
                (float) bounds2D.getMinX(), (float) bounds2D.getMinY(), makeColor(44, 18, 30, 250),
                (float) bounds2D.getMaxX(), (float) bounds2D.getMaxY(), makeColor(20, 10, 16, 250)));
        graphics.fill(area);

        // Hatching goes through a copy so its clip and stroke stay off the caller's Graphics2D;
        // each create is paired with dispose.
        Graphics2D stripes = (Graphics2D) graphics.create();
        stripes.clip(area);
        stripes.setStroke(new BasicStroke(0.7f));
        stripes.setColor(makeColor(255, 110, 150, 34));
        // Starting one bounds height left of minX lets the 45-degree strokes cover the lower-left
        // corner of the bounds; strokes are 3 pixels apart.
        for (double x = bounds2D.getMinX() - bounds2D.getHeight(); x < bounds2D.getMaxX(); x += 3) {
            stripes.draw(new Line2D.Double(x, bounds2D.getMaxY(), x + bounds2D.getHeight(), bounds2D.getMinY()));
        }
        stripes.dispose();

        Graphics2D glowLayer = (Graphics2D) graphics.create();
        // This layer is clipped to the whole shape rather than the ring, so the wide glow strokes
        // on the outline can spread inward over the rest of the shape.
        glowLayer.clip(shape);
        paintGlow(glowLayer, outline, centerX, centerY, radius, strength);
        glowLayer.dispose();
    }

    // Each layer is {stroke kind, red, green, blue, alpha}.
    private static void paintGlow(Graphics2D graphics, Shape shape, float centerX, float centerY, float radius, float strength) {
        // Layers go from wide and faint to thin and bright, each stroking the same shape over the
        // previous one; kind 1 also shrinks the gradient radius to 0.55, tightening the brightest
        // line around the centre.
        for (int[] layer : new int[][]{{12, 200, 30, 82, 40}, {5, 255, 70, 128, 80}, {2, 255, 110, 150, 140}, {1, 255, 196, 216, 200}}) {
            // With strength 0.7 the last layer gets round(140) = 140; makeColor clamps results
            // over 255 when strength exceeds 1.
            int alpha = Math.round(layer[4] * strength);
            float glowRadius = layer[0] == 1 ? radius * 0.55f : radius;
            // Alpha drops to 60% at 0.35 of the radius (80 becomes 48) and to zero at the edge, so
            // only outline near the centre shows. Math.max keeps the radius at least 1, because
            // RadialGradientPaint rejects a non-positive radius.
            graphics.setPaint(new RadialGradientPaint(
                    centerX, centerY, Math.max(1.0f, glowRadius),
                    new float[]{0.0f, 0.35f, 1.0f},
                    new Color[]{
                            makeColor(layer[1], layer[2], layer[3], alpha),
                            makeColor(layer[1], layer[2], layer[3], alpha * 3 / 5),
                            makeColor(layer[1], layer[2], layer[3], 0)
                    }
            ));
            // Kinds 12, 5 and 2 map to widths 12, 5 and 2.4; any other kind gets 1.1.
            graphics.setStroke(new BasicStroke(layer[0] == 12 ? 12.0f : layer[0] == 5 ? 5.0f : layer[0] == 2 ? 2.4f : 1.1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            graphics.draw(shape);
        }
    }

    private static void paintOutlinedRect(Graphics2D graphics, float x, float y, float width, float height) {
        graphics.setColor(makeColor(255, 70, 128, 60));
        graphics.fill(new Rectangle2D.Float(x - 1.5f, y - 1.5f, width + 3.0f, height + 3.0f));
        graphics.setColor(makeColor(255, 92, 142, 235));
        graphics.fill(new Rectangle2D.Float(x, y, width, height));
    }

    /**
     * Builds a diagonal band that cuts the corner at (x, y), running from the line between (x, y +
     * unit) and (x + unit, y) inward by gap + 4, with two tapered arms about 5 pixels thick along
     * the edges. With unit 34 the horizontal arm reaches 34 + 15 + 40 = 89 pixels from the corner.
     */
    private static void paintRibbon(Graphics2D graphics, float x, float y, float unit, int dirX, int dirY) {
        float gap = 15.0f;
        Path2D ribbon = polygonPath(
                x, y + dirY * unit,
                x + dirX * unit, y,
                x + dirX * (unit + gap), y,
                x + dirX * (unit + gap + 40), y,
                x + dirX * (unit + gap + 34), y + dirY * 5,
                x + dirX * (unit + gap + 4), y + dirY * 5,
                x + dirX * 5, y + dirY * (unit + gap + 4),
                x + dirX * 5, y + dirY * (unit + gap + 30),
                x, y + dirY * (unit + gap + 36)
        );
        Graphics2D clipped = (Graphics2D) graphics.create();
        clipped.clip(ribbon);
        // The gradient is centred on the corner with radius unit * 2.4, so the band fades toward
        // the arm tips; filling the bounds under the clip paints only the ribbon.
        clipped.setPaint(new RadialGradientPaint(x, y, unit * 2.4f, new float[]{0.0f, 1.0f},
                new Color[]{makeColor(200, 30, 82, 120), makeColor(120, 16, 50, 30)}));
        clipped.fill(ribbon.getBounds2D());
        clipped.setStroke(new BasicStroke(1.0f));
        clipped.setColor(makeColor(255, 120, 160, 70));
        Rectangle2D bounds2D = ribbon.getBounds2D();
        for (double stripeX = bounds2D.getMinX() - bounds2D.getHeight(); stripeX < bounds2D.getMaxX(); stripeX += 3.2) {
            clipped.draw(new Line2D.Double(stripeX, bounds2D.getMaxY(), stripeX + bounds2D.getHeight(), bounds2D.getMinY()));
        }
        clipped.dispose();
        // The outline is drawn on the caller's graphics after the clipped copy is disposed, so the
        // full stroke width shows along the edge.
        graphics.setStroke(new BasicStroke(0.8f));
        graphics.setColor(makeColor(255, 110, 150, 120));
        graphics.draw(ribbon);
    }

    // Top edge height at x: raised where the corner panels sit.
    private static float surfaceOffset(float x, int width, int height) {
        float border = computeBorderSize(width, height);
        float inset = Math.round(border * 0.42f);
        // The first range covers the top-left panel's arm, which reaches border + 230; the second
        // covers the top-right panel starting at width - inset - 60. For width 400 and border 34,
        // x in 32..264 or 326..386 gives -4, and any other x gives 1.
        if (x >= border - 2 && x <= border + 230) {
            return -4.0f;
        }
        if (x >= width - inset - 60 && x <= width - inset) {
            return -4.0f;
        }
        return 1.0f;
    }

    static void renderDripBackground(class_332 context, int width, int height, int color) {
        GuiDrawCache.drawCached(context, encodedStrings[1], 0.0f, 0.0f, width, height,
                22, color, graphics -> paintDripEdges(width, height, graphics));
    }

    /**
     * The rotation is applied through the matrix stack, not painted into the image, so the same
     * icon serves every angle. The icon is offset by half its size to centre it on (x, y), and
     * popMatrix restores the transform for later drawing.
     */
    static void drawSpinner(class_332 context, float x, float y, int size, float angle, int color) {
        Matrix3x2fStack stack = context.method_51448();
        stack.pushMatrix();
        stack.translate(x, y);
        stack.rotate(angle);
        GuiDrawCache.drawCached(context, encodedStrings[2], -size / 2f, -size / 2f, size, size,
                2, color, graphics -> paintSpinnerIcon(size, graphics));
        stack.popMatrix();
    }

    /**
     * 0.414 approximates tan(22.5°), which gives equal sides to a regular octagon whose flat sides
     * lie radius from the centre.
     */
    private static Path2D octagonPath(float centerX, float centerY, float radius) {
        float cut = radius * 0.414f;
        return polygonPath(
                centerX - cut, centerY - radius,
                centerX + cut, centerY - radius,
                centerX + radius, centerY - cut,
                centerX + radius, centerY + cut,
                centerX + cut, centerY + radius,
                centerX - cut, centerY + radius,
                centerX - radius, centerY + cut,
                centerX - radius, centerY - cut
        );
    }

    /**
     * Reads coordinates as x, y pairs and closes the path. At least one pair is needed, and an odd
     * count throws ArrayIndexOutOfBoundsException on the unmatched last x.
     */
    private static Path2D polygonPath(float... points) {
        Path2D.Float path = new Path2D.Float();
        path.moveTo(points[0], points[1]);
        for (int index = 2; index < points.length; index += 2) {
            path.lineTo(points[index], points[index + 1]);
        }
        path.closePath();
        return path;
    }

    /**
     * Draws an arc starting at 70 degrees and sweeping 290 degrees counter-clockwise, leaving a
     * 70-degree gap, then fills an arrow head at the arc's start.
     */
    private static void paintSpinnerIcon(int size, Graphics2D graphics) {
        // Pulling the radius 2.2 in from the half size keeps the 1.9-wide round-capped stroke
        // inside the image; size 16 gives 5.8.
        float radius = size / 2.0f - 2.2f;
        float center = size / 2.0f;
        graphics.setColor(Color.WHITE);
        graphics.setStroke(new BasicStroke(1.9f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        graphics.draw(new Arc2D.Float(center - radius, center - radius, radius * 2f, radius * 2f, 70.0f, 290.0f, Arc2D.OPEN));
        double angleRad = Math.toRadians(70.0);
        float tipX = (float) (center + radius * Math.cos(angleRad));
        // Arc2D measures angles with y pointing up, so the sine term is subtracted; this places
        // the tip exactly at the arc's start.
        float tipY = (float) (center - radius * Math.sin(angleRad));
        double sin = Math.sin(angleRad);
        double cos = Math.cos(angleRad);
        // (sin, cos) points along the arc toward the gap and (cos, -sin) points outward along the
        // radius, so the head reaches 0.9 * tail into the gap and 0.55 * tail to each side of the
        // stroke; size 16 gives a tail of 4.16.
        float tail = size * 0.26f;
        // Arrow head at the open end of the arc
        graphics.fill(polygonPath(
                tipX + (float) (sin * tail * 0.9), tipY + (float) (cos * tail * 0.9),
                tipX - (float) (cos * tail * 0.55), tipY + (float) (sin * tail * 0.55),
                tipX + (float) (cos * tail * 0.55), tipY - (float) (sin * tail * 0.55)
        ));
    }

    /**
     * Paints three drip strips along the surface line: from just inside the left border to border
     * + 300, from 47% to 56% of the width, and ending just inside the right inset. Each strip is a
     * band with a wavy dripBottom edge, then gets a shading overlay, a bright edge stroke,
     * triangular drops and small glints.
     */
    private static void paintDripEdges(int width, int height, Graphics2D graphics) {
        float border = computeBorderSize(width, height);
        float inset = Math.round(border * 0.42f);
        // The seed depends only on width, and the number of random draws depends on segment
        // widths, so changing any loop here shifts every later random value, including the next
        // segment's phases.
        Random random = new Random(23050L + width);
        // Each segment is {startX, endX, depth}.
        for (float[] seg : new float[][]{{border + 4, border + 300, 12}, {width * 0.47f, width * 0.56f, 5}, {width - inset - 300, width - inset - 2, 11}}) {
            float startX = seg[0], endX = seg[1], depth = seg[2];
            // About one sample per 2 pixels, never fewer than 12: a 296-pixel segment gets 148
            // steps. Arrays hold steps + 1 samples so both ends are included.
            int steps = Math.max(12, Math.round((endX - startX) / 2f));
            float[] dripBottom = new float[steps + 1];
            float[] dripTop = new float[steps + 1];
            double phaseA = random.nextDouble() * 9.0, phaseB = random.nextDouble() * 9.0;
            for (int step = 0; step <= steps; step++) {
                float t = (float) step / steps;
                float x = startX + (endX - startX) * t;
                // sin(πt)^0.55 is 0 at both ends and 1 in the middle, with fuller shoulders than a
                // plain sine. Wobble stays within 0.64..1.0, so at t = 0.5 with depth 12 and
                // wobble 0.82, dripBottom is the surface value minus 9.84.
                double shape = Math.pow(Math.sin(Math.PI * t), 0.55);
                double wobble = 0.82 + 0.10 * Math.sin(t * 23f + phaseA) + 0.08 * Math.sin(t * 61f + phaseB);
                dripTop[step] = surfaceOffset(x, width, height) + 1.6f;
                dripBottom[step] = surfaceOffset(x, width, height) - (float) (depth * shape * wobble);
            }

            // The outline runs forward along dripBottom and back along dripTop, closing a single
            // band.
            Path2D.Float body = new Path2D.Float();
            body.moveTo(startX, dripTop[0]);
            for (int step = 0; step <= steps; step++) {
                body.lineTo(startX + (endX - startX) * step / steps, dripBottom[step]);
            }
            for (int step = steps; step >= 0; step--) {
                body.lineTo(startX + (endX - startX) * step / steps, dripTop[step]);
            }
            body.closePath();
            // Gradient coordinates are absolute y values, from -depth - 9 to 3, because every y in
            // the strip lies near the surface line.
            graphics.setPaint(new GradientPaint(0, -depth - 9, makeColor(255, 255, 255, 252), 0, 3, makeColor(196, 214, 240, 246)));
            graphics.fill(body);

            Graphics2D clip = (Graphics2D) graphics.create();
            clip.clip(body);
            clip.setPaint(new GradientPaint(0, -3, makeColor(150, 172, 214, 0), 0, 3, makeColor(150, 172, 214, 150)));
            clip.fill(body.getBounds2D());
            clip.dispose();

            // Only the dripBottom edge is stroked; the dripTop side gets no line.
            Path2D.Float bottomEdge = new Path2D.Float();
            bottomEdge.moveTo(startX, dripBottom[0]);
            for (int step = 1; step <= steps; step++) {
                bottomEdge.lineTo(startX + (endX - startX) * step / steps, dripBottom[step]);
            }
            graphics.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            graphics.setColor(makeColor(255, 255, 255, 255));
            graphics.draw(bottomEdge);

            // Drops start 6 to 14 pixels in, are spaced 9 to 26 pixels apart and stop 6 pixels
            // before the end. Their length uses the same sine taper plus 2, so drops near the ends
            // are shortest.
            for (float x = startX + 6 + random.nextFloat() * 8; x < endX - 6; x += 9 + random.nextFloat() * 17) {
                float dropHeight = (float) ((3 + random.nextFloat() * 10) * Math.sin(Math.PI * ((x - startX) / (endX - startX))) + 2);
                float dropWidth = 2.2f + random.nextFloat() * 2.2f;
                float dropTop = surfaceOffset(x, width, height) + 1.0f;
                // A triangle with its flat side on the surface line and its tip dropHeight further
                // in y, shifted right by 10% of its width.
                Path2D drop = polygonPath(x - dropWidth / 2f, dropTop, x + dropWidth / 2f, dropTop, x + dropWidth * 0.1f, dropTop + dropHeight);
                graphics.setPaint(new GradientPaint(0, dropTop, makeColor(236, 246, 255, 240), 0, dropTop + dropHeight, makeColor(190, 220, 255, 60)));
                graphics.fill(drop);
            }
            // About one glint per 12 pixels of width. Each uses the nearest sample index clamped
            // to 0..steps and a y between dripBottom and dripTop, with a range of at least 1.
            for (int step = 0; step < (endX - startX) / 12f; step++) {
                float x = startX + random.nextFloat() * (endX - startX);
                int index = Math.min(steps, Math.max(0, Math.round((x - startX) / (endX - startX) * steps)));
                float y = dripBottom[index] + random.nextFloat() * Math.max(1, dripTop[index] - dripBottom[index] - 1);
                graphics.setColor(makeColor(255, 255, 255, 200));
                graphics.fill(new Ellipse2D.Float(x - 0.6f, y - 0.6f, 1.2f, 1.2f));
            }
        }
    }

    /**
     * Paints a dark translucent band 77 pixels high with reddish glow particles and two slanted
     * stripes near originX, then an octagonal badge centred at (51, 44) and a fading underline.
     */
    private static void paintHeaderContent(int width, int originX, Graphics2D graphics) {
        Graphics2D clipped = (Graphics2D) graphics.create();
        // The rounded rectangle is 400 high, but the second clip stops it at 77, so only the top
        // corners are rounded.
        clipped.clip(Branding.roundedRect(2.0, 2.0, width - 4, 400.0));
        clipped.clip(new Rectangle2D.Float(0, 0, width, 77));
        clipped.setPaint(new GradientPaint(0, 0, makeColor(6, 4, 8, 130), 0, 77, makeColor(6, 4, 8, 50)));
        clipped.fillRect(0, 0, width, 77);

        // The fixed seed gives the same particles on every paint. Every third particle (indices 2,
        // 5, 8 and so on) goes to a 220-pixel zone starting 330 pixels from the right edge; the
        // rest go to a 300-pixel zone starting at originX.
        Random random = new Random(77L);
        for (int particle = 0; particle < 26; particle++) {
            int onRight = particle % 3 == 2 ? 1 : 0;
            float x = onRight != 0 ? width - 330 + random.nextFloat() * 220 : originX + random.nextFloat() * 300;
            float y = 8 + random.nextFloat() * 66, radius = 18 + random.nextFloat() * 58;
            // Right-side particles are fainter: alpha 22..51 instead of 34..63.
            int alpha = (onRight != 0 ? 22 : 34) + random.nextInt(30);
            clipped.setPaint(new RadialGradientPaint(x, y, radius, new float[]{0.0f, 1.0f},
                    new Color[]{makeColor(176, 24, 70, alpha), makeColor(176, 24, 70, 0)}));
            clipped.fill(new Ellipse2D.Float(x - radius, y - radius, radius * 2f, radius * 2f));
        }

        // Both stripes are parallelograms whose top edge sits 30 pixels right of the bottom: the
        // first is bright and 10 wide, the second fainter and 28 wide.
        float ribbonX = originX + 30;
        clipped.setPaint(new GradientPaint(0, 0, makeColor(255, 82, 138, 235), 0, 77, makeColor(190, 26, 78, 90)));
        clipped.fill(polygonPath(ribbonX + 30, 0, ribbonX + 40, 0, ribbonX + 10, 77, ribbonX, 77));
        clipped.setPaint(new GradientPaint(0, 0, makeColor(255, 82, 138, 70), 0, 77, makeColor(190, 26, 78, 0)));
        clipped.fill(polygonPath(ribbonX + 52, 0, ribbonX + 80, 0, ribbonX + 50, 77, ribbonX + 22, 77));
        clipped.dispose();

        // The badge and underline are drawn on graphics itself, outside the band clip; the badge
        // spans y 11 to 77.
        Path2D headerPath = octagonPath(51, 44, 33);
        graphics.setPaint(new GradientPaint(0, 10, makeColor(30, 14, 22, 235), 0, 78, makeColor(12, 8, 12, 235)));
        graphics.fill(headerPath);
        graphics.setPaint(new RadialGradientPaint(51, 44, 33, new float[]{0.0f, 1.0f},
                new Color[]{makeColor(200, 30, 80, 70), makeColor(200, 30, 80, 0)}));
        graphics.fill(headerPath);
        graphics.setStroke(new BasicStroke(1.2f));
        graphics.setPaint(new GradientPaint(18, 11, makeColor(255, 110, 155, 200), 84, 77, makeColor(150, 40, 80, 90)));
        graphics.draw(headerPath);

        // The underline is inset 20 pixels on each side and reaches zero alpha at 55% of the
        // width; a non-cyclic GradientPaint keeps that end colour beyond it, so the right part is
        // invisible.
        graphics.setPaint(new GradientPaint(20, 0, makeColor(255, 70, 128, 200), width * 0.55f, 0, makeColor(255, 70, 128, 0)));
        graphics.fill(new Rectangle2D.Float(20, 76.4f, width - 40, 1.3f));
    }

    /**
     * Paints five clusters of 16 soft radial blobs, 26 faint curved streaks, diagonal hatching and
     * scattered specks, then darkens the edges with a vignette.
     */
    private static void paintNebula(int width, int height, Graphics2D graphics) {
        // This clip is set on the caller's graphics itself, not on a copy, and limits everything
        // drawn after it.
        graphics.clip(Branding.roundedRect(2.0, 2.0, width - 4, height - 4));
        // The seed mixes width and height, so each canvas size gets its own fixed layout.
        Random random = new Random(450654L + width * 31L + height);

        // Each cloud is {centre x fraction, centre y fraction, spread}. A blob lands within
        // spread/2 of the centre in x and 0.45 * spread in y, so on a 400-wide canvas the first
        // cloud spans x 12..180.
        for (float[] cloud : new float[][]{{0.24f, 0.05f, 0.42f}, {0.86f, 0.05f, 0.30f}, {0.04f, 0.94f, 0.34f}, {0.96f, 0.90f, 0.30f}, {0.60f, 0.30f, 0.30f}}) {
            for (int blob = 0; blob < 16; blob++) {
                float blobX = (cloud[0] + (random.nextFloat() - 0.5f) * cloud[2]) * width;
                float blobY = (cloud[1] + (random.nextFloat() - 0.5f) * cloud[2] * 0.9f) * height;
                float blobRadius = 26 + random.nextFloat() * 120;
                int alpha = 12 + random.nextInt(24);
                // The darker tone gets 8 more alpha. Each gradient ends in the same RGB at zero
                // alpha, so blobs fade without shifting colour.
                Color color = random.nextBoolean() ? makeColor(170, 22, 66, alpha) : makeColor(96, 12, 40, alpha + 8);
                graphics.setPaint(new RadialGradientPaint(blobX, blobY, blobRadius, new float[]{0.0f, 1.0f},
                        new Color[]{color, makeColor(color.getRed(), color.getGreen(), color.getBlue(), 0)}));
                graphics.fill(new Ellipse2D.Float(blobX - blobRadius, blobY - blobRadius, blobRadius * 2f, blobRadius * 2f));
            }
        }

        graphics.setStroke(new BasicStroke(1.1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int streak = 0; streak < 26; streak++) {
            float x = random.nextFloat() * width, y = random.nextFloat() * height, length = 60 + random.nextFloat() * 140;
            graphics.setColor(makeColor(255, 74, 124, 9 + random.nextInt(12)));
            graphics.draw(new CubicCurve2D.Float(x, y, x + length * 0.3f, y - 30 + random.nextFloat() * 20, x + length * 0.7f, y + 12 - random.nextFloat() * 30, x + length, y - 10 + random.nextFloat() * 20));
        }

        graphics.setStroke(new BasicStroke(0.55f));
        graphics.setColor(makeColor(255, 255, 255, 5));
        // Each line shifts right by 0.58 of the height from bottom to top, so starting one height
        // left of the canvas covers the left side; lines are 6 pixels apart.
        for (float x = -height; x < width; x += 6) {
            graphics.draw(new Line2D.Float(x, height, x + height * 0.58f, 0));
        }

        // Integer division gives one speck per 70 square pixels: 400 by 300 gives 1714.
        int speckCount = width * height / 70;
        for (int speck = 0; speck < speckCount; speck++) {
            graphics.setColor(makeColor(255, 196, 216, 5 + random.nextInt(10)));
            graphics.fill(new Rectangle2D.Float(random.nextFloat() * width, random.nextFloat() * height, 0.9f, 0.9f));
        }

        // Fractions start at 0.5, so the inner half of the radius stays clear and alpha then rises
        // to 80 at 0.64 of the larger side.
        graphics.setPaint(new RadialGradientPaint(width / 2f, height / 2f, Math.max(width, height) * 0.64f,
                new float[]{0.5f, 1.0f}, new Color[]{makeColor(0, 0, 0, 0), makeColor(0, 0, 0, 80)}));
        graphics.fillRect(0, 0, width, height);
    }
}

/*
 * Time-driven animation helpers for a HUD: easing curves, quantized colour math, and effects drawn
 * through a HudPainter and its graphics pose stack. The effects read the wall clock themselves, so
 * drawing one each frame with the same arguments animates it without any stored state. Each effect
 * that changes the pose pushes a matrix first and pops it after drawing, so later drawing is
 * untouched. ValueTracker is the stateful part: it keeps one transition per string key and returns
 * an eased value that moves toward the latest target.
 */
package gr.renrenix;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix3x2fStack;

final class AnimationUtils {
   // When set, the decorative particle and shine effects are skipped.
   static volatile boolean disabled;

   private AnimationUtils() {
   }

   /**
    * Wall-clock milliseconds; every effect and transition times itself from this.
    */
   static long now() {
      return System.currentTimeMillis();
   }

   static float clamp01(float v) {
      return Math.clamp(v, 0.0F, 1.0F);
   }

   /**
    * Linear progress after the delay, clamped to 0..1; e.g. start 1000, now 1300, delay 100,
    * duration 400 gives 200/400 = 0.5.
    */
   static float progress(long startedAt, long now, int delayMs, int durationMs) {
      return clamp01((float)(now - startedAt - delayMs) / durationMs);
   }

   /**
    * Fast start, slow finish; 0.5 maps to 1 - 0.125 = 0.875.
    */
   static float easeOutCubic(float v) {
      v = clamp01(v);
      return 1.0F - (1.0F - v) * (1.0F - v) * (1.0F - v);
   }

   /**
    * Steeper than cubic; 0.5 maps to 1 - 1/32 = 0.96875.
    */
   static float easeOutQuint(float v) {
      v = clamp01(v);
      float inv = 1.0F - v;
      return 1.0F - inv * inv * inv * inv * inv;
   }

   /**
    * Overshoots past 1 before settling: 0 gives 0, 1 gives 1, but 0.8 gives about 1.042.
    */
   static float easeOutBack(float v) {
      v = clamp01(v);
      float s = 1.55F;
      float t = v - 1.0F;
      return 1.0F + (s + 1.0F) * t * t * t + s * t * t;
   }

   /**
    * Sine wave between 0 and 1 with speed cycles per second; offset shifts the phase in radians.
    */
   static float pulse(double speed, double offset) {
      return (float)(0.5 + 0.5 * Math.sin(now() / 1000.0 * speed * Math.PI * 2.0 + offset));
   }

   // Scales the color's alpha, quantized to 32 steps.
   static int withAlpha(int color, float alpha) {
      int base = color >>> 24;
      // Alpha 0.5 becomes 16/32, so a base alpha of 255 becomes round(127.5) = 128; the RGB bits
      // pass through unchanged.
      int a = Math.round(base * Math.round(clamp01(alpha) * 32.0F) / 32.0F);
      return a << 24 | color & 16777215;
   }

   // Blends two ARGB colors per channel, with the factor quantized to 12 steps.
   static int blendColor(int a, int b, float t) {
      // t = 0.5 gives q = 6/12; a channel going from 0 to 255 then becomes round(127.5) = 128.
      float q = Math.round(clamp01(t) * 12.0F) / 12.0F;
      int alphaA = a >>> 24;
      int alphaB = b >>> 24;
      int aR = a >> 16 & 0xFF;
      int aG = a >> 8 & 0xFF;
      int aB = a & 0xFF;
      int bR = b >> 16 & 0xFF;
      int bG = b >> 8 & 0xFF;
      int bB = b & 0xFF;
      return Math.round(alphaA + (alphaB - alphaA) * q) << 24
         | Math.round(aR + (bR - aR) * q) << 16
         | Math.round(aG + (bG - aG) * q) << 8
         | Math.round(aB + (bB - aB) * q);
   }

   static void drawSlashMark(HudPainter renderer, int x, int y, int w, int h, float progress, int color) {
      // Draws only while progress is strictly inside 0..1, so a finished or unstarted slash costs
      // nothing.
      if (!disabled && !(progress <= 0.0F) && !(progress >= 1.0F)) {
         renderer.graphics.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
         Matrix3x2fStack pose = renderer.graphics.method_51448();
         pose.pushMatrix();
         float eased = easeOutCubic(progress);
         // The band's centre slides from x - h to x + w + h as eased progress goes from 0 to 1, so
         // it enters and leaves fully outside the box.
         float left = x + (-h + (w + h * 2) * eased);
         float top = y + h / 2.0F;
         pose.translate(left, top);
         pose.rotate(0.42F);
         // Fade is 0 at both ends and peaks at progress 0.5. The three nested bands below, each
         // wider and fainter than the last, are drawn in the rotated frame.
         float fade = (float)Math.sin(progress * Math.PI);
         renderer.fillRect(-11, -h, 22, h * 2, withAlpha(color, 0.18F * fade));
         renderer.fillRect(-4, -h, 8, h * 2, withAlpha(color, 0.32F * fade));
         renderer.fillRect(-1, -h, 2, h * 2, withAlpha(color, 0.45F * fade));
         pose.popMatrix();
         renderer.graphics.method_44380();
      }
   }

   static void drawSpark(HudPainter renderer, float x, float y, float radius, int color, float alpha) {
      // Nearly invisible sparks are skipped. The rotation grows with alpha, reaching about a
      // quarter turn of 45 degrees at full alpha.
      if (!(alpha <= 0.02F)) {
         Matrix3x2fStack pose = renderer.graphics.method_51448();
         pose.pushMatrix();
         pose.translate(x, y);
         pose.rotate(0.785F * alpha);
         int r = Math.round(radius);
         int glowRadius = Math.round(radius * 2.4F);
         renderer.drawGlowAlpha(0.0F, 0.0F, glowRadius, withAlpha(color, 0.55F), alpha);
         renderer.fillBox(-r, 0.0F, r * 2, 1, 1, withAlpha(-1, alpha));
         renderer.fillBox(0.0F, -r, 1, r * 2, 1, withAlpha(-1, alpha));
         renderer.fillBox(-1.0F, -1.0F, 3, 3, 1, withAlpha(color, alpha));
         pose.popMatrix();
      }
   }

   static void drawSparks(
      HudPainter renderer, float centerX, float centerY, int spreadX, int spreadY, int count, int color, int seed, float intensity
   ) {
      if (!disabled) {
         double sec = now() / 1000.0;

         for (int i = 0; i < count; i++) {
            // Each spark gets one of five speeds, from 0.42 to 0.70 cycles per second, fixed by
            // its index and the seed.
            double speed = 0.42 + (i * 37 + seed) % 5 * 0.07;
            double raw = sec * speed + (seed * 0.61 + i * 0.37);
            double phase = raw - Math.floor(raw);
            // A spark is visible only in the first 45% of each cycle, and its alpha rises and
            // falls over that span.
            if (!(phase > 0.45)) {
               float alpha = (float)Math.sin(phase / 0.45 * Math.PI) * intensity;
               // The hash includes the cycle number floor(raw). The position therefore stays fixed
               // within a cycle and jumps to a new one each cycle.
               long hash = seed * 7919L + i * 104729L + (long)Math.floor(raw) * 31L & 65535L;
               // The low byte picks x and the next byte picks y, each mapped to -1..1 of the
               // spread; a byte of 255 gives +spreadX.
               float outX = centerX + ((hash & 255L) / 255.0F - 0.5F) * 2.0F * spreadX;
               float outY = centerY + ((hash >> 8 & 255L) / 255.0F - 0.5F) * 2.0F * spreadY;
               drawSpark(renderer, outX, outY, 3 + i % 3, color, alpha);
            }
         }
      }
   }

   static void drawRain(HudPainter renderer, int x, int y, int w, int h, int count, int color, int seed) {
      if (!disabled) {
         double sec = now() / 1000.0;
         renderer.graphics.method_44379(x, y, x + w, y + h);

         for (int i = 0; i < count; i++) {
            // Speeds run from 0.035 to 0.071 cycles per second, so each mote takes roughly 14 to
            // 29 seconds per pass.
            double speed = 0.035 + (i * 13 + seed) % 7 * 0.006;
            double raw = sec * speed + i * 0.618 + seed * 0.13;
            double phase = raw - Math.floor(raw);
            float sway = (float)Math.sin(sec * 0.8 + i * 1.7);
            // The 0.381966 step spreads indices across the inner width with a 6-pixel margin, and
            // the sway adds up to 9 pixels either way.
            int outX = Math.round(x + 6 + (float)(w - 12) * (float)((i * 0.381966 + seed * 0.17) % 1.0) + sway * 9.0F);
            // As phase goes from 0 to 1, the mote climbs from the bottom edge to 8 pixels above
            // the top and then wraps back to the bottom.
            int outY = Math.round(y + h - (h + 8) * (float)phase);
            int size = i % 4 == 0 ? 3 : 2;
            float alpha = (float)Math.sin(phase * Math.PI);
            // Every fourth mote is larger, glows, and is drawn at 0.8 of the fade instead of 0.45.
            if (i % 4 == 0) {
               renderer.drawGlowAlpha(outX, outY, 7, withAlpha(color, 0.5F), alpha);
            }

            int drawColor = withAlpha(color, alpha * (i % 4 == 0 ? 0.8F : 0.45F));
            renderer.fillBox(outX, outY, size, size, 1, drawColor);
         }

         renderer.graphics.method_44380();
      }
   }

   static void drawSpinningSquare(
      HudPainter renderer, float centerX, float centerY, int halfSize, int colorA, int colorB, double angleDegrees, int colorC
   ) {
      if (!disabled) {
         Matrix3x2fStack pose = renderer.graphics.method_51448();
         pose.pushMatrix();
         pose.translate(centerX, centerY);
         // Rotation is about the given centre because the translate comes first.
         pose.rotate((float)Math.toRadians(angleDegrees));
         renderer.drawArc(-halfSize, -halfSize, halfSize * 2, halfSize * 2, colorA, 0, colorB, colorC);
         pose.popMatrix();
      }
   }

   // Runs a short trail of sparks around the rectangle's border.
   static void drawPerimeterSparks(HudPainter renderer, int x, int y, int w, int h, double speed, int color, float intensity) {
      if (!disabled && !(intensity <= 0.02F)) {
         double perimeter = 2.0 * (w + h);
         // Speed is in laps per second; the distance is measured clockwise from the top-left
         // corner.
         double distance = now() / 1000.0 * speed * perimeter;
         distance %= perimeter;

         for (int i = 0; i < 6; i++) {
            double spaced = distance - i * 5;
            // Adding the perimeter before the modulo wraps trailing sparks that fall behind the
            // start back onto the last edge.
            spaced = (spaced + perimeter) % perimeter;
            float px;
            float py;
            // The edges are walked as top left to right, right top to bottom, bottom right to
            // left, then left bottom to top. With w = 100 and h = 20, a distance of 110 lands on
            // the right edge at y + 10.
            if (spaced < w) {
               px = (float)(x + spaced);
               py = y;
            } else if (spaced < w + h) {
               px = x + w;
               py = (float)(y + spaced - w);
            } else if (spaced < 2 * w + h) {
               px = (float)(x + w - (spaced - w - h));
               py = y + h;
            } else {
               px = x;
               py = (float)(y + h - (spaced - 2 * w - h));
            }

            // Six sparks trail 5 pixels apart, fading linearly from full intensity to one sixth;
            // only the leader glows.
            float alpha = intensity * (1.0F - i / 6.0F);
            if (i == 0) {
               renderer.drawGlowAlpha(Math.round(px), Math.round(py), 11, color, alpha);
            }

            renderer.fillBox(Math.round(px) - 1, Math.round(py) - 1, 2, 2, 1, withAlpha(-1, alpha * 0.9F));
         }
      }
   }

   static final class ValueTracker {
      private final Map<String, AnimationUtils.ValueTracker.Transition> transitions = new HashMap<>();

      /**
       * The first call for a key animates from 0 after delayMs and marks the transition settled. A
       * later change of target starts from the currently shown value, so the value never jumps.
       * Calling again with the same target reuses the running transition.
       */
      double animateTo(String key, double target, int delayMs) {
         long now = AnimationUtils.now();
         AnimationUtils.ValueTracker.Transition transition = this.transitions.get(key);
         if (transition == null) {
            transition = new AnimationUtils.ValueTracker.Transition(
               0.0, target, now + delayMs, scaleDuration(target, 760), true
            );
            this.transitions.put(key, transition);
         } else if (transition.to != target) {
            double current = currentValue(transition, now);
            double delta = Math.abs(target - transition.to);
            // Changes under 2 from the previous target get a quick 220 ms glide. Larger changes
            // are timed from the remaining distance.
            boolean continuous = delta < 2.0;
            int duration = continuous ? 220 : scaleDuration(target - current, 620);
            transition = new AnimationUtils.ValueTracker.Transition(current, target, now, duration, false);
            this.transitions.put(key, transition);
         }

         return currentValue(transition, now);
      }

      long animateLong(String key, long target) {
         return this.animateLongDelayed(key, target, 0);
      }

      long animateLongDelayed(String key, long target, int delayMs) {
         return Math.round(this.animateTo(key, target, delayMs));
      }

      /**
       * Gives a signed fade for 900 ms after a target change: 1 at the change, 0.25 at 450 ms,
       * negative when the value falls. The initial settled transition always gives 0.
       */
      float getFade(String key) {
         AnimationUtils.ValueTracker.Transition transition = this.transitions.get(key);
         if (transition != null && !transition.settled) {
            float progress = AnimationUtils.clamp01((AnimationUtils.now() - transition.startTime) / 900.0F);
            float direction = transition.to >= transition.from ? 1 : -1;
            return (1.0F - progress) * (1.0F - progress) * direction;
         } else {
            return 0.0F;
         }
      }

      double getDelta(String key) {
         AnimationUtils.ValueTracker.Transition transition = this.transitions.get(key);
         // Stays nonzero after the animation ends, until the next target change replaces the
         // transition.
         return transition != null && !transition.settled ? transition.to - transition.from : 0.0;
      }

      // Shortens the animation for very large changes.
      private static int scaleDuration(double delta, int base) {
         double magnitude = Math.abs(delta);
         // With base 760, a change of 50,000 gets 520 ms and one of 200,000 gets 420 ms.
         if (magnitude >= 100000.0) {
            return Math.min(base, 420);
         } else {
            return magnitude >= 10000.0 ? Math.min(base, 520) : base;
         }
      }

      // The value snaps to the target once 88% of the duration has passed.
      private static double currentValue(AnimationUtils.ValueTracker.Transition transition, long now) {
         // Before a delayed start, p clamps to 0 and the value stays at from. Easing over the
         // first 88% means a 760 ms transition at 334 ms shows about 87% of the change.
         float p = AnimationUtils.clamp01((float)(now - transition.startTime) / transition.duration);
         if (p >= 0.88F) {
            return transition.to;
         } else {
            float eased = AnimationUtils.easeOutCubic(p / 0.88F);
            return transition.from + (transition.to - transition.from) * eased;
         }
      }

      void clear() {
         // The next call for any key starts again from 0 as a settled transition.
         this.transitions.clear();
      }

      /**
       * The settled flag is true only for the first transition created for a key.
       */
      private record Transition(double from, double to, long startTime, int duration, boolean settled) {
      }
   }
}

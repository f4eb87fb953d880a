// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

// Draw calls become elements of the render state; nothing is rasterized.
public class class_332 {
    public final class_8214 field_44659 = new class_8214();
    public final class_11246 field_59826 = new class_11246();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        method_25296(x1, y1, x2, y2, color, color);
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        field_59826.method_70919(new Element());
    }

    public void method_51427(class_1799 stack, int x, int y) {
        field_59826.method_70919(new Element());
    }

    public void method_70856(class_10017 state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraAngle, int x1, int y1, int x2, int y2) {
        field_59826.method_70919(new Element());
    }

    /**
     * The area is pushed as given, without the pose matrix the game applies to it first.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        field_44659.push(new class_8030(x1, y1, x2 - x1, y2 - y1));
    }

    public void method_44380() {
        field_44659.pop();
    }

    // A new root layer and the blur under it only order what the renderer, which is not rebuilt, draws.
    public void method_71048() {
    }

    public void method_71278() {
    }

    // A fill, item or entity drawn: the render state counts them, nothing reads what they hold.
    private static final class Element implements class_11244 {
    }

    // Each pushed area is cut to the one below it.
    public static class class_8214 {
        private final Deque<class_8030> stack = new ArrayDeque<>();

        void push(class_8030 rect) {
            class_8030 below = stack.peek();
            if (below != null) {
                int x1 = Math.max(rect.x(), below.x()), y1 = Math.max(rect.y(), below.y());
                int x2 = Math.min(rect.x() + rect.width(), below.x() + below.width());
                int y2 = Math.min(rect.y() + rect.height(), below.y() + below.height());
                rect = new class_8030(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
            }
            stack.push(rect);
        }

        /**
         * Popping an empty stack throws NoSuchElementException, where the game throws
         * IllegalStateException.
         */
        void pop() {
            stack.pop();
        }

        public class_8030 method_70863() {
            return stack.peek();
        }
    }
}

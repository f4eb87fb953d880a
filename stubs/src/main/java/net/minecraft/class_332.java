// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2f;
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
        field_59826.method_70919(new Fill(new Matrix3x2f(matrices), x1, y1, x2, y2, colorTop, colorBottom, field_44659.method_70863()));
    }

    public void method_51427(class_1799 stack, int x, int y) {
        field_59826.method_70919(new Item(stack, new Matrix3x2f(matrices), x, y, field_44659.method_70863()));
    }

    public void method_70856(class_10017 state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraAngle, int x1, int y1, int x2, int y2) {
        field_59826.method_70919(new Entity(state, scale, translation, rotation, cameraAngle, x1, y1, x2, y2));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        field_44659.push(new class_8030(x1, y1, x2 - x1, y2 - y1));
    }

    public void method_44380() {
        field_44659.pop();
    }

    public void method_71048() {
        field_59826.rootLayers++;
    }

    public void method_71278() {
        field_59826.blurLayer = field_59826.rootLayers;
    }

    public record Fill(Matrix3x2f pose, int x1, int y1, int x2, int y2, int colorTop, int colorBottom, class_8030 scissor) implements class_11244 {
    }

    public record Item(class_1799 stack, Matrix3x2f pose, int x, int y, class_8030 scissor) implements class_11244 {
    }

    public record Entity(class_10017 state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraAngle,
            int x1, int y1, int x2, int y2) implements class_11244 {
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

        void pop() {
            stack.pop();
        }

        public class_8030 method_70863() {
            return stack.peek();
        }
    }
}

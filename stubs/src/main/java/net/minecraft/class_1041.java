// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_1041 {
    private final long handle;
    public int width;
    public int height;
    public int scaleFactor;

    public class_1041(long handle, int width, int height, int scaleFactor) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    public long method_4490() {
        return handle;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4495() {
        return scaleFactor;
    }

    public int method_4486() {
        return (width + scaleFactor - 1) / scaleFactor;
    }

    public int method_4502() {
        return (height + scaleFactor - 1) / scaleFactor;
    }
}

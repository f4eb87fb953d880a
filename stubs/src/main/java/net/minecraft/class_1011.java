// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

// ARGB pixels in memory.
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Unsupported image format");
        }
        class_1011 result = new class_1011(image.getWidth(), image.getHeight(), true);
        image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
        return result;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /**
     * There is no bounds check, so x equal to width on row 0 reads pixel (0, 1). Minecraft throws
     * for coordinates outside the image.
     */
    public int method_61940(int x, int y) {
        return pixels[x + y * width];
    }

    public void method_61941(int x, int y, int argb) {
        pixels[x + y * width] = argb;
    }

    @Override
    public void close() {
        pixels = null;
    }
}

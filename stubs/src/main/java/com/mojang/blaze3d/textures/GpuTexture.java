// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    private final TextureFormat format;
    private final int width;
    private final int height;
    private boolean closed;

    protected GpuTexture(TextureFormat format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only sets the flag here; Minecraft's textures also free their GPU texture on close.
        closed = true;
    }
}

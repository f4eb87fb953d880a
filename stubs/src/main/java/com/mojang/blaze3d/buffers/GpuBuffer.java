// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.buffers;

public abstract class GpuBuffer implements AutoCloseable {
    private final int size;
    private boolean closed;

    protected GpuBuffer(int size) {
        this.size = size;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}

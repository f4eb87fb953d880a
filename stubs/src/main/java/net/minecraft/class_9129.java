// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.Arrays;

// A growable byte buffer with reader and writer indexes; reading past the written bytes throws.
public class class_9129 {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /**
     * A plain growable array with no registries, where the game's buffer wraps a Netty buffer
     * together with a registry manager.
     */
    public class_9129() {
        this(new byte[0]);
    }

    // Wraps received bytes: all of them are readable.
    public class_9129(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public byte readByte() {
        checkReadable(1);
        return data[readerIndex++];
    }

    public class_9129 method_52979(byte[] dst) {
        checkReadable(dst.length);
        System.arraycopy(data, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    /**
     * A negative length passes the check here and moves the reader index back, where Netty throws.
     */
    public class_9129 method_52994(int length) {
        checkReadable(length);
        readerIndex += length;
        return this;
    }

    public class_9129 method_52997(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public class_9129 method_52983(byte[] src) {
        ensureWritable(src.length);
        System.arraycopy(src, 0, data, writerIndex, src.length);
        writerIndex += src.length;
        return this;
    }

    private void checkReadable(int length) {
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    private void ensureWritable(int length) {
        if (writerIndex + length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + length));
        }
    }
}

package d;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable buffer of bytes; size is the number of bytes it holds. Bytes are written at the end
 * and moved out from the front.
 */
public final class Buffer {
    byte[] data = new byte[32];
    public long size;

    /**
     * Moves the first byteCount bytes of source to the end of this buffer.
     */
    public void write(Buffer source, long byteCount) {
        if (byteCount < 0 || byteCount > source.size)
            throw new IllegalArgumentException("byteCount " + byteCount + " of " + source.size);

        int count = (int) byteCount;
        write(source.data, 0, count);
        System.arraycopy(source.data, count, source.data, 0, (int) source.size - count);
        source.size -= count;
    }

    /**
     * Writes the string as UTF-8.
     */
    public Buffer writeUtf8(String string) {
        return write(string.getBytes(StandardCharsets.UTF_8));
    }

    public Buffer write(ByteString byteString) {
        return write(byteString.data);
    }

    public Buffer write(byte[] source) {
        return write(source, 0, source.length);
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        if (offset < 0 || byteCount < 0 || offset + byteCount > source.length)
            throw new ArrayIndexOutOfBoundsException("offset " + offset + ", byteCount " + byteCount);

        int end = (int) size;
        if (end + byteCount > data.length)
            data = Arrays.copyOf(data, Math.max(data.length * 2, end + byteCount));
        System.arraycopy(source, offset, data, end, byteCount);
        size += byteCount;
        return this;
    }

    /**
     * Writes one byte, the low 8 bits of b.
     */
    public Buffer writeByte(int b) {
        return write(new byte[]{(byte) b});
    }

    /**
     * Writes a big-endian short.
     */
    public Buffer writeShort(int s) {
        return write(new byte[]{(byte) (s >>> 8), (byte) s});
    }

    /**
     * Writes a big-endian int.
     */
    public Buffer writeInt(int i) {
        return write(new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
    }

    /**
     * Writes a big-endian long.
     */
    public Buffer writeLong(long v) {
        return writeInt((int) (v >>> 32)).writeInt((int) v);
    }

    /**
     * Writes a little-endian long.
     */
    public Buffer writeLongLe(long v) {
        return writeLong(Long.reverseBytes(v));
    }

    /**
     * The number of bytes ready to be emitted: all that the buffer holds.
     */
    public long size() {
        return size;
    }
}

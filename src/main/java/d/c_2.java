package d;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable buffer of bytes; b is the number of bytes it holds. Bytes are written at the end and
 * moved out from the front.
 */
public final class c_2 {
    byte[] data = new byte[32];
    public long b;

    /**
     * Moves the first byteCount bytes of source to the end of this buffer.
     */
    public void a_(c_2 source, long byteCount) {
        if (byteCount < 0 || byteCount > source.b)
            throw new IllegalArgumentException("byteCount " + byteCount + " of " + source.b);

        int count = (int) byteCount;
        b(source.data, 0, count);
        System.arraycopy(source.data, count, source.data, 0, (int) source.b - count);
        source.b -= count;
    }

    /**
     * Writes the string as UTF-8.
     */
    public c_2 a(String string) {
        return b(string.getBytes(StandardCharsets.UTF_8));
    }

    public c_2 a(f byteString) {
        return b(byteString.data);
    }

    public c_2 b(byte[] source) {
        return b(source, 0, source.length);
    }

    public c_2 b(byte[] source, int offset, int byteCount) {
        if (offset < 0 || byteCount < 0 || offset + byteCount > source.length)
            throw new ArrayIndexOutOfBoundsException("offset " + offset + ", byteCount " + byteCount);

        int size = (int) b;
        if (size + byteCount > data.length)
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + byteCount));
        System.arraycopy(source, offset, data, size, byteCount);
        b += byteCount;
        return this;
    }

    /**
     * Writes one byte, the low 8 bits of b.
     */
    public c_2 b(int b) {
        return b(new byte[]{(byte) b});
    }

    /**
     * Writes a big-endian short.
     */
    public c_2 c(int s) {
        return b(new byte[]{(byte) (s >>> 8), (byte) s});
    }

    /**
     * Writes a big-endian int.
     */
    public c_2 d(int i) {
        return b(new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
    }

    /**
     * Writes a big-endian long.
     */
    public c_2 i(long v) {
        return d((int) (v >>> 32)).d((int) v);
    }

    /**
     * Writes a little-endian long.
     */
    public c_2 j(long v) {
        return i(Long.reverseBytes(v));
    }

    /**
     * The number of bytes ready to be emitted: all that the buffer holds.
     */
    public long h() {
        return b;
    }
}

package d;

/**
 * An immutable string of bytes.
 */
public final class ByteString {
    final byte[] data;

    public ByteString(byte[] data) {
        this.data = data.clone();
    }
}

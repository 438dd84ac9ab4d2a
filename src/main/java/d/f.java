package d;

/**
 * An immutable string of bytes.
 */
public final class f {
    final byte[] data;

    public f(byte[] data) {
        this.data = data.clone();
    }
}

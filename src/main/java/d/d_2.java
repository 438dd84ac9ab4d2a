package d;

import java.io.IOException;

/**
 * A sink that writes into its own buffer and emits the buffered data to an underlying sink.
 */
public interface d_2 extends r {
    /**
     * Returns this sink's buffer.
     */
    c_2 c();

    /**
     * In m, every write is followed by w(), so bytes move to the underlying sink right away.
     */
    d_2 b(f byteString) throws IOException;

    d_2 b(String string) throws IOException;

    d_2 c(byte[] source) throws IOException;

    d_2 c(byte[] source, int offset, int byteCount) throws IOException;

    d_2 g(int i) throws IOException;

    d_2 h(int s) throws IOException;

    d_2 i(int b) throws IOException;

    d_2 l(long v) throws IOException;

    d_2 k(long v) throws IOException;

    /**
     * Emits buffered data to the underlying sink.
     *
     * @return this sink
     * @throws IOException
     */
    d_2 w() throws IOException;

    /**
     * Unlike w(), this also flushes the underlying sink.
     */
    @Override
    void flush() throws IOException;
}

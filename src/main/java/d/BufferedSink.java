package d;

import java.io.IOException;

/**
 * A sink that writes into its own buffer and emits the buffered data to an underlying sink.
 */
public interface BufferedSink extends Sink {
    /**
     * Returns this sink's buffer.
     */
    Buffer buffer();

    /**
     * In RealBufferedSink, every write is followed by emit(), so bytes move to the underlying sink
     * right away.
     */
    BufferedSink write(ByteString byteString) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink writeShort(int s) throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    BufferedSink writeLong(long v) throws IOException;

    BufferedSink writeLongLe(long v) throws IOException;

    /**
     * Emits buffered data to the underlying sink.
     *
     * @return this sink
     * @throws IOException
     */
    BufferedSink emit() throws IOException;

    /**
     * Unlike emit(), this also flushes the underlying sink.
     */
    @Override
    void flush() throws IOException;
}

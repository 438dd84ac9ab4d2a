/*
 * Wraps a Sink with a Buffer. Every write appends to the buffer and then calls emit, which passes
 * all buffered bytes to the sink, so the buffer is normally empty between calls. flush also
 * flushes the sink, and close writes any leftover bytes, closes the sink and marks this sink
 * closed.
 */
package d;

import java.io.IOException;

/**
 * Each write goes into buffer and is then passed on by emit(). Every method except close throws
 * IllegalStateException once the sink is closed.
 */
final class RealBufferedSink implements BufferedSink {
    public final Buffer buffer = new Buffer();
    public final Sink sink;

    /**
     * Set only by close; once it is true, a further close returns at once.
     */
    boolean closed;

    RealBufferedSink(Sink sink) {
        // Checked here so that a missing sink fails at construction rather than on the first emit.
        if (sink == null)
            throw new NullPointerException("sink == null");

        this.sink = sink;
    }

    @Override
    public Buffer buffer() {
        return buffer;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        // This overload returns nothing, unlike the other writes, but it still emits right away.
        buffer.write(source, byteCount);
        emit();
    }

    @Override
    public BufferedSink writeUtf8(String string) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.writeUtf8(string);
        return emit();
    }

    @Override
    public BufferedSink write(ByteString byteString) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.write(byteString);
        return emit();
    }

    @Override
    public BufferedSink write(byte[] source) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.write(source);
        return emit();
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.write(source, offset, byteCount);
        return emit();
    }

    @Override
    public BufferedSink writeByte(int b) throws IOException {
        if (closed) throw new IllegalStateException("closed");
        buffer.writeByte(b);
        return emit();
    }

    @Override
    public BufferedSink writeShort(int s) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.writeShort(s);
        return emit();
    }

    @Override
    public BufferedSink writeInt(int i) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.writeInt(i);
        return emit();
    }

    @Override
    public BufferedSink writeLong(long v) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.writeLong(v);
        return emit();
    }

    @Override
    public BufferedSink writeLongLe(long v) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.writeLongLe(v);
        return emit();
    }

    @Override
    public BufferedSink emit() throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        // Takes every buffered byte; after writeInt, for example, the size is 4 and sink.write
        // receives all 4 bytes. A size of 0 skips the sink call.
        long byteCount = buffer.size();

        if (byteCount > 0)
            sink.write(buffer, byteCount);

        return this;
    }

    @Override
    public void flush() throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        // Hands over everything counted in buffer.size, then flushes the sink.
        if (buffer.size > 0) {
            // Covers bytes that were added straight through buffer() without an emit.
            sink.write(buffer, buffer.size);
        }

        sink.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed)
            return;

        // Emit buffered data to the underlying sink. If this fails, we still need
        // to close the sink; otherwise we risk leaking resources.
        Throwable thrown = null;
        // The first failure is kept; a failure from sink.close is recorded only if the write
        // succeeded.
        try {
            if (buffer.size > 0) {
                sink.write(buffer, buffer.size);
            }
        } catch (Throwable e) {
            thrown = e;
        }

        try {
            sink.close();
        } catch (Throwable e) {
            if (thrown == null)
                thrown = e;
        }

        // Marked closed even when a step failed, so a repeat close does not touch the sink again.
        closed = true;
        if (thrown != null)
            Util.sneakyRethrow(thrown);
    }

    @Override
    public Timeout timeout() {
        // This sink has no timeout of its own and uses the wrapped sink's timeout.
        return sink.timeout();
    }

    @Override
    public String toString() {
        return "buffer(" + sink + ")";
    }
}

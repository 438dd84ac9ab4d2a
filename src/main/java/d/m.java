package d;

import java.io.IOException;

/**
 * Each write goes into buffer and is then passed on by w(). Every method except close throws
 * IllegalStateException once the sink is closed.
 */
final class m implements d_2 {
    public final c_2 buffer = new c_2();
    public final r sink;

    boolean closed;

    m(r sink) {
        if (sink == null)
            throw new NullPointerException("sink == null");

        this.sink = sink;
    }

    @Override
    public c_2 c() {
        return buffer;
    }

    @Override
    public void a_(c_2 source, long byteCount) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        // Emits right after appending, like the other writes.
        buffer.a_(source, byteCount);
        w();
    }

    @Override
    public d_2 b(String string) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.a(string);
        return w();
    }

    @Override
    public d_2 b(f byteString) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.a(byteString);
        return w();
    }

    @Override
    public d_2 c(byte[] source) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.b(source);
        return w();
    }

    @Override
    public d_2 c(byte[] source, int offset, int byteCount) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.b(source, offset, byteCount);
        return w();
    }

    @Override
    public d_2 i(int b) throws IOException {
        if (closed) throw new IllegalStateException("closed");
        buffer.b(b);
        return w();
    }

    @Override
    public d_2 h(int s) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.c(s);
        return w();
    }

    @Override
    public d_2 g(int i) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.d(i);
        return w();
    }

    @Override
    public d_2 l(long v) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.i(v);
        return w();
    }

    @Override
    public d_2 k(long v) throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        buffer.j(v);
        return w();
    }

    @Override
    public d_2 w() throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        long byteCount = buffer.h();

        // Only a positive count is passed on, so an empty buffer never calls the sink.
        if (byteCount > 0)
            sink.a_(buffer, byteCount);

        return this;
    }

    @Override
    public void flush() throws IOException {
        if (closed)
            throw new IllegalStateException("closed");

        // Hands over everything counted in buffer.b, then flushes the sink.
        if (buffer.b > 0) {
            sink.a_(buffer, buffer.b);
        }

        sink.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing a second time does nothing.
        if (closed)
            return;

        // Emit buffered data to the underlying sink. If this fails, we still need
        // to close the sink; otherwise we risk leaking resources.
        Throwable thrown = null;
        try {
            if (buffer.b > 0) {
                sink.a_(buffer, buffer.b);
            }
        } catch (Throwable e) {
            thrown = e;
        }

        // The sink is closed even if emitting failed; only the first failure is kept and rethrown.
        try {
            sink.close();
        } catch (Throwable e) {
            if (thrown == null)
                thrown = e;
        }

        // The sink is marked closed before any rethrow, so later calls see it as closed even after
        // a failed close.
        closed = true;
        if (thrown != null)
            u.a(thrown);
    }

    @Override
    public t a() {
        return sink.a();
    }

    @Override
    public String toString() {
        return "buffer(" + sink + ")";
    }
}

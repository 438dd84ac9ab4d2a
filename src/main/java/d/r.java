package d;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * A sink of bytes: a_ takes byteCount bytes from the front of source.
 */
public interface r extends Closeable, Flushable {
    void a_(c_2 source, long byteCount) throws IOException;

    @Override
    void flush() throws IOException;

    @Override
    void close() throws IOException;

    /**
     * Returns this sink's timeout.
     */
    t a();
}

/*
 * Checks RealBufferedSink against RecordingSink, a Sink that stores what it receives in a Buffer
 * and counts flushes and closes. The first test shows that each write call is handed to the sink
 * at once and leaves the buffer empty. Bytes put straight into buffer() reach the sink only
 * through flush or close. Close sends any leftover bytes, closes the sink once and rethrows the
 * first failure. After close, every write, emit and flush throws IllegalStateException("closed").
 */
package d

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.IOException

class BufferedSinkTest {

    /** A sink that keeps what it receives, counts flushes and closes, and can be made to fail. */
    private class RecordingSink(val failOnWrite: Boolean = false, val failOnClose: Boolean = false) : Sink {
        val received = Buffer()
        val timeout = Timeout()
        var flushes = 0
        var closes = 0

        override fun write(source: Buffer, byteCount: Long) {
            if (failOnWrite) throw IOException("write failed")
            received.write(source, byteCount)
        }

        override fun flush() {
            flushes++
        }

        override fun close() {
            closes++
            if (failOnClose) throw IOException("close failed")
        }

        override fun timeout() = timeout

        /**
         * Copies only the first size bytes of the backing array, so the asserts compare exactly
         * what was written.
         */
        fun bytes(): ByteArray = received.data.copyOf(received.size.toInt())
    }

    @Test
    fun everyWriteIsEmittedToTheSinkAtOnce() {
        val sink = RecordingSink()
        val buffered = RealBufferedSink(sink)
        buffered.writeUtf8("hé")
        assertArrayEquals("hé".toByteArray(), sink.bytes())
        // The offset write takes 2 bytes from index 1 of 9,3,4,9, which gives 3,4 and continues
        // the run 1,2,3,4,5,6.
        buffered.write(byteArrayOf(1, 2)).write(byteArrayOf(9, 3, 4, 9), 1, 2)
                .write(ByteString(byteArrayOf(5))).writeByte(6)
        assertArrayEquals("hé".toByteArray() + byteArrayOf(1, 2, 3, 4, 5, 6), sink.bytes())
        assertEquals(0L, buffered.buffer().size)

        val numbers = RecordingSink()
        // Big-endian writes: the short gives 1,2, the int gives 3..6 and the long gives 7..14.
        // writeLongLe reverses 0x0102030405060708 into 8,7,...,1.
        RealBufferedSink(numbers).writeShort(0x0102).writeInt(0x03040506)
                .writeLong(0x0708090A0B0C0D0EL).writeLongLe(0x0102030405060708L)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 8, 7, 6, 5, 4, 3, 2, 1), numbers.bytes())
        // timeout() hands back the sink's own Timeout instance, not a new one.
        assertSame(numbers.timeout, RealBufferedSink(numbers).timeout())
    }

    @Test
    fun flushReachesTheSink() {
        val sink = RecordingSink()
        val buffered = RealBufferedSink(sink)
        // Writing into buffer() skips the emit after each write, so only the flush below moves
        // these bytes.
        buffered.buffer().write(byteArrayOf(7, 8))
        buffered.flush()
        assertArrayEquals(byteArrayOf(7, 8), sink.bytes())
        assertEquals(1, sink.flushes)
    }

    @Test
    fun closeEmitsClosesAndRethrowsTheFirstFailure() {
        val sink = RecordingSink()
        val buffered = RealBufferedSink(sink)
        buffered.buffer().writeUtf8("left")
        buffered.close()
        // The second close must not reach the sink again, which is why closes stays at 1.
        buffered.close()
        assertArrayEquals("left".toByteArray(), sink.bytes())
        assertEquals(1, sink.closes)

        // Both writing and closing fail. close still closes the sink once, and the error it
        // rethrows is the earlier write failure, not the close failure.
        val failing = RecordingSink(failOnWrite = true, failOnClose = true)
        val broken = RealBufferedSink(failing)
        broken.buffer().writeUtf8("x")
        try {
            broken.close()
            fail("close should rethrow")
        } catch (e: IOException) {
            assertEquals("write failed", e.message)
        }
        assertEquals(1, failing.closes)
        // A close that failed still counts as closed, so a repeat call does not touch the sink.
        broken.close()
        assertEquals(1, failing.closes)
    }

    @Test
    fun closedSinkRefusesWrites() {
        val buffered = RealBufferedSink(RecordingSink())
        buffered.close()
        // Covers each kind of call, including emit, flush and writing from a Buffer.
        val writes = listOf<() -> Unit>({ buffered.writeUtf8("a") }, { buffered.write(byteArrayOf(1)) },
                { buffered.writeByte(1) }, { buffered.writeLong(1) }, { buffered.emit() }, { buffered.flush() },
                { buffered.write(Buffer().writeUtf8("b"), 1) })
        for (write in writes) {
            try {
                write()
                fail("a closed sink should refuse writes")
            } catch (e: IllegalStateException) {
                assertTrue(e.message == "closed")
            }
        }
    }
}

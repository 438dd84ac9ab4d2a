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
    private class RecordingSink(val failOnWrite: Boolean = false, val failOnClose: Boolean = false) : r {
        val received = c_2()
        val timeout = t()
        var flushes = 0
        var closes = 0

        override fun a_(source: c_2, byteCount: Long) {
            if (failOnWrite) throw IOException("write failed")
            received.a_(source, byteCount)
        }

        override fun flush() {
            flushes++
        }

        override fun close() {
            closes++
            if (failOnClose) throw IOException("close failed")
        }

        override fun a() = timeout

        fun bytes(): ByteArray = received.data.copyOf(received.b.toInt())
    }

    @Test
    fun everyWriteIsEmittedToTheSinkAtOnce() {
        val sink = RecordingSink()
        val buffered = m(sink)
        buffered.b("hé")
        assertArrayEquals("hé".toByteArray(), sink.bytes())
        buffered.c(byteArrayOf(1, 2)).c(byteArrayOf(9, 3, 4, 9), 1, 2).b(f(byteArrayOf(5))).i(6)
        assertArrayEquals("hé".toByteArray() + byteArrayOf(1, 2, 3, 4, 5, 6), sink.bytes())
        assertEquals(0L, buffered.c().b)

        val numbers = RecordingSink()
        m(numbers).h(0x0102).g(0x03040506).l(0x0708090A0B0C0D0EL).k(0x0102030405060708L)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 8, 7, 6, 5, 4, 3, 2, 1), numbers.bytes())
        assertSame(numbers.timeout, m(numbers).a())
    }

    @Test
    fun flushReachesTheSink() {
        val sink = RecordingSink()
        val buffered = m(sink)
        buffered.c().b(byteArrayOf(7, 8))
        buffered.flush()
        assertArrayEquals(byteArrayOf(7, 8), sink.bytes())
        assertEquals(1, sink.flushes)
    }

    @Test
    fun closeEmitsClosesAndRethrowsTheFirstFailure() {
        val sink = RecordingSink()
        val buffered = m(sink)
        buffered.c().a("left")
        buffered.close()
        buffered.close()
        assertArrayEquals("left".toByteArray(), sink.bytes())
        assertEquals(1, sink.closes)

        val failing = RecordingSink(failOnWrite = true, failOnClose = true)
        val broken = m(failing)
        broken.c().a("x")
        try {
            broken.close()
            fail("close should rethrow")
        } catch (e: IOException) {
            assertEquals("write failed", e.message)
        }
        assertEquals(1, failing.closes)
        broken.close()
        assertEquals(1, failing.closes)
    }

    @Test
    fun closedSinkRefusesWrites() {
        val buffered = m(RecordingSink())
        buffered.close()
        val writes = listOf<() -> Unit>({ buffered.b("a") }, { buffered.c(byteArrayOf(1)) }, { buffered.i(1) },
                { buffered.l(1) }, { buffered.w() }, { buffered.flush() }, { buffered.a_(c_2().a("b"), 1) })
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

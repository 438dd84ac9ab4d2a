package net.zenvevik.tmpuzzle

import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Runs the main looper (Glide, Lottie, AsyncTask and OkHttp answer from other threads) until
 * condition holds, for a few seconds at most.
 */
fun idleUntil(what: String, seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("Timed out waiting for $what")
}

/**
 * Runs the main looper's clock forward task by task, so that delayed tasks posted on the way run
 * too; never idles the looper whole, which an endless animation would keep busy.
 */
fun idleFor(millis: Long) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = SystemClock.uptimeMillis() + millis
    while (looper.nextScheduledTaskTime.toMillis() in 1..end) {
        looper.runOneTask()
    }
    if (end > SystemClock.uptimeMillis()) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()))
    }
}

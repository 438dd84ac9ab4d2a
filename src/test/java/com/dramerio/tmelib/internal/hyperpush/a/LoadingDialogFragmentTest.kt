/*
 * Tests LoadingDialogFragment on a Robolectric AppCompatActivity, moving the main looper's clock
 * with idleFor so its timed animations run in a fixed order. show connects the completion and
 * dismiss listeners to two flags, shows the fragment and returns the dialog's WaveView so each
 * test can read its progress. The tests cover three cases: a wave that fills over the load time
 * and then dismisses, speedUp finishing early, and cancelling, which ends the fragment without
 * completing.
 */
package com.dramerio.tmelib.internal.hyperpush.a

import android.support.v7.app.AppCompatActivity
import android.view.View
import com.dramerio.tmelib.R
import com.john.waveview.WaveView
import net.zenvevik.tmpuzzle.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingDialogFragmentTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private var completed = false
    private var dismissed = false

    private fun show(fragment: LoadingDialogFragment): WaveView {
        fragment.setCompletionListener { completed = true }
        fragment.setDismissListener { dismissed = true }
        fragment.show(activity.supportFragmentManager, "loading")
        // Runs the tasks already due so that the dialog exists; without this, dialog!! on the next
        // line would fail.
        idleFor(0)
        return fragment.dialog!!.findViewById(R.id.wave_view)
    }

    @Test
    fun waveFillsOverTheMaxLoadTimeThenDismisses() {
        // With true, the test expects the fragment to be removed after completion; with false, as
        // in the next test, it stays added.
        val fragment = LoadingDialogFragment.newInstance(1000, true)
        val wave = show(fragment)
        idleFor(900)
        assertTrue(wave.progress < 100)
        assertFalse(completed)
        // 900 ms and then 400 ms is 1300 ms in all, past the 1000 ms load time, so the wave must
        // be full by now.
        idleFor(400)
        assertEquals(100, wave.progress)
        assertTrue(completed)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun speedUpCompletesSooner() {
        val fragment = LoadingDialogFragment.newInstance(1000, false)
        show(fragment)
        fragment.speedUp()
        // 600 ms is well under the 1000 ms load time, so completion here can come only from
        // speedUp.
        idleFor(600)
        assertTrue(completed)
        assertTrue(fragment.isAdded)
    }

    @Test
    fun cancellingTellsTheDismissListenerAndEndsTheFragment() {
        val fragment = LoadingDialogFragment.newInstance(1000, false)
        show(fragment)
        val dots = listOf(R.id.dot1, R.id.dot2, R.id.dot3).map { fragment.dialog!!.findViewById<View>(it) }
        fragment.dialog!!.cancel()
        idleFor(50)
        assertTrue(dismissed)
        assertFalse(fragment.isAdded)
        // The dots finish the bounce they are in and stop; the wave never completes.
        idleFor(1500)
        // After 1500 ms for the current bounce to end, ten checks 90 ms apart cover 900 ms with
        // every dot at rest.
        repeat(10) {
            idleFor(90)
            assertTrue(dots.all { it.translationY == 0f })
        }
        assertFalse(completed)
    }
}

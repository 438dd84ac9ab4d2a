package com.dramerio.tmelib.internal.hyperpush.a

import android.support.v7.app.AppCompatActivity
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
        idleFor(0)
        return fragment.dialog!!.findViewById(R.id.wave_view)
    }

    @Test
    fun waveFillsOverTheMaxLoadTimeThenDismisses() {
        val fragment = LoadingDialogFragment.newInstance(1000, true)
        val wave = show(fragment)
        idleFor(900)
        assertTrue(wave.progress < 100)
        assertFalse(completed)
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
        idleFor(600)
        assertTrue(completed)
        assertTrue(fragment.isAdded)
    }

    @Test
    fun cancellingTellsTheDismissListener() {
        val fragment = LoadingDialogFragment.newInstance(1000, false)
        show(fragment)
        fragment.dialog!!.cancel()
        idleFor(50)
        assertTrue(dismissed)
    }
}

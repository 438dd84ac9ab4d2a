/*
 * Robolectric tests of KinesisEventLogger that read its files straight from the app-private
 * tmelib_KinesisFactory directory. Records wait under records/ and, once submitted, appear under
 * streams/ in a file named after the stream. recorded() gathers every JSON line in the whole
 * directory.
 */
package com.dramerio.tmelib.internal.c

import android.content.Context
import android.os.Bundle
import net.zenvevik.tmpuzzle.idleUntil
import net.zenvevik.tmpuzzle.tracking.UberAnalytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KinesisEventLoggerTest {

    private val directory: File
        get() = KinesisEventLogger.instance.context.getDir("tmelib_KinesisFactory", Context.MODE_PRIVATE)

    /** Every record the recorder holds or has submitted, as JSON. */
    private fun recorded() = directory.walk().filter { it.isFile }.flatMap { it.readLines() }.map { JSONObject(it) }.toList()

    @Test
    fun everyThirdEventSubmitsAllRecordsToTheStream() {
        // Flushing and waiting for a pendingCount of 0 clears what earlier tests left, so only the
        // three events below count toward the next submission.
        KinesisEventLogger.flushRecords()
        idleUntil("the flush") { KinesisEventLogger.instance.pendingCount == 0 }
        // A unique stream name keeps files from earlier runs out of streams/ and records/.
        val stream = "test-stream-${System.nanoTime()}"
        for (name in listOf("first", "second", "third")) {
            KinesisEventLogger.recordEvent(stream, name, mapOf("n" to name))
        }
        val streamFile = File(directory, "streams/$stream")
        idleUntil("the submitted stream") { streamFile.exists() && streamFile.readLines().size == 3 }
        val events = streamFile.readLines().map { JSONObject(it) }
        assertEquals(listOf("first", "second", "third"), events.map { it.getString("name") })
        assertEquals("third", events[2].getJSONObject("attributes").getString("n"))
        assertEquals("puzzle", events[0].getJSONObject("app").getString("template"))
        // After submission the stream's records directory is left empty.
        assertEquals(0, File(directory, "records/$stream").list()!!.size)
    }

    @Test
    fun analyticsEventsCarryTheirBundleAsAttributes() {
        val bundle = Bundle()
        bundle.putString("Name", "puzzle_2.png")
        bundle.putString("position", "4")
        // 3 sets both TRACKER_KINESIS (1) and TRACKER_LOG (2). The record is written only if init
        // also enabled the Kinesis bit, and with no extra map the attributes equal the bundle's
        // entries.
        UberAnalytics.getInstance().logEvent(3, "AttributesEvent", bundle, null)
        idleUntil("the record") { recorded().any { it.getString("name") == "AttributesEvent" } }
        val attributes = recorded().first { it.getString("name") == "AttributesEvent" }.getJSONObject("attributes")
        assertEquals(mapOf("Name" to "puzzle_2.png", "position" to "4"), attributes.keys().asSequence().associateWith { attributes.getString(it) })
    }
}

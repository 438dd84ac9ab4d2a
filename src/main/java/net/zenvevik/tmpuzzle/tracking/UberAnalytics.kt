package net.zenvevik.tmpuzzle.tracking

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.dramerio.tmelib.internal.c.KinesisEventLogger

/**
 * The app's analytics. The trackers argument of each call is a set of TRACKER_ bits; an event
 * reaches those trackers that init also enabled.
 */
class UberAnalytics private constructor() {

    private var enabledTrackers = 0

    fun init(context: Context, trackers: Int) {
        enabledTrackers = trackers
    }

    /**
     * Logs an event whose attributes are the bundle's entries, plus those of extra when given.
     */
    fun logEvent(trackers: Int, name: String, bundle: Bundle, extra: Map<String, String>?) {
        val attributes = HashMap<String, String>()
        for (key in bundle.keySet()) {
            attributes[key] = bundle.get(key).toString()
        }
        extra?.let { attributes.putAll(it) }

        val selected = trackers and enabledTrackers
        if (selected and TRACKER_KINESIS != 0) {
            KinesisEventLogger.recordEvent(STREAM_NAME, name, attributes)
        }
        if (selected and TRACKER_LOG != 0) {
            Log.i(TAG, "$name $attributes")
        }
    }

    /**
     * Logs an event about a promoted item, with the same bundle shape as the other events plus
     * the item's id.
     */
    fun logPreviewEvent(trackers: Int, name: String, source: String, id: String, itemName: String, position: Int) {
        val bundle = Bundle()
        bundle.putString("Name", itemName)
        bundle.putString("Source", source)
        bundle.putString("position", NumberFormatter.format(position))
        bundle.putString("Id", id)
        logEvent(trackers, name, bundle, null)
    }

    companion object {
        const val TRACKER_KINESIS = 1
        const val TRACKER_LOG = 2
        const val STREAM_NAME = "tme-puzzle-events"
        private const val TAG = "UberAnalytics"

        private val instance = UberAnalytics()

        fun getInstance() = instance
    }
}

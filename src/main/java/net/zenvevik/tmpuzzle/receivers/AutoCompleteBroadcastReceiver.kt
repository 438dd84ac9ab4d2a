package net.zenvevik.tmpuzzle.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Collections
import java.util.WeakHashMap

/**
 * Each broadcast of ACTION toggles auto-complete and tells every listener the new state.
 */
class AutoCompleteBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        autoCompleteEnabled = !autoCompleteEnabled
        listeners.toList().forEach { it.onAutoCompleteEnabledChanged(autoCompleteEnabled) }
    }

    companion object {
        const val ACTION = "net.zenvevik.tmpuzzle.TOGGLE_AUTO_COMPLETE"

        private var autoCompleteEnabled = false
        // Weak, so that a closed game is not kept alive by the receiver.
        private val listeners: MutableSet<AutoCompleteListener> = Collections.newSetFromMap(WeakHashMap())

        fun isAutoCompleteEnabled() = autoCompleteEnabled

        fun addListener(listener: AutoCompleteListener) {
            listeners.add(listener)
        }
    }
}

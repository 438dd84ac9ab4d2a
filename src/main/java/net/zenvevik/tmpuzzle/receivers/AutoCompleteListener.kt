/*
 * Callback contract for being told when auto-complete is switched on or off.
 */
package net.zenvevik.tmpuzzle.receivers

interface AutoCompleteListener {
    fun onAutoCompleteEnabledChanged(isAutoCompleteEnabled: Boolean)
}

/*
 * Shared store of best times: getInstance reuses one service per application context, and reads
 * and writes go to the puzzle_progress preferences.
 */
package net.zenvevik.tmpuzzle.services

import android.content.Context
import android.content.SharedPreferences

/**
 * Best times, in seconds, by puzzle image file name, kept in SharedPreferences.
 */
class PuzzleProgressService private constructor(private val context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("puzzle_progress", Context.MODE_PRIVATE)

    /**
     * Casts each stored value to Int, so the file must hold only ints such as setBestTime writes.
     */
    val puzzleProgress: Map<String, Int>
        get() = preferences.all.mapValues { it.value as Int }

    /**
     * Null when no time is stored, so a stored 0 is told apart from none.
     */
    fun getBestTime(name: String): Int? = if (preferences.contains(name)) preferences.getInt(name, 0) else null

    fun setBestTime(name: String, seconds: Int) {
        preferences.edit().putInt(name, seconds).apply()
    }

    companion object {

        private var instance: PuzzleProgressService? = null

        @Synchronized
        fun getInstance(context: Context): PuzzleProgressService {
            val appContext = context.applicationContext
            return instance?.takeIf { it.context == appContext }
                    ?: PuzzleProgressService(appContext).also { instance = it }
        }
    }
}

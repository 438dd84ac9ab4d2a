package net.zenvevik.tmpuzzle.tracking

/**
 * Formats numbers for analytics attributes: plain decimal digits, the same on every locale.
 */
object NumberFormatter {
    fun format(value: Int): String = value.toString()
}

/*
 * The two ways a puzzle can end: canceled or completed.
 */
package net.zenvevik.tmpuzzle.enums

enum class PuzzleType {
    CANCELED,
    COMPLETED
}

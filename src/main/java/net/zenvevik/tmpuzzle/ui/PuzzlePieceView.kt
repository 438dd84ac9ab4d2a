package net.zenvevik.tmpuzzle.ui

import android.content.Context
import android.graphics.Path
import android.support.v7.widget.AppCompatImageView

/**
 * One jigsaw piece. xCoordinate and yCoordinate are its solved place, in the margins of the
 * container that holds the pieces; canMove turns false once it is placed.
 */
class PuzzlePieceView(context: Context) : AppCompatImageView(context) {
    var xCoordinate: Int = 0
    var yCoordinate: Int = 0
    var pieceWidth: Int = 0
    var pieceHeight: Int = 0
    var canMove: Boolean = true
    var path: Path? = null
}

package net.zenvevik.tmpuzzle.ui

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Drags a movable piece with the finger, inside width x height. Released near its solved place,
 * the piece snaps there and locks; released elsewhere, it stays where it was dropped.
 */
class PuzzlePieceTouchListener(private val width: Int, private val height: Int) : View.OnTouchListener {

    private var listener: PuzzlePiecePlaced? = null
    private var xDelta = 0f
    private var yDelta = 0f

    fun setListener(listener: PuzzlePiecePlaced) {
        this.listener = listener
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val piece = view as PuzzlePieceView
        if (!piece.canMove) {
            // A placed piece lets the touch go on to the board under it.
            return false
        }

        val lParams = piece.layoutParams as FrameLayout.LayoutParams
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                xDelta = event.rawX - lParams.leftMargin
                yDelta = event.rawY - lParams.topMargin
                piece.bringToFront()
                listener?.onPieceSelected(piece)
            }
            MotionEvent.ACTION_MOVE -> {
                lParams.leftMargin = (event.rawX - xDelta).toInt().coerceIn(0, Math.max(0, width - piece.pieceWidth))
                lParams.topMargin = (event.rawY - yDelta).toInt().coerceIn(0, Math.max(0, height - piece.pieceHeight))
                piece.layoutParams = lParams
            }
            MotionEvent.ACTION_UP -> {
                val distance = Math.hypot((piece.xCoordinate - lParams.leftMargin).toDouble(),
                        (piece.yCoordinate - lParams.topMargin).toDouble())
                // A tenth of the piece's diagonal counts as close enough.
                if (distance <= Math.hypot(piece.pieceWidth.toDouble(), piece.pieceHeight.toDouble()) / 10) {
                    lParams.leftMargin = piece.xCoordinate
                    lParams.topMargin = piece.yCoordinate
                    piece.layoutParams = lParams
                    piece.canMove = false
                    listener?.onPiecePlaced(piece)
                }
            }
        }
        return true
    }

    interface PuzzlePiecePlaced {
        fun onPiecePlaced(piece: PuzzlePieceView)

        fun onPieceSelected(piece: PuzzlePieceView)
    }
}

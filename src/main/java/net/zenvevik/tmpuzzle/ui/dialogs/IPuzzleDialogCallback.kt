/*
 * The three outcomes PuzzleDialog reports: dismissed, closed, or more puzzles asked for.
 */
package net.zenvevik.tmpuzzle.ui.dialogs

interface IPuzzleDialogCallback {
    fun onDismissAction()

    fun onCloseAction()

    fun onMorePuzzlesAction()
}

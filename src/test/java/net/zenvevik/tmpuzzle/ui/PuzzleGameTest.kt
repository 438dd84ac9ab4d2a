/*
 * Tests PuzzlePreviewActivity and PuzzleGameActivity in landscape. startGame opens the preview for
 * the first asset image and waits for its image. It then clicks Start, builds the game from the
 * intent the preview started, stores its controller and waits for 20 PuzzlePieceViews. Pieces are
 * placed through FrameLayout margins, so drag moves them with touch events sent to the piece,
 * while tap sends touches to the decor view, where they reach whatever lies under the point.
 * Dialogs are found by tag through the platform fragment manager. The clock reads mm:ss and is
 * compared by its text.
 */
package net.zenvevik.tmpuzzle.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import net.zenvevik.tmpuzzle.idleFor
import net.zenvevik.tmpuzzle.idleUntil
import net.zenvevik.tmpuzzle.receivers.AutoCompleteBroadcastReceiver
import net.zenvevik.tmpuzzle.services.PuzzleProgressService
import net.zenvevik.tmpuzzle.ui.dialogs.PuzzleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The game runs in landscape (its manifest says so; Robolectric needs the qualifier). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class PuzzleGameTest {

    private val app = RuntimeEnvironment.getApplication()
    private val image = app.assets.list("img")!![0]

    /**
     * Set only by startGame; background() fails before a game has been started.
     */
    private lateinit var controller: ActivityController<PuzzleGameActivity>

    private fun preview(imageUri: String) = Robolectric.buildActivity(PuzzlePreviewActivity::class.java,
            Intent(app, PuzzlePreviewActivity::class.java).putExtra("image_uri", imageUri).putExtra("position", 1)).setup().get()

    /** Opens the game as the preview's Start button does, and waits for its pieces. */
    private fun startGame(): PuzzleGameActivity {
        val preview = preview(image)
        idleUntil("the preview image") { preview.findViewById<ImageView>(R.id.iv_image).drawable != null }
        preview.findViewById<Button>(R.id.btn_start_game).performClick()
        controller = Robolectric.buildActivity(PuzzleGameActivity::class.java, shadowOf(preview).nextStartedActivity).setup()
        val game = controller.get()
        // The game is ready only once all 20 pieces have been added to container_images.
        idleUntil("the pieces") { pieces(game).size == 20 }
        return game
    }

    private fun pieces(game: PuzzleGameActivity): List<PuzzlePieceView> {
        val container = game.findViewById<FrameLayout>(R.id.container_images)
        return (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<PuzzlePieceView>()
    }

    private fun margins(piece: View) = (piece.layoutParams as FrameLayout.LayoutParams).let { it.leftMargin to it.topMargin }

    /** Drags the piece by touch events from where it lies to (x, y) and lets go. */
    private fun drag(piece: View, x: Int, y: Int) {
        val (left, top) = margins(piece)
        val time = SystemClock.uptimeMillis()
        // All three events share one time. DOWN is at the piece's current margins and MOVE and UP
        // are at the target, which the tests expect to become the piece's new margins when it does
        // not snap.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to (left to top), MotionEvent.ACTION_MOVE to (x to y), MotionEvent.ACTION_UP to (x to y))) {
            piece.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.first.toFloat(), at.second.toFloat(), 0))
        }
    }

    private fun text(game: PuzzleGameActivity, id: Int) = game.findViewById<TextView>(id).text.toString()

    /**
     * Turns mm:ss into seconds, e.g. "02:05" gives 2 * 60 + 5 = 125.
     */
    private fun seconds(time: String) = time.substringBefore(':').toInt() * 60 + time.substringAfter(':').toInt()

    /** Sends the game to the background and brings it back. */
    private fun background() {
        // Runs the whole background and foreground cycle in lifecycle order: pause, stop, restart,
        // resume.
        controller.pause().stop().restart().resume()
    }

    private fun dialog(game: PuzzleGameActivity): PuzzleDialog {
        // A dialog that was just shown is only committed after pending transactions run. Without
        // this, the lookup gives null and the cast fails.
        game.fragmentManager.executePendingTransactions()
        return game.fragmentManager.findFragmentByTag(PuzzleDialog.getTag()) as PuzzleDialog
    }

    private fun click(dialog: PuzzleDialog, id: Int) = dialog.view.findViewById<Button>(id).performClick()

    private fun toggleAutoComplete(on: Boolean) {
        // The same broadcast is sent to switch on and to switch off, so the wait checks the state
        // it has reached and not a fixed result.
        app.sendBroadcast(Intent(AutoCompleteBroadcastReceiver.ACTION).setPackage(app.packageName))
        idleUntil("auto-complete $on") { AutoCompleteBroadcastReceiver.isAutoCompleteEnabled() == on }
    }

    /** Taps the screen at (x, y), as a finger would, so the touch goes to whatever lies there. */
    private fun tap(game: PuzzleGameActivity, x: Int, y: Int) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            game.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x.toFloat(), y.toFloat(), 0))
        }
        // Runs what the touches posted, such as a click handler, before the caller asserts.
        shadowOf(game.mainLooper).idle()
    }

    @Test
    fun previewShowsTheImageAndStartOpensTheGame() {
        val preview = preview(image)
        idleUntil("the preview image") { preview.findViewById<ImageView>(R.id.iv_image).drawable != null }
        preview.findViewById<Button>(R.id.btn_start_game).performClick()
        val started = shadowOf(preview).nextStartedActivity
        assertEquals(PuzzleGameActivity::class.java.name, started.component!!.className)
        assertEquals(image, started.getStringExtra("image_uri"))
        assertEquals(1, started.getIntExtra("position", -1))
    }

    @Test
    fun previewOfAMissingImageShowsAnErrorAndCloses() {
        val preview = preview("missing.png")
        idleUntil("the error") { preview.isFinishing }
        assertEquals(app.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gameScattersTwentyPiecesBesideTheBoardAndRunsTheClock() {
        val game = startGame()
        val board = game.findViewById<View>(R.id.container_puzzle)
        for (piece in pieces(game)) {
            val left = margins(piece).first
            // Each piece must lie wholly left of the board, or start at or beyond its right edge.
            assertTrue(left + piece.pieceWidth <= board.left || left >= board.right)
            assertTrue(piece.canMove)
        }
        val time = text(game, R.id.tv_elapsed_time)
        idleFor(3000)
        assertNotEquals(time, text(game, R.id.tv_elapsed_time))
    }

    @Test
    fun pieceSnapsNearItsPlaceAndStaysWhereDroppedElsewhere() {
        val game = startGame()
        // Takes the first two pieces: one to place and one to drop too far from its place.
        val (placed, loose) = pieces(game)

        // Dropped 3 pixels right of and 2 pixels above its place, the piece snaps to exactly
        // xCoordinate, yCoordinate and is locked.
        drag(placed, placed.xCoordinate + 3, placed.yCoordinate - 2)
        assertEquals(placed.xCoordinate to placed.yCoordinate, margins(placed))
        assertFalse(placed.canMove)
        assertEquals("1 / 20", text(game, R.id.tv_progress))
        // A locked piece ignores the drag and keeps its place.
        drag(placed, 0, 0)
        assertEquals(placed.xCoordinate to placed.yCoordinate, margins(placed))

        // Half a piece away from its place is too far to snap.
        val dropped = loose.xCoordinate + loose.pieceWidth / 2 to loose.yCoordinate
        // The drop is half a piece width to the right of its place, so the piece stays exactly
        // where it is let go.
        drag(loose, dropped.first, dropped.second)
        assertEquals(dropped, margins(loose))
        assertTrue(loose.canMove)
        assertEquals("1 / 20", text(game, R.id.tv_progress))
    }

    @Test
    fun backStopsTheClockAndAsksBeforeQuitting() {
        val game = startGame()
        // Back shows the quit dialog and stops the clock; the next asserts check that the clock
        // has not moved.
        game.onBackPressed()
        val time = text(game, R.id.tv_elapsed_time)
        idleFor(3000)
        assertEquals(time, text(game, R.id.tv_elapsed_time))
        // Back from the background, the dialog still holds the clock; continue runs one clock.
        background()
        // Three more seconds after coming back from the background still leave the time unchanged.
        idleFor(3000)
        assertEquals(time, text(game, R.id.tv_elapsed_time))

        // The negative button continues the game. The exact +4 after 3000 ms is what the test
        // expects from a single running clock.
        click(dialog(game), R.id.btn_dialog_negative)
        idleFor(3000)
        assertEquals(seconds(time) + 4, seconds(text(game, R.id.tv_elapsed_time)))

        game.onBackPressed()
        // The positive button quits: MainActivity is started with PUZZLE_CLOSE_ACTION and the game
        // finishes.
        click(dialog(game), R.id.btn_dialog_positive)
        val started = shadowOf(game).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("PUZZLE_CLOSE_ACTION", started.getStringExtra("PUZZLE_RESULT_KEY"))
        assertTrue(game.isFinishing)
    }

    @Test
    fun lastPieceShowsTheTimeAndKeepsOnlyALowerBestTime() {
        val progress = PuzzleProgressService.getInstance(app)
        // The first run stores a best time worse than any real one, and the second stores a better
        // one (1 second).
        for (stored in listOf(9999, 1)) {
            progress.setBestTime(image, stored)
            val game = startGame()
            // Lets a few seconds pass, so the finishing time is not zero.
            idleFor(4000)
            // Drops each piece on its own place, so every piece snaps and the last one completes
            // the puzzle.
            pieces(game).forEach { drag(it, it.xCoordinate, it.yCoordinate) }
            assertEquals("20 / 20", text(game, R.id.tv_progress))

            val dialog = dialog(game)
            val seconds = text(game, R.id.tv_elapsed_time)
            assertEquals(seconds, dialog.view.findViewById<TextView>(R.id.tv_dialog_time).text.toString())
            // Only the seconds part is read, since the game lasts under a minute; e.g. "00:04"
            // gives 4. The stored 1 must be kept, but 9999 is replaced.
            assertEquals(if (stored == 1) 1 else seconds.substringAfter(':').toInt(), progress.getBestTime(image))

            click(dialog, R.id.btn_dialog_positive)
            // The completion dialog's positive button asks the main screen to show more puzzles.
            assertEquals("PUZZLE_MORE_PUZZLES_ACTION", shadowOf(game).nextStartedActivity.getStringExtra("PUZZLE_RESULT_KEY"))
        }
    }

    @Test
    fun backOnTheCompletedDialogLeavesTheClockStopped() {
        val game = startGame()
        pieces(game).forEach { drag(it, it.xCoordinate, it.yCoordinate) }
        val time = text(game, R.id.tv_elapsed_time)
        // Dismissing the completion dialog with back must not restart the clock, not even after a
        // round trip through the background.
        dialog(game).dialog.onBackPressed()
        background()
        idleFor(3000)
        assertEquals(time, text(game, R.id.tv_elapsed_time))
    }

    @Test
    fun fourQuickTapsCompleteThePuzzleOnlyWithAutoCompleteOn() {
        val game = startGame()
        val board = game.findViewById<ImageView>(R.id.iv_image)
        // With auto-complete off, four quick clicks leave all pieces unplaced.
        repeat(4) { board.performClick() }
        assertEquals("0 / 20", text(game, R.id.tv_progress))

        toggleAutoComplete(true)
        // Four taps over more than 2 s do nothing; the next four quick ones complete the puzzle.
        repeat(4) { board.performClick(); Thread.sleep(700) }
        assertEquals("0 / 20", text(game, R.id.tv_progress))
        // Four clicks with no pause between them count as quick, which completes every piece and
        // opens the completion dialog.
        repeat(4) { board.performClick() }
        assertEquals("20 / 20", text(game, R.id.tv_progress))
        assertTrue(pieces(game).none { it.canMove })
        assertNotNull(dialog(game))
        // Switched back off, since the first check of this test, and of others that are not about
        // it, expects auto-complete off.
        toggleAutoComplete(false)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun autoCompleteAfterAPieceByHandPlacesTheRestAndShowsTheWholeImage() {
        val game = startGame()
        val placed = pieces(game)[0]
        drag(placed, placed.xCoordinate, placed.yCoordinate)
        toggleAutoComplete(true)
        // Tapped where the placed piece lies, the touch goes on to the board.
        repeat(4) { tap(game, placed.xCoordinate + placed.pieceWidth / 2, placed.yCoordinate + placed.pieceHeight / 2) }
        toggleAutoComplete(false)
        assertEquals("20 / 20", text(game, R.id.tv_progress))
        dialog(game)
        // Auto-complete must show exactly one completion dialog even though one piece was placed
        // by hand.
        assertEquals(1, game.fragmentManager.fragments.count { it is PuzzleDialog })

        // No hole in the solved board: the board's own colour shows nowhere inside it.
        val root = game.findViewById<View>(R.id.container_main)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val board = Rect()
        game.findViewById<View>(R.id.iv_image).getGlobalVisibleRect(board)
        // Counts every pixel inside the board's on-screen rectangle that has this exact colour;
        // any such pixel means a piece is missing.
        val holes = (board.left until board.right).sumOf { x -> (board.top until board.bottom).count { y -> bitmap.getPixel(x, y) == 0xFF37474F.toInt() } }
        assertEquals(0, holes)
    }
}

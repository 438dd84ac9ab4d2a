/*
 * Runs MainActivity's grid under Robolectric. The grid is a RecyclerView whose ImageAssetsAdapter
 * holds a header, one item per asset in img, a cross-promo header and three promoted themes.
 * launch builds the activity and polls until the grid has children. tile reads a laid-out view
 * holder by adapter position. Click and view events are logged under the KINESIS tag and can
 * appear only later, so the tests poll logged with idleUntil and do not assert on it at once.
 */
package net.zenvevik.tmpuzzle.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import net.zenvevik.tmpuzzle.idleFor
import net.zenvevik.tmpuzzle.idleUntil
import net.zenvevik.tmpuzzle.model.HeaderItem
import net.zenvevik.tmpuzzle.model.PromotedTheme
import net.zenvevik.tmpuzzle.services.PuzzleProgressService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The asset file names under img, in listing order. Puzzle images[i] sits at adapter position
     * i + 1, after the first header.
     */
    private val images = app.assets.list("img")!!

    /** Starts the main screen in touch mode, as a launch that a finger starts is on a device. */
    private fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idleUntil("the grid") { list(controller).childCount > 0 }
        return controller
    }

    private fun list(controller: ActivityController<MainActivity>) =
            controller.get().findViewById<RecyclerView>(R.id.recycler_view)

    private fun tile(controller: ActivityController<MainActivity>, position: Int): View =
            list(controller).findViewHolderForAdapterPosition(position)!!.itemView

    /** The KINESIS log lines of events with this name. */
    private fun logged(name: String) = ShadowLog.getLogsForTag("KINESIS").map { it.msg }.filter { it.startsWith("$name(") }

    @Test
    fun gridHoldsHeadersPuzzlesAndThemesWithBestTimes() {
        // 125 seconds for images[1], which sits at position 2, must show as "02:05" (2 * 60 + 5).
        PuzzleProgressService.getInstance(app).setBestTime(images[1], 125)
        val controller = launch()

        val items = (list(controller).adapter as ImageAssetsAdapter).items
        // Two headers and three themes add 5 items to the puzzles: [header, images..., header,
        // theme, theme, theme].
        assertEquals(images.size + 5, items.size)
        assertEquals(app.getString(R.string.puzzle_header), (items[0] as HeaderItem).title)
        assertEquals(images.toList(), items.subList(1, images.size + 1))
        assertEquals(app.getString(R.string.cross_promo_apps_header), (items[images.size + 1] as HeaderItem).title)
        assertEquals(listOf("theme-cats", "theme-space", "theme-ocean"),
                items.drop(images.size + 2).map { (it as PromotedTheme).id })

        assertEquals("02:05", tile(controller, 2).findViewById<TextView>(R.id.tv_puzzle_complete_time).text.toString())
        // Position 1 is images[0], which has no best time, so its completion badge stays hidden.
        assertEquals(View.GONE, tile(controller, 1).findViewById<View>(R.id.container_puzzle_complete).visibility)
        // images.size + 2 is the first theme, the slot just after the cross-promo header.
        assertEquals(View.VISIBLE, tile(controller, images.size + 2).findViewById<View>(R.id.ad_ribbon).visibility)
    }

    @Test
    fun puzzleClickOpensPreviewAndLogsTheClick() {
        val controller = launch()
        tile(controller, 3).findViewById<ImageView>(R.id.iv_image).performClick()

        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PuzzlePreviewActivity::class.java.name, started.component!!.className)
        assertEquals(images[2], started.getStringExtra("image_uri"))
        // Position 3 holds images[2], and the adapter position, not the image index, is passed on
        // as the extra.
        assertEquals(3, started.getIntExtra("position", -1))
        idleUntil("ClickPuzzleItem") { logged("ClickPuzzleItem").any { "Name=${images[2]}" in it && "position=3" in it } }
    }

    @Test
    fun themeClickOpensTheStoreAndFallsBackToTheWebStore() {
        val controller = launch()
        val position = images.size + 2
        tile(controller, position).findViewById<ImageView>(R.id.iv_image).performClick()
        // The first click finds the market URI built from the theme's package name; Robolectric
        // does not yet check that something can handle it.
        assertEquals(Uri.parse("market://details?id=net.zenvevik.tmpuzzle.cats"), shadowOf(controller.get()).nextStartedActivity.data)
        idleUntil("ClickStoreItem") { logged("ClickStoreItem").any { "Id=theme-cats" in it } }

        // Only a web browser can be had: the market intent throws, the https one opens.
        shadowOf(app).checkActivities(true)
        // With activities checked, the market intent finds no handler. Only this component,
        // registered for https VIEW intents, can resolve the fallback.
        val browser = ComponentName("org.example.browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        tile(controller, position).findViewById<ImageView>(R.id.iv_image).performClick()
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=net.zenvevik.tmpuzzle.cats"),
                shadowOf(controller.get()).nextStartedActivity.data)
    }

    @Test
    @Config(qualifiers = "w320dp-h160dp")
    fun morePuzzlesLaunchScrollsToTheCrossPromoHeader() {
        // The same extra that PuzzleGameActivity sends when More Puzzles is chosen on its
        // completion dialog.
        val intent = Intent(app, MainActivity::class.java).putExtra("PUZZLE_RESULT_KEY", "PUZZLE_MORE_PUZZLES_ACTION")
        val controller = launch(intent)
        idleFor(100)
        val layoutManager = list(controller).layoutManager as LinearLayoutManager
        // The second header, at images.size + 1, must be the first visible item and sit flush with
        // the top.
        assertEquals(images.size + 1, layoutManager.findFirstVisibleItemPosition())
        assertEquals(0, tile(controller, images.size + 1).top)
    }

    @Test
    @Config(qualifiers = "w320dp-h160dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun currentSectionsHeaderSticksToTheTop() {
        val controller = launch()
        val list = list(controller)
        // 100 pixels on the short screen pushes the first child partly above the top, and that
        // child is no longer the first header.
        list.scrollBy(0, 100)
        idleFor(100)
        assertTrue(list.getChildAt(0).top < 0 && list.getChildAdapterPosition(list.getChildAt(0)) > 0)
        val bitmap = Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)
        list.draw(Canvas(bitmap))
        // The pixel at (2, 2) must still have the first section's header colour, so a header is
        // drawn over the scrolled tiles. Native graphics are needed to read real pixels.
        assertEquals(Color.parseColor(app.resources.getStringArray(R.array.header_colors)[0]), bitmap.getPixel(2, 2))
    }

    @Test
    fun viewTrackingReportsEachVisibleTileOnceUntilRestarted() {
        val controller = launch()
        idleFor(1000)
        // Each puzzle tile and each of the 3 themes is counted exactly once, not once per layout
        // pass.
        idleUntil("view events") { logged("ViewPuzzleItem").size == images.size && logged("ViewStoreItem").size == 3 }
        assertTrue(logged("ViewPuzzleItem").any { "Name=${images[0]}" in it && "Source=Main" in it })

        controller.pause()
        idleFor(1000)
        controller.resume()
        idleFor(1000)
        // After a pause and resume, every tile is reported once more, so both counts double.
        idleUntil("view events after restart") { logged("ViewPuzzleItem").size == 2 * images.size && logged("ViewStoreItem").size == 6 }
    }
}

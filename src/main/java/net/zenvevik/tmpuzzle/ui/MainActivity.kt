/*
 * Home screen that shows a grid of puzzle images and promoted themes, built only after custom
 * settings arrive. onCreate reads saved puzzle progress and a launch extra, then
 * fetchCustomSettings plays a loading animation. In its callback it builds the adapter, layout
 * manager, header decoration and a view tracker. The activity is passed to the adapter as its
 * callback and handles puzzle clicks, store clicks and scroll requests. The tracker logs analytics
 * for items shown and is paused and restarted with the activity.
 */
package net.zenvevik.tmpuzzle.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dramerio.tmelib.TmeAppCompatActivity
import com.dramerio.tmelib.TmeCustomSettings
import com.dramerio.tmelib.TmeResultCallback
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import net.zenvevik.tmpuzzle.model.PromotedTheme
import net.zenvevik.tmpuzzle.services.PuzzleProgressService
import net.zenvevik.tmpuzzle.settings.PuzzleSettings
import net.zenvevik.tmpuzzle.tracking.ItemViewTracker
import net.zenvevik.tmpuzzle.tracking.NumberFormatter
import net.zenvevik.tmpuzzle.tracking.UberAnalytics
import net.zenvevik.tmpuzzle.utils.SpannedGridLayoutManager

class MainActivity : TmeAppCompatActivity(), IImageAssetsAdapterCallback {

    private lateinit var puzzleProgressService: PuzzleProgressService
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingAnimationView: LottieAnimationView
    /**
     * Passed to the adapter when it is built, so it must be set in onCreate before settings are
     * fetched.
     */
    private var shouldScrollToCrossPromos: Boolean = false
    /**
     * Stays null until settings arrive, so the lifecycle calls below do nothing before then.
     */
    private var layoutManagerTracker: ItemViewTracker? = null
    /**
     * Read once in onCreate and handed to the adapter when it is built.
     */
    private var puzzleProgress = mapOf<String, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        puzzleProgressService = PuzzleProgressService.getInstance(applicationContext)
        puzzleProgress = puzzleProgressService.puzzleProgress
        recyclerView = findViewById(R.id.recycler_view)
        loadingAnimationView = findViewById(R.id.lottie_loading_anim)

        // A missing intent or extras yields null and leaves the flag false; only a value equal to
        // this string sets it.
        if (intent?.extras?.get("PUZZLE_RESULT_KEY") == "PUZZLE_MORE_PUZZLES_ACTION") {
            shouldScrollToCrossPromos = true
        }

        fetchCustomSettings()
    }

    override fun onPuzzleClickAction(puzzleImageUri: String, position: Int) {
        // log puzzle image click
        val bundle = Bundle()
        bundle.putString("Name", puzzleImageUri)
        bundle.putString("Source", "Main")
        bundle.putString("position", NumberFormatter.format(position))
        UberAnalytics.getInstance().logEvent(3, "ClickPuzzleItem", bundle, null)

        val intent = Intent(this, PuzzlePreviewActivity::class.java)
        intent.putExtra("image_uri", puzzleImageUri)
        intent.putExtra("position", position)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Request code 1 tags the preview launch.
        startActivityForResult(intent, 1)
    }

    override fun onCrossPromoClickAction(theme: PromotedTheme, position: Int) {
        // Tries the theme's own URL first; any exception, such as no activity to open it, falls
        // through to the web store address below.
        try {
            UberAnalytics.getInstance().logPreviewEvent(3,
                    "ClickStoreItem",
                    "Main",
                    theme.id,
                    theme.displayName,
                    position)
            val uri = Uri.parse(theme.googlePlayUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            try {
                val uri = Uri.parse(
                        "https://play.google.com/store/apps/details?id=" +
                                theme.googlePlayUrl?.replace("market://details?id=", "")
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e2: Exception) {
                // If both attempts fail, the error is only printed and the click has no visible
                // effect.
                e2.printStackTrace()
            }

        }

    }

    override fun onScrollToCrossPromosAction(position: Int) {
        // Handler() uses the calling thread's looper, so the scroll runs on a later loop turn
        // after pending layout work; the cast throws if the layout manager is not a
        // LinearLayoutManager.
        Handler().post {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    private fun fetchCustomSettings() {
        // Keeps playing until the settings callback cancels it.
        loadingAnimationView.playAnimation()

        getCustomSettings(object : TmeResultCallback<Any?> {
            override fun onResult(result: Any?) {
                // A null result passes this cast, but the PuzzleSettings cast below needs a
                // non-null value.
                applyCustomSettings(result as TmeCustomSettings?)
            }

            fun applyCustomSettings(settings: TmeCustomSettings?) {
                val adapter = ImageAssetsAdapter(
                        applicationContext,
                        puzzleProgress,
                        (settings as PuzzleSettings).promotedThemes,
                        this@MainActivity,
                        shouldScrollToCrossPromos
                )

                // The layout manager and the header decoration both take the adapter, so the
                // adapter is built first.
                recyclerView.layoutManager = SpannedGridLayoutManager(this@MainActivity, adapter)
                recyclerView.addItemDecoration(HeaderItemDecoration(recyclerView, adapter))
                recyclerView.adapter = adapter
                // Built after the layout manager is set, because it receives that manager at
                // construction.
                layoutManagerTracker = object : ItemViewTracker(
                        this@MainActivity,
                        recyclerView.layoutManager as LinearLayoutManager
                ) {
                    override fun onItemViewed(position: Int) {
                        try {
                            // Items are either a PromotedTheme or a String key; other types log
                            // nothing, and any throwable, such as an out-of-range position, is
                            // caught and dropped.
                            val item = adapter.items[position]
                            if (item is PromotedTheme) {
                                UberAnalytics.getInstance().logPreviewEvent(3,
                                        "ViewStoreItem",
                                        keySuffix, item.id, item.name, position)
                            } else if (item is String) {
                                val bundle = Bundle()
                                bundle.putString("Name", item)
                                bundle.putString("Source", keySuffix)
                                bundle.putString("position", NumberFormatter.format(position))
                                UberAnalytics.getInstance().logEvent(3, "ViewPuzzleItem", bundle, null)
                            }
                        } catch (ignored: Throwable) { }

                    }

                    override fun getKeySuffix(): String {
                        return "Main"
                    }
                }

                // The animation stops only here, once the grid is in place.
                loadingAnimationView.cancelAnimation()
            }
        })
    }

    //region lifecycle

    override fun onPause() {
        super.onPause()
        // Tracking pauses with the activity and restarts on resume.
        layoutManagerTracker?.pause()
    }

    override fun onResume() {
        super.onResume()
        layoutManagerTracker?.restart()
    }
}

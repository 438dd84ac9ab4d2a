/*
 * Builds one RecyclerView list that mixes section headers, bundled puzzle image names and promoted
 * themes, and draws each with a matching view holder. The constructor fills items in a fixed
 * order: the puzzle header, each file name in the "img" asset folder, the cross-promo header, then
 * the promoted themes. getItemViewType picks the kind from the runtime class of each entry. The
 * sticky-header methods walk back through the same list to find and fill the header above any
 * position.
 */
package net.zenvevik.tmpuzzle.ui

import android.content.Context
import android.graphics.PorterDuff
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import net.zenvevik.tmpuzzle.model.HeaderItem
import net.zenvevik.tmpuzzle.model.PromotedTheme
import java.text.DecimalFormat

class ImageAssetsAdapter(private val context: Context, private val puzzleProgress: Map<String, Int>?,
                         promotedThemes: Array<PromotedTheme>, var callback: IImageAssetsAdapterCallback,
                         shouldScrollToCrossPromos: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HeaderItemDecoration.StickyHeaderInterface {

    /**
     * Entries are String, HeaderItem or PromotedTheme; an entry of any other class maps to
     * UNDEFINED_ITEM.
     */
    var items: ArrayList<Any> = ArrayList()
    /**
     * Pads to at least two digits, so 5 is shown as "05".
     */
    private val decimalFormat: DecimalFormat = DecimalFormat("00")

    init {
        val headerColors = context.resources.getStringArray(R.array.header_colors)
        items.add(HeaderItem(context.getString(R.string.puzzle_header), headerColors[0]))
        // Puzzle entries are bare file names; bind later adds the asset path in front of them.
        items.addAll(context.assets.list("img"))
        items.add(HeaderItem(context.getString(R.string.cross_promo_apps_header), headerColors[1]))
        promotedThemes.forEach { theme -> items.add(theme) }
        // The last index is the final promoted theme, or the cross-promo header itself when there
        // are no themes, so walking back always reaches the cross-promo header. The callback fires
        // from the constructor, before the adapter is attached.
        if (shouldScrollToCrossPromos) {
            callback.onScrollToCrossPromosAction(getHeaderPositionForItem(items.size - 1)) //scroll to cross-promos
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only headers get their own layout; every other type, including UNDEFINED_ITEM, uses the
        // grid item layout.
        if (viewType == HEADER_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.header_item, parent, false)
            return HeaderViewHolder(view)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.puzzle_grid_item, parent, false)
        return PuzzleImageViewHolder(view)
    }

    override fun getItemCount() = items.count()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // Puzzles and promoted themes share one holder type, which is why the cast holds for
            // both.
            PUZZLE_ITEM, PROMOTED_THEME_ITEM -> (holder as PuzzleImageViewHolder).bind(items[position], position)
            HEADER_ITEM -> (holder as HeaderViewHolder).bind(items[position] as HeaderItem)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PromotedTheme -> PROMOTED_THEME_ITEM
            is String -> PUZZLE_ITEM
            is HeaderItem -> HEADER_ITEM
            else -> UNDEFINED_ITEM
        }
    }

    inner class PuzzleImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val ivImage = view.findViewById<ImageView>(R.id.iv_image)
        private val ivOverlay = view.findViewById<ImageView>(R.id.iv_overlay)
        private val adRibbon = view.findViewById<AppCompatImageView>(R.id.ad_ribbon)
        private val playStoreImage = view.findViewById<ImageView>(R.id.iv_play_store)
        private val tvPuzzleCompletedTime = view.findViewById<TextView>(R.id.tv_puzzle_complete_time)
        private val containerPuzzleCompleted = view.findViewById<FrameLayout>(R.id.container_puzzle_complete)
        private var currentItem: Any? = null

        fun bind(itemToBind: Any, position: Int) {
            currentItem = itemToBind
            // The type comes from the item's first index in items, not from position; duplicate
            // entries still have the same class, so the result is unchanged.
            val type = getItemViewType(items.indexOf(itemToBind))
            if (type == HEADER_ITEM) {
                return
            }

            val source = when (type) {
                PUZZLE_ITEM -> Uri.parse("file:///android_asset/img/$itemToBind")
                PROMOTED_THEME_ITEM -> (itemToBind as PromotedTheme).imageUrl
                else -> return
            }

            Glide.with(context).load(source).into(ivImage)

            if (type == PROMOTED_THEME_ITEM) {
                adRibbon.visibility = View.VISIBLE
                // SRC_ATOP replaces the ribbon's colors with beige but keeps its transparency.
                adRibbon.drawable.setColorFilter(ContextCompat.getColor(context, R.color.beige), PorterDuff.Mode.SRC_ATOP)
                playStoreImage.visibility = View.VISIBLE
            } else {
                if (puzzleProgress != null) {
                    // A puzzle counts as completed when its file name is a key; the value is read
                    // as seconds.
                    if (puzzleProgress.containsKey(itemToBind as String)) {
                        containerPuzzleCompleted.visibility = View.VISIBLE
                        ivOverlay.visibility = View.VISIBLE
                        // Example: 125 gives 125 / 60 = 2 and 125 % 60 = 5, shown as "02:05"; 6000
                        // shows "100:00" because the pattern sets only a minimum width.
                        tvPuzzleCompletedTime.text = "${decimalFormat.format(puzzleProgress[itemToBind]!! / 60)}:${decimalFormat.format(puzzleProgress[itemToBind]!! % 60)}"
                    } else {
                        ivOverlay.visibility = View.GONE
                        containerPuzzleCompleted.visibility = View.GONE
                    }
                }
            }

            setItemClickListener(position)
        }

        /**
         * The click handlers read currentItem when tapped, but position is fixed at bind time.
         */
        private fun setItemClickListener(position: Int) {
            if (currentItem is String) {
                ivImage.setOnClickListener {
                    currentItem?.let { selectedItem ->
                        callback.onPuzzleClickAction(selectedItem as String, position)
                    }
                }
            } else {
                ivImage.setOnClickListener {
                    callback.onCrossPromoClickAction(currentItem as PromotedTheme, position)
                }
            }
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val headerContainer = view.findViewById<LinearLayout>(R.id.container_layout)
        private val headerTitleTextView = view.findViewById<TextView>(R.id.header_title)

        fun bind(headerItem: HeaderItem) {
            // Color.parseColor throws IllegalArgumentException if the stored color string is not a
            // format it accepts.
            headerContainer.setBackgroundColor(android.graphics.Color.parseColor(headerItem.color))
            headerTitleTextView.text = headerItem.title
        }
    }

    /**
     * Steps back until a header is found. Example: header at 0, images at 1–5, cross-promo header
     * at 6; position 8 returns 6, and position 3 returns 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var i: Int = itemPosition
        while (!isHeader(i)) {
            // The pre-decrement moves i before the bounds check, and isHeader runs again at the
            // top of the loop; falling below zero stops at 0.
            if (--i < 0) {
                i = 0
                break
            }
        }
        return i
    }

    /**
     * Fills the floating header view; it uses the same ids as HeaderViewHolder because
     * getHeaderLayout inflates header_item.
     */
    override fun bindHeaderData(header: View?, headerPosition: Int) {
        val headerItem = items[headerPosition] as HeaderItem
        val headerContainer = header!!.findViewById<LinearLayout>(R.id.container_layout)
        val headerTitleTextView = header.findViewById<TextView>(R.id.header_title)

        headerContainer.apply { setBackgroundColor(android.graphics.Color.parseColor(headerItem.color)) }
        headerTitleTextView.apply { text = headerItem.title }
    }

    override fun isHeader(itemPosition: Int) = items[itemPosition] is HeaderItem

    override fun getHeaderLayout(headerPosition: Int) = R.layout.header_item

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {

        const val PUZZLE_ITEM = 0
        const val PROMOTED_THEME_ITEM = 1
        const val HEADER_ITEM = 2
        const val UNDEFINED_ITEM = -1
    }
}

/*
 * Inflates and binds a header view of its own, apart from the adapter's views, and draws it in
 * onDrawOver above the list's children. The StickyHeaderInterface says which position heads the
 * section of the top visible item. The inflated view is cached with the position it was bound for
 * and is rebuilt only when that position changes. fixLayoutSize measures it at the list's width
 * and records its height, which the touch listener added in init uses to swallow touches over the
 * drawn header.
 */
package net.zenvevik.tmpuzzle.ui

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Draws the header of the section at the top of the list over the list's top edge; the next
 * header pushes it up as it arrives. Touches on the drawn header do not reach the items below.
 */
class HeaderItemDecoration(recyclerView: RecyclerView, private val listener: StickyHeaderInterface)
    : RecyclerView.ItemDecoration() {

    private var stickyHeaderHeight = 0
    private var header: View? = null
    private var boundHeaderPosition = RecyclerView.NO_POSITION

    init {
        // Returning true intercepts the gesture, and SimpleOnItemTouchListener's onTouchEvent does
        // nothing with it. Taps and scrolls that start within the header's height from the list's
        // top therefore never reach the items under it.
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) =
                    motionEvent.y <= stickyHeaderHeight
        })
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerPosition = listener.getHeaderPositionForItem(topChildPosition)
        val header = header?.takeIf { boundHeaderPosition == headerPosition }
                ?: LayoutInflater.from(parent.context).inflate(listener.getHeaderLayout(headerPosition), parent, false).also {
                    listener.bindHeaderData(it, headerPosition)
                    header = it
                    boundHeaderPosition = headerPosition
                }
        // Measured on every draw, so the header follows changes in the list's width or padding.
        fixLayoutSize(parent, header)

        // The next header, when it reaches the drawn header's bottom edge, pushes it up.
        val pushingHeader = (0 until parent.childCount).map { parent.getChildAt(it) }.firstOrNull { child ->
            val position = parent.getChildAdapterPosition(child)
            position != headerPosition && position != RecyclerView.NO_POSITION && listener.isHeader(position) &&
                    child.top > 0 && child.top < header.height
        }
        canvas.save()
        // Example: with a 100 px header and the next header's top at 60 px, the shift is 60 - 100
        // = -40, so the drawn header's bottom sits on the next header's top. With no such child
        // the shift is 0.
        canvas.translate(0f, pushingHeader?.let { (it.top - header.height).toFloat() } ?: 0f)
        header.draw(canvas)
        canvas.restore()
    }

    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
        view.measure(childWidthSpec, childHeightSpec)
        stickyHeaderHeight = view.measuredHeight
        view.layout(0, 0, view.measuredWidth, stickyHeaderHeight)
    }

    interface StickyHeaderInterface {
        /**
         * The position of the header of the section that itemPosition belongs to.
         */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        fun getHeaderLayout(headerPosition: Int): Int

        fun bindHeaderData(header: View?, headerPosition: Int)

        fun isHeader(itemPosition: Int): Boolean
    }
}

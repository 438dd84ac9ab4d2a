package net.zenvevik.tmpuzzle.utils

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import net.zenvevik.tmpuzzle.ui.HeaderItemDecoration

/**
 * A grid whose header rows span the whole width; every other item takes one column.
 */
class SpannedGridLayoutManager(context: Context, adapter: HeaderItemDecoration.StickyHeaderInterface)
    : GridLayoutManager(context, SPAN_COUNT) {

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (adapter.isHeader(position)) SPAN_COUNT else 1
        }
    }

    companion object {
        const val SPAN_COUNT = 3
    }
}

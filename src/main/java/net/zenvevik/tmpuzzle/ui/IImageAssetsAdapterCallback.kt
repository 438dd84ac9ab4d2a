/*
 * Three callbacks, each given a list position: a chosen puzzle image URI, a chosen promoted theme,
 * and a scroll to the promotions.
 */
package net.zenvevik.tmpuzzle.ui

import net.zenvevik.tmpuzzle.model.PromotedTheme

interface IImageAssetsAdapterCallback {
    fun onPuzzleClickAction(puzzleImageUri: String, position: Int)

    fun onCrossPromoClickAction(theme: PromotedTheme, position: Int)

    fun onScrollToCrossPromosAction(position: Int)
}

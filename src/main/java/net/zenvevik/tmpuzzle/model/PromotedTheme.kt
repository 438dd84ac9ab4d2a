package net.zenvevik.tmpuzzle.model

/**
 * Another app promoted in the "more apps" section. googlePlayUrl is of the form
 * market://details?id=..., and imageUrl is what Glide loads for the tile.
 */
data class PromotedTheme(
        val id: String,
        val name: String,
        val displayName: String,
        val googlePlayUrl: String?,
        val imageUrl: String
)

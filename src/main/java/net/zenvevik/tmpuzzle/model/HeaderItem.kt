package net.zenvevik.tmpuzzle.model

/**
 * A section header of the main grid; color is a #RRGGBB string.
 */
data class HeaderItem(val title: String, val color: String)

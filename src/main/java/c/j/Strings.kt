package c.j

import java.util.SortedSet
import java.util.TreeSet

/**
 * Returns a [SortedSet] of all characters of this char sequence.
 */
public fun CharSequence.toSortedSet(): SortedSet<Char>
        = toCollection(TreeSet<Char>())

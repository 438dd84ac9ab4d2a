package c.j

import java.util.regex.Pattern

/**
 * Converts this instance of [java.util.regex.Pattern] to an instance of [Regex].
 */
public fun Pattern.toRegex(): Regex = Regex(this)

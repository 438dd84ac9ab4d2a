package c.j

import java.util.regex.Pattern
import kotlin.text.toRegex as toKotlinRegex

/**
 * Converts this instance of [java.util.regex.Pattern] to an instance of [Regex].
 */
public fun Pattern.toRegex(): Regex = toKotlinRegex()
